/*
 * Marks the given prediction tab as selected when invoked. The cast throws unless
 * predictionTabInfo holds a PredictionSectionInfo.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.PredictionSectionTabs
import ru.obmenia.section.prediction.PredictionSectionInfo

class PredictionTabClick(
    private val programData: MutableState<ProgramData>,
    private val tab: PredictionSectionTabs
) : () -> Unit {
    override fun invoke() {
        (programData.value.predictionTabInfo.value as PredictionSectionInfo).selectedTab.value = tab
    }
}
