/*
 * Click action that sends a confirmation for one prediction item through confirmPredict. It passes
 * the session id from the shared section state and the item's own confirmed flag, which
 * confirmPredict receives to update.
 */
package ru.obmenia.section.prediction.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.confirmPredict
import ru.obmenia.section.prediction.PredictionItemData
import ru.obmenia.section.prediction.PredictionSectionInfo

internal class DemonstrationPredictionConfirmItem(
    val totalConfirm: Boolean,
    val item: PredictionItemData,
    val sectionData: MutableState<PredictionSectionInfo>,
    val scope: CoroutineScope,
    val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // Skipped when totalConfirm is set or the code is not an integer: "0042" sends 42, "A1"
        // sends nothing.
        if(!totalConfirm && item.itemCode.value.toIntOrNull() != null)
            // The session id is read when the click happens, not when the action is built, and the
            // integer check above means toInt() here cannot fail.
            confirmPredict(
                scope = scope,
                connectData = connectData,
                sessionId = sectionData.value.predictionData.value.sessionId.value,
                code = item.itemCode.value.toInt(),
                confirmedFlag = item.confirmed
            )
    }
}
