/*
 * When invoked, runs openJsonTasksFile in a new coroutine on the IO dispatcher within the given
 * scope, so file reading stays off the UI thread; the connection data and tasks section are passed
 * straight through.
 */
package ru.obmenia.section.tasks

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData

internal class OpenJsonTasksFileAction(
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>,
    private val tasksSection: MutableState<TasksSectionInfo>,
): () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            openJsonTasksFile(scope, connectData, tasksSection)
        }
    }
}
