package ru.obmenia.section.prediction.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.prediction.PredictionSectionInfo
import ru.obmenia.section.prediction.getPredictionStatisticButtonClick

/**
 * Shows the request row with two statistics tables, or only a progress bar while a request is
 * running.
 */
@Composable
fun predictionStatisticTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    sectionData: MutableState<PredictionSectionInfo>
) {
    val rowsCount = 50

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            // While inProgress is true the form and both tables are hidden, so no second request
            // can be started.
            if (!sectionData.value.inProgress.value) {
                predictionProductRequestDataRow(
                    sectionData.value.productCode,
                    dateFrom = sectionData.value.dateFrom,
                    dateTo = sectionData.value.dateTo,
                    scaleType = sectionData.value.scaleType,
                    // Request is allowed only for a numeric product code and six-character dates
                    isEnabledProductCodeField = connectData.value.notBroadcastModeCheck() &&
                            !sectionData.value.inProgress.value &&
                            sectionData.value.productCode.value.toIntOrNull() != null &&
                            sectionData.value.dateFrom.value.length == 6 &&
                            sectionData.value.dateTo.value.length == 6
                ) {
                    getPredictionStatisticButtonClick(
                        scope,
                        connectData,
                        sectionData
                    )
                }

                // Fixed height grows by 25 dp per entry, e.g. 4 entries give 45 + 100 = 145 dp. An
                // empty list still reserves 45 dp even though no table is drawn.
                val modifierFromAllProducts = Modifier.fillMaxWidth()
                    .height((45 + 25 * sectionData.value.statisticsFromAllProducts.size).dp)

                Row(
                    modifierFromAllProducts,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    if (sectionData.value.statisticsFromAllProducts.isNotEmpty()) {
                        tableFromAllProducts(sectionData, rowsCount)
                    }
                }

                // The concrete-product table takes all remaining column height only when it has
                // data. Otherwise its row collapses to 0 dp so the space above is not split.
                val modifierFromConcreteProduct =
                    if (sectionData.value.statisticsFromConcreteProduct.isEmpty()) {
                        Modifier
                            .fillMaxWidth()
                            .height(0.dp)
                    } else {
                        Modifier.weight(1f)
                    }

                Row(
                    modifierFromConcreteProduct,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This is called even for an empty list, inside the 0 dp row.
                    tableFromConcreteProduct(sectionData, rowsCount)
                }
            } else {
                Row(
                    Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    LinearProgressIndicator()
                }
            }
        }
    }
}
