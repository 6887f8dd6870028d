/*
 * Fetches and parses prediction statistics for the section's product code, date range and scale
 * type. The progress flag is raised first. The earlier results are cleared on an IO coroutine,
 * then the file request runs and its result code is reported. Only on code 0 is the returned file
 * parsed into the two statistics lists, and any parse error text is reported as well. The flag is
 * then lowered again.
 */
package ru.obmenia.section.prediction

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.resString
import ru.obmenia.main.driverWrapper.getPredictionStatisticFile
import ru.obmenia.main.driverWrapper.readPredictionStatisticFile

fun getPredictionStatisticButtonClick(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    sectionData: MutableState<PredictionSectionInfo>
) {
    // This is set before the launch so the section shows its progress indicator at once instead of
    // the tab.
    sectionData.value.inProgress.value = true
    scope.launch(Dispatchers.IO) {
        sectionData.value.statisticsFromAllProducts.clear()
        sectionData.value.statisticsFromConcreteProduct.clear()
        // Acts as an out-parameter: after the request it holds the path that is opened below.
        val jsonFile = mutableStateOf("")
        val result = getPredictionStatisticFile(
            sectionData.value.productCode,
            sectionData.value.dateFrom,
            sectionData.value.dateTo,
            sectionData.value.scaleType,
            jsonFile
        )
        changeRequestResult(
            scope = scope,
            connectData = connectData,
            command = resString.commandGetFile,
            resultCode = result
        )
        if (result == 0) {
            val errorText = readPredictionStatisticFile(
                file = File(jsonFile.value),
                statisticsFromAllProducts = sectionData.value.statisticsFromAllProducts,
                statisticsFromConcreteProduct = sectionData.value.statisticsFromConcreteProduct
            )
            if (errorText != null) changeRequestResult(
                scope = scope,
                connectData = connectData,
                command = resString.commandGetFile,
                resultText = errorText
            )
        }
        // This is only reached when nothing above throws, and it puts the tab content back.
        sectionData.value.inProgress.value = false
    }
}
