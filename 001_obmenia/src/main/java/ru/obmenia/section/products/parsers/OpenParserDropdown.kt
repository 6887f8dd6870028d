/*
 * Callable that sets the given expanded state to true, opening that dropdown.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.runtime.MutableState

internal class OpenParserDropdown(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = true
    }
}
