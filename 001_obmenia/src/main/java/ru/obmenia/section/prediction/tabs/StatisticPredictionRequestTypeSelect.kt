/*
 * Click action that writes the chosen request type into the shared scaleType state, which Compose
 * readers then pick up.
 */
package ru.obmenia.section.prediction.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.PredictionRequestType

internal class StatisticPredictionRequestTypeSelect(
    val scaleType: MutableState<PredictionRequestType>,
    val item: PredictionRequestType
) : () -> Unit {
    override fun invoke() {
        scaleType.value = item
    }
}
