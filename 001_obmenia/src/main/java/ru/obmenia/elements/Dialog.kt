/*
 * Provides the desktop app's modal helpers: a Swing file or folder chooser and three undecorated
 * Compose dialogs for confirming, naming a new folder and showing a message. The chooser writes
 * its result into the caller's file list and string states. The Compose dialogs are shown only
 * while the caller's Boolean state is true. Every button and window-close request sets that state
 * to false, which removes the dialog from composition. Callbacks are run only after the state has
 * been cleared.
 */
package ru.obmenia.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.resString
import ru.obmenia.section.files.FileStatus

/**
 * Диалог выбора файлов или папки через JFileChooser
 */
fun folderDialog(
    files: MutableList<FileStatus>,
    folder: MutableState<String> = mutableStateOf(""),
    fileDialogType: FileDialogType,
    currentDirectory: MutableState<String>,
    multiple: Boolean = false,
    filter: List<FileNameExtensionFilter> = emptyList(),
    savingFileName: String = ""
) {
    // A fresh chooser is built on each call, so options set here never carry over. The show
    // methods block until the user closes the chooser.
    val fileChooser = JFileChooser()
    fileChooser.isMultiSelectionEnabled = multiple
    // An empty string means no remembered location, so the chooser keeps its default start
    // directory.
    if (currentDirectory.value != "") fileChooser.currentDirectory = File(currentDirectory.value)
    fileChooser.fileSelectionMode =
        if (fileDialogType == FileDialogType.OPEN_DIR) JFileChooser.DIRECTORIES_ONLY else JFileChooser.FILES_ONLY
    // When filters are given, the "all files" choice is removed, so the user can pick only among
    // the listed filters.
    if (filter.isNotEmpty()) {
        fileChooser.isAcceptAllFileFilterUsed = false
        filter.forEach {
            fileChooser.addChoosableFileFilter(it)
        }
    }
    // Pre-fills the name field, for example with "report.xlsx" for a save dialog; an empty string
    // leaves the field blank.
    if (savingFileName != "") fileChooser.selectedFile = File(savingFileName)
    // SAVE_FILE opens a save dialog; OPEN_DIR and any other type open an open dialog.
    val option =
        if (fileDialogType == FileDialogType.SAVE_FILE) fileChooser.showSaveDialog(null) else fileChooser.showOpenDialog(
            null
        )

    // On cancel or error, nothing is touched, so the caller's files, folder and directory keep
    // their old values.
    if (option == JFileChooser.APPROVE_OPTION) {
        // The list is cleared first, so it holds only this selection and never entries from an
        // earlier call.
        files.clear()
        if (multiple) fileChooser.selectedFiles.forEach {
            files.add(FileStatus(file = mutableStateOf(it)))
        } else files.add(FileStatus(file = mutableStateOf(File(fileChooser.selectedFile.absolutePath))))
        // Both the folder and the current directory get the path of selectedFile, so the next call
        // with the same currentDirectory state starts at the last chosen location.
        folder.value = fileChooser.selectedFile.absolutePath
        currentDirectory.value = fileChooser.selectedFile.absolutePath
    }
}

// Форма вызова Scale Driver Test: тип диалога из ru.obmenia.main
fun folderDialog(
    files: MutableList<FileStatus>,
    folder: MutableState<String> = mutableStateOf(""),
    fileDialogType: ru.obmenia.main.FileDialogType,
    currentDirectory: MutableState<String>,
    multiple: Boolean = false,
    filter: List<FileNameExtensionFilter> = emptyList(),
    savingFileName: String = ""
) = folderDialog(files, folder, FileDialogType.valueOf(fileDialogType.name), currentDirectory, multiple, filter, savingFileName)

