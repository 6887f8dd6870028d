/*
 * Wraps folderDialog, filling in null arguments and resetting isClicked to false once the dialog
 * call returns.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import javax.swing.filechooser.FileNameExtensionFilter
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.section.files.FileStatus

suspend fun chooseFileButtonLaunch(
    files: MutableList<FileStatus>?,
    folder: MutableState<String>?,
    fileDialogType: FileDialogType,
    currentDirectory: MutableState<String>,
    multiple: Boolean,
    filter: List<FileNameExtensionFilter>?,
    isClicked: MutableState<Boolean>
) {
    // Each null argument is replaced by a fresh empty list or new state that the caller never
    // sees.
    folderDialog(files ?: mutableListOf(), folder ?: mutableStateOf(""), fileDialogType, currentDirectory, multiple, filter ?: listOf())
    isClicked.value = false
}
