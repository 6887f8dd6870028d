/*
 * When invoked, appends one command entry to the tasks section, with editable parameters built
 * from that command's own input list.
 */
package ru.obmenia.section.tasks

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import ru.obmenia.main.enums.DriverCommandsTitle

internal class AddCommandAction(
    private val commandTitle: DriverCommandsTitle,
    private val tasksSection: MutableState<TasksSectionInfo>,
): () -> Unit {
    override fun invoke() {
        // Each input gets its own state holder inside a snapshot state list, so Compose observes
        // edits to single parameters of the added command.
        var paramList = commandTitle.command.commandInputList
            .map {
                ParamInfo(
                    param = mutableStateOf(it)
                )
            }
            .toMutableStateList()
        tasksSection.value.commandsList.add(
            CommandInfo(
                command = mutableStateOf(commandTitle.command),
                commandInputList = paramList
            )
        )
    }
}