/**
 * Диалоговое окошко для подтверждения действия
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
    // While the flag is false, no Dialog is composed, so the flag alone decides whether the window
    // exists.
    if (dialogState.value) {
        // Closing the window by a close request only clears the flag, so neither confirmedAnswer
        // nor notConfirmedAnswer runs.
        Dialog(
            onCloseRequest = remember(dialogState) {
                {
                    dialogState.value = false
                }
            },
            state = DialogState(size = size),
            undecorated = true,
            resizable = false
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind(
                        remember<DrawScope.() -> Unit>(size) {
                            {
                                // Here size is the DpSize parameter, converted to pixels, so the
                                // gray rectangle covers the whole dialog. The 2.dp padding of the
                                // white column below leaves it visible as a border.
                                drawRect(color = Color.LightGray, size = size.toSize())
                            }
                        }
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.padding(2.dp)
                        .background(AppColors.WHITE.value)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 20.dp, bottom = 20.dp),
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = text,
                        modifier = Modifier.padding(start = 15.dp, end = 15.dp, bottom = 20.dp)
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 15.dp)
                            .height(30.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // In one-button mode the Yes button is not composed at all.
                        // enabledYesButton lets the caller block confirmation until some condition
                        // holds.
                        if (!withOneOKButton) confirmButton(
                            resString.buttonYes,
                            enabled = enabledYesButton,
                            onClick = remember(dialogState, confirmedAnswer) {
                                {
                                    // The flag is cleared before the callback, so a callback that
                                    // sets it back to true reopens the dialog instead of being
                                    // overwritten.
                                    dialogState.value = false
                                    confirmedAnswer()
                                }
                            }
                        )
                        // This button is either No or OK. As OK it only closes the dialog;
                        // notConfirmedAnswer is skipped.
                        confirmButton(
                            text = if (!withOneOKButton) resString.buttonNo else resString.buttonOK,
                            enabled = true,
                            onClick = remember(dialogState, withOneOKButton, notConfirmedAnswer) {
                                {
                                    dialogState.value = false
                                    if (!withOneOKButton) notConfirmedAnswer()
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Диалоговое окошко для создания новой папки
 */
@Composable
fun newFolderDialog(
    dialogState: MutableState<Boolean>,
    confirmedAnswer: (String) -> Unit = {},
    notConfirmedAnswer: () -> Unit = {}
) {
    // Everything in the dialog, including the typed name, lives only while this flag is true.
    if (dialogState.value) {
        // A close request just hides the dialog, without calling notConfirmedAnswer.
        Dialog(
            onCloseRequest = remember(dialogState) {
                {
                    dialogState.value = false
                }
            },
            state = DialogState(size = DpSize(400.dp, 150.dp)),
            undecorated = true,
            resizable = false
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        drawRect(color = Color.LightGray)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The name state is remembered inside the dialog content, which leaves composition
                // when the dialog closes, so each opening starts with an empty name.
                val newFolderName = remember { mutableStateOf("") }
                Column(
                    modifier = Modifier.padding(2.dp)
                        .background(AppColors.WHITE.value)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = resString.enterNewFolderName,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 20.dp, bottom = 20.dp),
                        textAlign = TextAlign.Center
                    )
                    Row(
                        modifier = Modifier.padding(start = 5.dp, end = 5.dp, bottom = 10.dp)
                            .fillMaxWidth()
                            .height(30.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The typed text goes straight into newFolderName, which drives the Save
                        // button's enabled state below.
                        tableBasicTextField(newFolderName, 20)
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 15.dp)
                            .height(30.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Save is enabled only while the name is not the empty string. The name is
                        // passed to the callback exactly as typed.
                        confirmButton(
                            text = resString.buttonForSave,
                            enabled = newFolderName.value != "",
                            onClick = remember(dialogState, confirmedAnswer, newFolderName) {
                                {
                                    // Because the flag is cleared first, the remembered name is
                                    // dropped after the callback receives its value.
                                    dialogState.value = false
                                    confirmedAnswer(newFolderName.value)
                                }
                            }
                        )
                        // Cancel always calls notConfirmedAnswer, unlike a window close request.
                        confirmButton(
                            text = resString.buttonForCancel,
                            onClick = remember(dialogState, notConfirmedAnswer) {
                                {
                                    dialogState.value = false
                                    notConfirmedAnswer()
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Информационное окошко с текстом и кнопкой закрытия
 */
@Composable
fun infoDialog(
    dialogState: MutableState<Boolean>,
    text: String,
    title: String,
    size: DpSize = DpSize(450.dp, 50.dp)
) {
    // The default 450 by 50 dp size fits one line of text beside the OK button.
    if (dialogState.value) {
        Dialog(
            onCloseRequest = remember(dialogState) {
                {
                    dialogState.value = false
                }
            },
            state = DialogState(size = size),
            title = title,
            undecorated = true,
            resizable = false
        ) {
            // The text column takes the width left after the fixed 70.dp button column. With the
            // default 450.dp width, that leaves 380.dp for the text.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(text = text, modifier = Modifier.padding(start = 15.dp))
                }
                Column(modifier = Modifier.width(70.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // OK only clears the flag; this dialog has no callback, so the caller must
                    // watch dialogState to react to its closing.
                    Button(onClick = remember(dialogState) {
                        {
                            dialogState.value = false
                        }
                    }) {
                        Text("OK")
                    }
                }
            }
        }
    }
}
