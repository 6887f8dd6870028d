/*
 * Wraps a Swing file chooser and two Compose Desktop popups behind plain functions that report
 * results only through state objects the caller owns. The file chooser blocks until closed, then
 * on approval replaces the contents of the given list and stores the chosen path in folder and
 * currentDirectory, so the next call can start where the last one ended. Both popups compose only
 * while their dialogState is true, and every button and close request sets it back to false, which
 * removes the window on the next recomposition.
 */
package ru.obmenia.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.main.AppColors
import ru.obmenia.main.FileDialogType
import ru.obmenia.section.files.FileStatus
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

/**
 * Runs on the calling thread until the chooser closes; on cancel or error the list and both states
 * are left untouched.
 */
fun folderDialog(
    files: MutableList<FileStatus>,
    folder: MutableState<String> = mutableStateOf(""),
    fileDialogType: FileDialogType,
    currentDirectory: MutableState<String>,
    multiple: Boolean = false,
    filter: List<FileNameExtensionFilter> = listOf(),
    savingFileName: String = "",
) {
    val fileChooser = JFileChooser()
    fileChooser.isMultiSelectionEnabled = multiple
    // An empty string means no remembered directory, so Swing's default starting directory is
    // kept.
    if (currentDirectory.value != ""){
        fileChooser.currentDirectory = File(currentDirectory.value)
    }
    // OPEN_DIR is the only type that selects directories; every other type, SAVE_FILE included,
    // allows files only.
    fileChooser.fileSelectionMode =
        if (fileDialogType == FileDialogType.OPEN_DIR) JFileChooser.DIRECTORIES_ONLY else JFileChooser.FILES_ONLY
    if (filter.isNotEmpty()) {
        // With the accept-all filter switched off, the user can only pick from the supplied
        // extension filters.
        fileChooser.isAcceptAllFileFilterUsed = false
        filter.forEach {
            fileChooser.addChoosableFileFilter(it)
        }
    }
    if (savingFileName != "") {
        // Pre-fills the name the chooser proposes, which matters mostly for save dialogs.
        fileChooser.selectedFile = File(savingFileName)
    }
    // A null parent gives the dialog no owner window.
    val option = if (fileDialogType == FileDialogType.SAVE_FILE) fileChooser.showSaveDialog(null)
    else fileChooser.showOpenDialog(null)
    if (option == JFileChooser.APPROVE_OPTION) {
        // The list is emptied only after approval, so a cancelled dialog keeps the previous
        // selection.
        files.clear()
        if (multiple) {
            // In multi-select mode every picked file becomes its own FileStatus with its own
            // mutable state.
            fileChooser.selectedFiles.forEach {
                files.add(FileStatus(file = mutableStateOf(it)))
            }
        } else {
            files.add(FileStatus(file = mutableStateOf(File(fileChooser.selectedFile.absolutePath))))
        }
        // Both states receive the full path of the selected entry itself, not its parent
        // directory.
        folder.value = fileChooser.selectedFile.absolutePath
        currentDirectory.value = fileChooser.selectedFile.absolutePath
    }
}

/**
 * Yes runs confirmedAnswer and No runs notConfirmedAnswer before closing; with withOneOKButton the
 * Yes button is omitted and the single OK button closes without calling either callback, as does a
 * close request.
 */
@Composable
fun confirmDialog(
    title: String,
    text: String,
    size: DpSize = DpSize(400.dp, 190.dp),
    dialogState: MutableState<Boolean>,
    enabledYesButton: Boolean = true,
    withOneOKButton: Boolean = false,
    confirmedAnswer: () -> Unit = {},
    notConfirmedAnswer: () -> Unit = {}
) {
    if (dialogState.value) {
        // Undecorated means there is no title bar, so the title is drawn as centered text inside
        // the content.
        val state = DialogState(size = size)
        Dialog(
            onCloseRequest = { dialogState.value = false },
            state = state,
            undecorated = true,
            resizable = false
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 20.dp),
                    textAlign = TextAlign.Center
                )
                Text(
                    text = text,
                    modifier = Modifier.padding(start = 15.dp, bottom = 20.dp, end = 15.dp)
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    if (!withOneOKButton) {
                        Button(
                            modifier = Modifier.padding(end = 10.dp).width(100.dp).height(30.dp),
                            onClick = {
                                confirmedAnswer()
                                dialogState.value = false
                            },
                            enabled = enabledYesButton,
                            shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
                        ) {
                            // A false enabledYesButton disables Yes and shows a progress label, so
                            // a caller can keep the dialog open while work runs; the second button
                            // stays clickable.
                            Text(text = if (enabledYesButton) "Да" else "Выполняется ...")
                        }
                    }
                    Button(
                        modifier = Modifier.padding(end = 10.dp).width(100.dp).height(30.dp),
                        onClick = {
                            if (!withOneOKButton) {
                                // Skipped in one-button mode, where the button only dismisses.
                                notConfirmedAnswer()
                            }
                            dialogState.value = false
                        },
                        shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
                    ) {
                        Text(text = if (withOneOKButton) "ОК" else "Нет")
                    }
                }
            }
        }
    }
}

/**
 * Shows one line of text beside an OK button that only closes the window.
 */
@Composable
fun infoDialog(
    dialogState: MutableState<Boolean>,
    text: String,
    title: String,
    size: DpSize = DpSize(450.dp, 50.dp)
) {
    if (dialogState.value) {
        val state = DialogState(size = size)
        Dialog(
            onCloseRequest = { dialogState.value = false },
            state = state,
            title = title,
            undecorated = true,
            resizable = false
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 gives the text all width left after the fixed 70 dp button column; at
                // the default 450 dp that is 380 dp, 365 dp after the start padding.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = text,
                        modifier = Modifier.padding(start = 15.dp)
                    )
                }
                Column(modifier = Modifier.width(70.dp)) {
                    Button(
                        onClick = { dialogState.value = false }
                    ) {
                        Text(text = "ОК")
                    }
                }
            }
        }
    }
}
