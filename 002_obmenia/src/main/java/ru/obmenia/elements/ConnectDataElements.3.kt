package ru.obmenia.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.main.windowIcon

@Composable
fun openConnectWindow(connectData: MutableState<ScaleConnectData>, driver: MutableState<MertechPrintScalesDriver>, scope: CoroutineScope, windowState: MutableState<Boolean>) {
    // The dialog lives only while windowState is true; the close request sets it false, so the
    // next recomposition drops the Dialog instead of hiding it.
    if (windowState.value)
        Dialog(
            state = DialogState(size = DpSize(800.dp, 600.dp)),
            icon = windowIcon,
            onCloseRequest = {windowState.value = false},
            title = "Подключение к весам",
            resizable = false,
        ) {
            connectWindowContent(connectData, driver, scope, windowState)
        }
}
