/*
 * Click action that confirms the product code stored in the section state through confirmPredict,
 * using the same session id lookup as the per-item confirmation.
 */
package ru.obmenia.section.prediction.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.confirmPredict
import ru.obmenia.section.prediction.PredictionSectionInfo

internal class DemonstrationPredictionConfirmProductCode(
    val sectionData: MutableState<PredictionSectionInfo>,
    val scope: CoroutineScope,
    val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        confirmPredict(
            scope = scope,
            connectData = connectData,
            sessionId = sectionData.value.predictionData.value.sessionId.value,
            code = sectionData.value.productCodeForConfirm.value.toInt(),
            confirmedFlag = sectionData.value.productCodeConfirmed
        )
    }
}
