/*
 * Stores the clicked files-section tab as selected; the cast throws ClassCastException unless the
 * section holds FilesSectionInfo.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.FileSectionTabs
import ru.obmenia.section.files.FilesSectionInfo

class FileTabClick(
    private val programData: MutableState<ProgramData>,
    private val tab: FileSectionTabs
) : () -> Unit {
    override fun invoke() {
        (programData.value.filesSection.value as FilesSectionInfo).selectedTab.value =
            tab
    }
}
