/*
 * Callable that expands a dropdown by setting its shared expanded flag to true.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.runtime.MutableState

internal class OpenDropdown(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = true
    }
}
