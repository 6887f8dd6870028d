/*
 * Callable that passes the current parser type and template id to selectClick, then sets the
 * window state to false.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.runtime.MutableState

internal class ConfirmSelection(
    private val selectClick: (String, Int) -> Unit,
    private val selectedParserType: MutableState<String>,
    private val selectedTemplate: MutableState<Int>,
    private val windowState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Both states are read at invoke time, so the latest choices are passed.
        selectClick(selectedParserType.value, selectedTemplate.value)
        // Runs only after selectClick returns; if it throws, the window flag stays true.
        windowState.value = false
    }
}
