/*
 * Shows the application settings dialog only while dialogState is true, at a fixed 400 by 300 dp
 * and not resizable, with the resString settings title and the shared window icon. Its body is
 * settingsWindowContent wrapped in a MaterialTheme. Closing the dialog clears dialogState, so the
 * next recomposition leaves it out.
 */
package ru.obmenia.main.settings

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.resString
import ru.obmenia.main.windowIcon

@Composable
fun settingsWindow(
    dialogState: MutableState<Boolean>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    if (dialogState.value) {
        Dialog(
            onCloseRequest = { dialogState.value = false },
            title = resString.applicationSettings,
            icon = windowIcon,
            resizable = false,
            state = DialogState(size = DpSize(400.dp, 300.dp)),
            content = {
                MaterialTheme {
                    // The coroutine scope and the scale connection data pass straight through to
                    // the content.
                    settingsWindowContent(scope,connectData)
                }
            }
        )
    }
}
