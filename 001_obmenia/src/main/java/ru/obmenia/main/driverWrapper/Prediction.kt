/*
 * Drives the scale's prediction feature through the shared driver object and mirrors the results
 * into Compose state. predict writes the prediction parameters, starts the prediction, polls its
 * status and copies the parsed items into the section's state. confirmPredict sends the user's
 * chosen item code back under the same session id. getPredictionStatisticFile has the driver save
 * a statistics file into a cleared folder, and readPredictionStatisticFile and
 * parsePredictionStatisticJSON then turn that JSON into per-day and per-product totals.
 */
package ru.obmenia.main.driverWrapper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.google.gson.GsonBuilder

import driver.DriverCommands
import driver.DriverParams

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.dbSchemaVersion
import ru.obmenia.main.driver
import ru.obmenia.main.enums.PredictionConfirmType
import ru.obmenia.main.enums.PredictionRequestType
import ru.obmenia.main.resString
import ru.obmenia.section.files.predictionStatisticLocation
import ru.obmenia.section.prediction.PredictionItemData
import ru.obmenia.section.prediction.PredictionJsonData
import ru.obmenia.section.prediction.PredictionProductData
import ru.obmenia.section.prediction.PredictionSectionInfo
import ru.obmenia.section.prediction.PredictionStatisticsFromAllProducts
import ru.obmenia.section.prediction.PredictionStatisticsFromConcreteProduct
import ru.obmenia.section.prediction.ProductPredictionDto
import ru.obmenia.section.prediction.ProductWeightingStatistic

