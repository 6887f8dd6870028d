/*
 * An action that, when invoked, writes its fixed page number into selectedPage.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState

private class SelectPageAction(
    private val selectedPage: MutableState<Int>,
    private val page: Int
) : () -> Unit {
    override fun invoke() {
        selectedPage.value = page
    }
}
