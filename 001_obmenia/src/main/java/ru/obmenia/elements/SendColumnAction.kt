/*
 * Launches the get or send callback on Dispatchers.IO within the given scope, chosen by the
 * command it holds.
 */
package ru.obmenia.elements

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.main.enums.GetSendCommands

private class SendColumnAction(
    private val item: GetSendCommands,
    private val scope: CoroutineScope,
    private val get: () -> Unit,
    private val send: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Other values launch nothing; the launched Job is not kept, so invoke returns at once.
        when (item) {
            GetSendCommands.GET -> scope.launch(Dispatchers.IO) { get() }
            GetSendCommands.SEND -> scope.launch(Dispatchers.IO) { send() }
            else -> Unit
        }
    }
}