fun predict(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    sectionData: MutableState<PredictionSectionInfo>,
) {
    // The work runs on the IO dispatcher because each driver call blocks; inProgress is raised
    // first and lowered on every exit path, so the UI can show that a request is running.
    scope.launch(Dispatchers.IO) {
        sectionData.value.inProgress.value = true
        sectionData.value.productCodeConfirmed.value = null
        // Text that is not a number, such as an empty field, is skipped and the driver keeps its
        // previous count, while the confirm type is always sent.
        if (sectionData.value.predictionCount.value.toIntOrNull() != null)
            driver.setIntParam(
                DriverParams.PREDICTION_COUNT,
                sectionData.value.predictionCount.value.toInt()
            )
        driver.setIntParam(DriverParams.PREDICTION_CONFIRM_TYPE, sectionData.value.confirmType.value.code)
        if (sectionData.value.confirmTimeout.value.toIntOrNull() != null)
            driver.setIntParam(
                DriverParams.PREDICTION_CONFIRM_TIMEOUT,
                sectionData.value.confirmTimeout.value.toInt()
            )
        val commandResult: MutableState<Int> = mutableStateOf(0)
        commandResult.value = driver.executeCommand(DriverCommands.START_PREDICTION)
        // If the start command fails, polling never begins; the error is reported and the progress
        // flag is cleared before returning.
        if (commandResult.value != 0) {
            changeRequestResult(scope, connectData, resString.commandStartPrediction, commandResult.value)
            sectionData.value.inProgress.value = false
            return@launch
        }
        val isWaitPrediction: MutableState<Boolean> = mutableStateOf(true)
        // The flag is cleared at the top of each pass, and only the -114 branch sets it again, so
        // any other status code ends the loop after a single report.
        while (isWaitPrediction.value) {
            isWaitPrediction.value = false
            commandResult.value = driver.executeCommand(DriverCommands.GET_PREDICTION_STATUS)
            when (commandResult.value) {
                // -114: prediction is not ready yet, poll the status again
                -114 -> {
                    isWaitPrediction.value = true
                    delay(100L)
                }
                0 -> {
                    try {
                        // A new result restarts the confirmation window: a timer still running
                        // from an earlier prediction is cancelled, so only the newest window
                        // controls confirmIsWait.
                        if (sectionData.value.confirmType.value != PredictionConfirmType.WITHOUT_CONFIRM) {
                            if (sectionData.value.confirmIsWait.value)
                                sectionData.value.confirmWaitJob.value?.cancel()
                            sectionData.value.confirmWaitJob.value =
                                scope.launch(Dispatchers.IO) {
                                    sectionData.value.confirmIsWait.value = true
                                    // The timeout field is in seconds. For example, "5" waits 5000
                                    // ms, while empty or non-numeric text falls back to 10, which
                                    // is 10000 ms.
                                    delay(
                                        1000 * (
                                                sectionData.value.confirmTimeout.value.toIntOrNull()
                                                    ?: 10
                                                ).toLong()
                                    )
                                    sectionData.value.confirmIsWait.value = false
                                }
                        }
                        val json =
                            driverGetStringParam(DriverParams.JSON_PREDICTION_ITEMS)
                        // setVersion makes Gson skip fields whose version annotations fall outside
                        // the current database schema version.
                        val jsonData: PredictionJsonData =
                            GsonBuilder().setVersion(dbSchemaVersion.value).create()
                                .fromJson(json, PredictionJsonData::class.java)
                        // Missing JSON values become empty strings, so the UI fields never hold
                        // null.
                        sectionData.value.predictionData.value.sessionId.value = jsonData.sessionId ?: ""
                        sectionData.value.predictionData.value.error.value = jsonData.error ?: ""
                        sectionData.value.predictionData.value.weight.value =
                            (jsonData.weight ?: "").toString()
                        sectionData.value.predictionData.value.tare.value =
                            (jsonData.tare ?: "").toString()
                        // The list is cleared before refilling, so items from a previous
                        // prediction never mix with the new ones.
                        sectionData.value.predictionData.value.items.clear()
                        jsonData.items.forEach { pedictItem ->
                            sectionData.value.predictionData.value.items.add(
                                PredictionItemData(
                                    mutableStateOf((pedictItem.itemCode ?: "").toString()),
                                    mutableStateOf(pedictItem.product),
                                    mutableStateOf(
                                        (pedictItem.accuracyPercent?.times(100) ?: "").toString()
                                    ),
                                    mutableStateOf(false)
                                )
                            )
                        }
                        // Setting false here, after null was set at the start, marks that the
                        // items are ready and still need confirmation.
                        if (sectionData.value.confirmType.value != PredictionConfirmType.WITHOUT_CONFIRM)
                            sectionData.value.productCodeConfirmed.value = false
                    } catch (exception: Exception) {
                        changeRequestResult(
                            scope,
                            connectData,
                            resString.commandStartPrediction,
                            resultText = exception.message
                        )
                    }
                }
            }
            // After the loop reaches a final status, that status code is reported, including 0
            // after a successful parse.
            if (commandResult.value != -114)
                changeRequestResult(scope, connectData, resString.commandStartPrediction, commandResult.value)
        }
        sectionData.value.inProgress.value = false
    }
}

fun confirmPredict(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    sessionId: String,
    code: Int,
    confirmedFlag: MutableState<Boolean?>,
) {
    scope.launch(Dispatchers.IO) {
        // The item code and session id must be set before the confirm command runs, because the
        // driver reads them as the command's arguments.
        driver.setIntParam(DriverParams.ITEM_CODE, code)
        driver.setUTF8StringParam(DriverParams.PREDICTION_SESSION_ID, sessionId)
        val commandResult = mutableStateOf(0)
        commandResult.value = driver.executeCommand(DriverCommands.CONFIRM_ITEM_AFTER_PREDICTION)
        // The flag is only ever set to true here. On failure it keeps its old value, and the
        // result is reported either way.
        if (commandResult.value == 0)
            confirmedFlag.value = true
        changeRequestResult(
            scope,
            connectData,
            resString.commandConfirmItemAfterPrediction,
            commandResult.value
        )
    }
}

/**
 * The call runs synchronously on the caller's thread and returns the driver's result code, where 0
 * is treated as success elsewhere in this file.
 */
