/*
 * Callable that sets the given expanded state to false, collapsing that dropdown.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.runtime.MutableState

internal class CloseParserDropdown(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
