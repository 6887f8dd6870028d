package ru.obmenia.section.files

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.requestButton
import ru.obmenia.main.driverWrapper.getContentsListFromFolder
import ru.obmenia.main.enums.AppButtonsIcon

@Composable
fun scaleExplorerButton(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    buttonEnabled: Boolean = true,
    confirmClick: (List<String>) -> Unit,
    multipleChoice: Boolean = false,
    folderOnly: Boolean = false
) {
    val scaleExplorerDialogState = remember { mutableStateOf(false) }
    // Kept across recompositions and shared with the dialog; each click clears it before loading,
    // so entries from an earlier folder never mix in.
    val list                     = remember { mutableStateListOf<ContentType>() }

    // The button stays disabled while the dialog is open, so a second click cannot reload the list
    // underneath an open dialog.
    requestButton(
        enabled = connectData.value.notBroadcastModeCheck() && buttonEnabled && !scaleExplorerDialogState.value,
        icon = AppButtonsIcon.FOLDER_OPEN,
        clickFun = {
            // Clear previous command output and load the default folder before showing the dialog
            connectData.value.commandResults.value = ""
            connectData.value.executableCommand.value = ""
            list.clear()
            getContentsListFromFolder(listOfTypes = list, scope = scope, connectData = connectData)
            scaleExplorerDialogState.value = true
        }
    )

    // Receives the same open flag that disables the button.
    scaleExplorerDialog(
        scaleExplorerDialogState,
        scope,
        multipleChoice,
        folderOnly,
        connectData,
        confirmClick,
        list
    )
}