fun getPredictionStatisticFile(
    productCode: MutableState<String>,
    dateFrom: MutableState<String>,
    dateTo: MutableState<String>,
    scaleType: MutableState<PredictionRequestType>,
    receivedFilePath: MutableState<String> = mutableStateOf(""),
): Int {
    val path = predictionStatisticLocation
    // The target folder is wiped first, so a file left from an earlier request cannot be mistaken
    // for the new download.
    File(path).deleteRecursively()
    driver.setIntParam(
        DriverParams.FILE_TYPE,
        12,
    )
    driver.setUTF8StringParam(DriverParams.FOLDER_FOR_SAVE_FILE, path)
    // A blank or non-numeric product code is sent as 0.
    driver.setIntParam(DriverParams.ITEM_CODE, productCode.value.toIntOrNull() ?: 0)
    driver.setDateParam(DriverParams.START_DATE, dateFrom.value)
    driver.setDateParam(DriverParams.END_DATE, dateTo.value)
    driver.setStringParam(DriverParams.PREDICTION_REQUEST_TYPE, scaleType.value.name)
    val getStatisticResult = mutableStateOf(0)
    getStatisticResult.value = driver.executeCommand(DriverCommands.GET_FILE)
    // The result state is passed along with the parameter name, and an absent path leaves
    // receivedFilePath empty.
    receivedFilePath.value = driverGetStringParam(DriverParams.FILE_PATH, getStatisticResult) ?: ""
    return getStatisticResult.value
}

fun readPredictionStatisticFile(
    file: File,
    statisticsFromAllProducts: MutableList<PredictionStatisticsFromAllProducts>,
    statisticsFromConcreteProduct: MutableList<PredictionStatisticsFromConcreteProduct>
): String? {
    // A null return means either that the file does not exist or that parsing succeeded. A
    // non-null return is the error message from reading or parsing.
    return if (file.exists()) {
        try {
            val data = file.readText()
            parsePredictionStatisticJSON(data, statisticsFromAllProducts, statisticsFromConcreteProduct)
        } catch (ex: Throwable) {
            ex.message
        }
    } else {
        null
    }
}

fun parsePredictionStatisticJSON(
    jsonString: String,
    statisticsFromAllProducts: MutableList<PredictionStatisticsFromAllProducts>,
    statisticsFromConcreteProduct: MutableList<PredictionStatisticsFromConcreteProduct>
): String? {
    // The lists are appended to, never cleared, so callers must empty them beforehand. If parsing
    // fails partway through, entries already added stay in the lists.
    return try {
        val products = GsonBuilder().create().fromJson(
            jsonString,
            Array<ProductPredictionDto>::class.java
        ).toList()

        products.forEach { product ->
            product.predictionDataList.forEach {
                // Per-day rows from every product go into one shared list, and each row keeps its
                // date but not its product.
                statisticsFromConcreteProduct.add(PredictionStatisticsFromConcreteProduct(
                    it.date ?: "",
                    ProductWeightingStatistic(
                        it.position1Count,
                        it.position2Count,
                        it.position3Count,
                        it.position4Count,
                        it.position5Count,
                        it.weightingsCount
                    )
                ))
            }
            // Each product's totals are column sums over its days. For example, position1Count
            // values of 3 and 4 give 7, and a product with no days gets all zeros.
            statisticsFromAllProducts.add(PredictionStatisticsFromAllProducts(
                PredictionProductData(product.code.toString(), product.name),
                ProductWeightingStatistic(
                    product.predictionDataList.sumOf { it.position1Count },
                    product.predictionDataList.sumOf { it.position2Count },
                    product.predictionDataList.sumOf { it.position3Count },
                    product.predictionDataList.sumOf { it.position4Count },
                    product.predictionDataList.sumOf { it.position5Count },
                    product.predictionDataList.sumOf { it.weightingsCount }
                )
            ))
        }
        null
    } catch (ex: Throwable) {
        ex.message
    }
}
