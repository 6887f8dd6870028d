/*
 * Callable that shows the language menu by setting the shared expanded flag.
 */
package ru.obmenia.main.settings

import androidx.compose.runtime.MutableState

internal class OpenLanguageMenu(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = true
    }
}
