/*
 * Callable that hides the comparison menu by clearing its shared expanded flag.
 */
package ru.obmenia.main.settings

import androidx.compose.runtime.MutableState

internal class CloseComparisonMenu(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
