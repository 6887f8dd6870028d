/*
 * Callable object that sets the shared section state to its fixed section number.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState

class SelectSection(
    private val selectedSection: MutableState<Int>,
    private val section: Int
) : () -> Unit {

    override fun invoke() {
        selectedSection.value = section
    }
}
