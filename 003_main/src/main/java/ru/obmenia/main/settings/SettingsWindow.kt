/*
 * Shows the settings dialog while dialogState is true and draws SettingsDialogContent inside it; a
 * close request clears that flag, which removes the window on recomposition.
 */
package ru.obmenia.main.settings

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogState
import androidx.compose.ui.window.DialogWindow
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData

@Composable
fun settingsWindow(
    dialogState: MutableState<Boolean>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    if (dialogState.value) {
        // Fixed 550×510 dp, with no system title bar or opaque background.
        DialogWindow(
            onCloseRequest = { dialogState.value = false },
            state = DialogState(size = DpSize(550.dp, 510.dp)),
            undecorated = true,
            transparent = true,
            resizable = false
        ) {
            MaterialTheme {
                // The content object is built with this window scope, then invoked.
                SettingsDialogContent(this, dialogState, connectData, scope)()
            }
        }
    }
}
