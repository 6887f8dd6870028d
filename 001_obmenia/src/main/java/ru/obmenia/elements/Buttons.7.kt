package ru.obmenia.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import ru.obmenia.main.resString
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors

// Menu button that, when clicked, opens a dropdown offering the transfer-to-task-manager action.
@Composable
fun replaceToTaskButton(enabled: Boolean, click: () -> Unit) {
    // remember keeps the open flag across recompositions; without it, each recomposition would
    // create a fresh state and close the menu.
    var expanded = remember { mutableStateOf(false) }

    // The box opens the menu even when enabled is false, because enabled is passed only to the
    // menu item.
    Box(
        modifier = Modifier
            .width(40.dp)
            .fillMaxHeight()
            .padding(end = 10.dp)
            .background(AppColors.DARK_LILAC.value)
            .clickable(role = Role.Button) { expanded.value = true },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            AppButtonsIcon.MENU.icon,
            contentDescription = null,
            tint = AppColors.WHITE.value,
        )

        // Placed inside the Box, the menu is anchored to the button, and IntrinsicSize.Max sizes
        // it to its widest item.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max)
        ) {
            // The item gets the same state holder that the box sets, so it can also change whether
            // the menu is open.
            largeCustomDropdownMenuItem(
                resString.transferToTaskManager,
                enabled,
                click,
                expanded
            )
        }
    }
}
