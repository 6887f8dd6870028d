/*
 * Renders the prediction section. While a request is in progress it shows an indicator with a hint
 * for the current tab. Otherwise it shows the selected tab, which gets the same scope, connection
 * state and section state.
 */
package ru.obmenia.section.prediction

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.resString
import ru.obmenia.main.enums.PredictionSectionTabs
import ru.obmenia.section.prediction.tabs.predictionDemonstrationTab
import ru.obmenia.section.prediction.tabs.predictionLinearProgressIndicator
import ru.obmenia.section.prediction.tabs.predictionStatisticTab

@Composable
fun predictionSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    sectionData: MutableState<PredictionSectionInfo>
) {
    // The indicator replaces the tab content completely, so the tabs cannot take input while a
    // request runs.
    if (sectionData.value.inProgress.value) predictionLinearProgressIndicator(
        when (sectionData.value.selectedTab.value) {
            PredictionSectionTabs.DEMONSTRATION -> resString.predictHint
            PredictionSectionTabs.STATISTIC -> resString.predictStatisticHint
        }
    ) else when (sectionData.value.selectedTab.value) {
        PredictionSectionTabs.DEMONSTRATION -> predictionDemonstrationTab(
            scope = scope,
            connectData = connectData,
            sectionData = sectionData
        )

        PredictionSectionTabs.STATISTIC -> predictionStatisticTab(
            scope = scope,
            connectData = connectData,
            sectionData = sectionData
        )
    }
}
