/*
 * Switches the program's top-level section: invoking it writes the bound section into the shared
 * selected-section state.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.SectionList

class SetSelectedSection(
    private val selectedSection: MutableState<SectionList>,
    private val section: SectionList
) : () -> Unit {
    override fun invoke() {
        selectedSection.value = section
    }
}
