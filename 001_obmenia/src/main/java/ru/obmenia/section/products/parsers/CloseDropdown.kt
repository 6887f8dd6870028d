/*
 * Callable that hides a dropdown by setting its shared expanded flag to false.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.runtime.MutableState

internal class CloseDropdown(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
