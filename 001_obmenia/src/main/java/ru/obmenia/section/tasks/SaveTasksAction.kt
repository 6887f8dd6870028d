/*
 * When invoked, writes the current command list to the file at the section's stored path in a
 * coroutine on the IO dispatcher, then reports the outcome through changeRequestResult.
 */
package ru.obmenia.section.tasks

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.resString

internal class SaveTasksAction(
    private val scope: CoroutineScope,
    private val tasksSection: MutableState<TasksSectionInfo>,
    private val connectData: MutableState<ScaleConnectData>,
): () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            val result =
                writeJsonTasksFile(File(tasksSection.value.filePath.value), tasksSection.value.commandsList)
            // The write result is forwarded unchanged as resultText, under the file-opening label,
            // whether the write succeeded or not.
            changeRequestResult(
                scope, connectData, resString.fileOpening,
                resultText = result
            )
        }
    }
}
