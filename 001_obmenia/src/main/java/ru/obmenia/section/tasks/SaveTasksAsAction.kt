/*
 * When invoked, asks for a target JSON file through a save dialog, writes the command list there
 * on the IO dispatcher, and reports the result. The dialog gets a one-element FileStatus list
 * seeded with the current path, and the chosen file is read back from that list. The section's
 * stored path is replaced only when it was empty before and the write returned null.
 */
package ru.obmenia.section.tasks

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.resString
import ru.obmenia.section.files.FileStatus

internal class SaveTasksAsAction(
    private val scope: CoroutineScope,
    private val tasksSection: MutableState<TasksSectionInfo>,
    private val connectData: MutableState<ScaleConnectData>,
): () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            // Saved before the dialog, which receives the path state as currentDirectory, so the
            // original value can be put back if the new path is not adopted.
            val temp = tasksSection.value.filePath.value
            val path = mutableListOf(
                FileStatus(
                    file = mutableStateOf(File(tasksSection.value.filePath.value))
                )
            )
            folderDialog(
                files = path,
                fileDialogType = FileDialogType.SAVE_FILE,
                currentDirectory = tasksSection.value.filePath,
                multiple = false,
                filter = listOf(
                    FileNameExtensionFilter("json", "json")
                ),
                savingFileName = "tasks.json"
            )

            // An empty list or an empty path means nothing is written and no result is reported.
            if (path.size > 0) {
                if (path[0].file.value.path != "") {
                    val result = writeJsonTasksFile(
                        File(path[0].file.value.absolutePath),
                        tasksSection.value.commandsList
                    )
                    // Example: with no prior path and a null write result, the chosen absolute
                    // path becomes the section's path; with an existing path, it stays as before
                    // even after saving elsewhere.
                    if (temp == "" && result == null) {
                        tasksSection.value.filePath.value =
                            path[0].file.value.absolutePath
                    } else {
                        tasksSection.value.filePath.value = temp
                    }
                    changeRequestResult(
                        scope, connectData, resString.fileOpening,
                        resultText = result
                    )
                }
            }
        }
    }
}
