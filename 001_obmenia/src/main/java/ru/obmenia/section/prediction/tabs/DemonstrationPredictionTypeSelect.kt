/*
 * Click action that switches the confirmation type held in the shared section state.
 */
package ru.obmenia.section.prediction.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.PredictionConfirmType
import ru.obmenia.section.prediction.PredictionSectionInfo

internal class DemonstrationPredictionTypeSelect(
    val sectionData: MutableState<PredictionSectionInfo>,
    val item: PredictionConfirmType
) : () -> Unit {
    override fun invoke() {
        sectionData.value.confirmType.value = item
        // Clearing to null means no confirmation result from the previous type stays shown.
        sectionData.value.productCodeConfirmed.value = null
    }
}
