/*
 * Callable that sets the shared window state flag to false on every invoke.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.runtime.MutableState

internal class CloseWindow(private val windowState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        windowState.value = false
    }
}
