/*
 * Makes a label-section tab click into a function object that writes the chosen tab into the
 * selected-tab state.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.LabelSectionTabs
import ru.obmenia.section.label.LabelSectionInfo

class LabelTabClick(
    private val programData: MutableState<ProgramData>,
    private val tab: LabelSectionTabs
) : () -> Unit {
    override fun invoke() {
        (programData.value.labelTabInfo.value as LabelSectionInfo).selectedTab.value = tab
    }
}
