package ru.obmenia.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obmenia.main.enums.GetSendCommands

// Menu button that opens a dropdown with the get/send commands; an item is enabled only
// while the scale is connected and the matching operation is allowed.
@Composable
fun getSendColumn(scope: CoroutineScope,
                  connectData: MutableState<ScaleConnectData>, getEnable: MutableState<Boolean> = mutableStateOf(true),
                  sendEnable: MutableState<Boolean> = mutableStateOf(true), get: () -> Unit, send: () -> Unit) {
    // remember keeps the open/closed flag across recompositions, so the menu stays open until
    // dismissed or closed through an item.
    val menuExpanded = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
        menuButton(Expanded = menuExpanded)
        DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max),
        ) {
            for ((i, item) in GetSendCommands.values().withIndex()) {
                largeCustomDropdownMenuItem(text = item.title,
                    enabled = connectData.value.isConnected.value  && (
                            (sendEnable.value && item == GetSendCommands.SEND) || (getEnable.value && item == GetSendCommands.GET)
                            ),
                    onClick = { commandClick(item, scope, get, send) }, expanded = menuExpanded)
            }
        }
    }
}

/**
 * Written as an expression body, this when must cover every GetSendCommands value, so a new
 * command fails to compile until handled here.
 */
private fun commandClick(item: GetSendCommands, scope: CoroutineScope, get: () -> Unit, send: () -> Unit) = when (item){
    GetSendCommands.GET -> {
        // While isGetProcess is set, a GET click launches nothing, so repeated taps cannot start
        // overlapping reads.
        if (!isGetProcess) scope.launch { get.invoke() }
    }
    GetSendCommands.SEND -> {
        // Likewise, SEND is ignored while isWriting is set.
        if (!isWriting) scope.launch { send.invoke() }
    }
}
