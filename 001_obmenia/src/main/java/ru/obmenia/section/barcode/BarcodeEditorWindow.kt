package ru.obmenia.section.barcode

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.main.resString
import ru.obmenia.main.windowIcon

@Composable
fun barcodeEditorWindow(
    dialogState: MutableState<Boolean>,
    structuresList: List<BarcodeClasses>,
    selectedIndex: Int,
) {
    // Closing clears the flag, removing the dialog from composition.
    if (dialogState.value) {
        // Remembered inside the if, so the height restarts at 500.dp whenever the dialog reopens.
        val dialogHeight = remember { mutableStateOf(500.dp) }

        // DialogState is rebuilt from dialogHeight on each recomposition, so a height written by
        // the content resizes the window; width stays 600.dp.
        Dialog(
            onCloseRequest = {dialogState.value = false},
            state = DialogState(
                size = DpSize(600.dp, dialogHeight.value)
            ),
            title = resString.barcodeEditorWindow,
            icon = windowIcon,
            resizable = true,
            visible = dialogState.value,
            undecorated = false,
            transparent = false,
            enabled = true,
            focusable = true,
            onPreviewKeyEvent = { false },
            onKeyEvent = { false }
        ) {
            MaterialTheme() {
                BarcodeEditorWindowContent (
                    dialogHeight,
                    dialogState,
                    structuresList,
                    selectedIndex
                )
            }
        }
    }
}
