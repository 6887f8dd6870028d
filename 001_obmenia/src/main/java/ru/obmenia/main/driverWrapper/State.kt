/*
 * Wraps scale driver commands for the UI: each function runs a command, reads or writes driver
 * parameters, copies the results into Compose state holders and then reports the outcome through
 * changeRequestResult with a localized command name. Every function creates one retCode state and
 * passes it to each driver call in turn, so the value reported at the end is whatever retCode
 * holds after the last call. Read functions run on the caller's thread, while action and set
 * functions launch on Dispatchers.IO. Private helpers turn raw driver values into strings: dates
 * and times from three bytes, and other values as plain text.
 */
package ru.obmenia.main.driverWrapper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.google.gson.Gson

import driver.DriverCommands
import driver.DriverParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.getResString
import ru.obmenia.main.enums.CurrEquivOn
import ru.obmenia.main.enums.DateFormat
import ru.obmenia.main.enums.ModelScales
import ru.obmenia.main.enums.OnOffState
import ru.obmenia.main.enums.Prefixes
import ru.obmenia.main.enums.PrintMode
import ru.obmenia.main.enums.TimeFormat
import ru.obmenia.section.state.classes.ScaleInformation
import ru.obmenia.section.state.classes.Scenario
import ru.obmenia.section.state.classes.StateSectionInfo

/**
 * Fills the state section from a single JSON blob the driver returns, rather than querying each
 * value separately as queryStateScale does.
 */
fun getScaleInformation(
    stateSection: MutableState<StateSectionInfo>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val retCode = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_SCALE_INFORMATION, retCode)
    // A null string becomes an empty JSON text here, and Gson only parses it when retCode is still
    // 0.
    val json = driverGetStringParam(DriverParams.JSON_SCALE_INFORMATION, retCode) ?: ""
    if (retCode.value == 0)
    {
        val jData = Gson().fromJson(json, ScaleInformation::class.java)
        // Each missing JSON field is stored as an empty string, so the UI never holds null for
        // these values.
        stateSection.value.serviceVersion.value = jData.serviceAppVersion ?: ""
        stateSection.value.serviceBuildDate.value = jData.serviceAppBuildDate ?: ""
        stateSection.value.frontAppVersion.value  = jData.scaleAppVersion ?: "";
        stateSection.value.scaleModel.value = jData.scaleModel ?: ""
        stateSection.value.serialNumber.value = jData.serialNumber ?: ""
        stateSection.value.manufacturer.value = jData.manufacturer ?: ""
        stateSection.value.androidVersion.value = jData.androidVersion ?: ""
        stateSection.value.sdkVersion.value = jData.sdkVersion ?: ""
        stateSection.value.scaleProtocolVersion.value = jData.protocolVersion ?: ""
        stateSection.value.productUpdateDateTime.value = jData.productUpdateDateTime ?: ""
        stateSection.value.revision.value = jData.revision ?: ""
        stateSection.value.imageExtensionPriority.value = jData.imageExtensionPriority ?: ""
        // The network list is cleared and refilled only on success; if the command fails, the
        // previous entries stay in place.
        stateSection.value.networkInfo.clear()
        jData.networkInfo?.forEach { netInfo ->
            stateSection.value.networkInfo.add(
                netInfo
            )
        }
    }
    changeRequestResult(
        scope, connectData,
        getResString().commandGetScaleInformation, retCode.value
    )
}

/**
 * Reads the full scale status in a fixed order: text and numeric values first, then enum codes,
 * then three bit-flag bytes. All reads share one retCode, and that shared value is what the final
 * report shows.
 */
fun queryStateScale(
    stateSection: MutableState<StateSectionInfo>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val retCode = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.QUERY_STATE_SCALES, retCode)
    val sect = stateSection.value
    driverGetStringParam(DriverParams.SERVICE_VERSION, sect.serviceVersion, retCode)
    driverGetByteArrayParam(DriverParams.S_SUM, sect.sSum, retCode)
    getDateOrTimeParam(retCode, DriverParams.SERVICE_DATE, sect.serviceBuildDate)
    getDateOrTimeParam(retCode, DriverParams.DATE, sect.date)
    getDateOrTimeParam(retCode, DriverParams.TIME, sect.time, true)
    getIntParam(retCode, DriverParams.EMBODIMENT, sect.embodiment)
    getIntParam(retCode, DriverParams.PLU_COUNT, sect.pLUCount)
    getIntParam(retCode, DriverParams.MESSAGE_COUNT, sect.messagesCount)
    getIntParam(retCode, DriverParams.STRING_COUNT_IN_MESSAGE, sect.stringsCountInMessage)
    getIntParam(retCode, DriverParams.WEIGHT_LIMIT, sect.weightLimit)
    getIntParam(retCode, DriverParams.SCALE_NUMBER, sect.scalesNumber)
    getIntParam(retCode, DriverParams.LABEL_NUMBER, sect.labelNumber)
    getIntParam(retCode, DriverParams.MODE, sect.mode)
    getIntParam(retCode, DriverParams.ADVANCED_MODE, sect.advancedMode)
    getIntParam(retCode, DriverParams.KEYBOARD_MODE, sect.keyboardMode)
    getIntParam(retCode, DriverParams.POINT_POSITION, sect.pointPosition)
    getIntParam(retCode, DriverParams.AUTO_PRINT_WEIGHT, sect.autoPrintWeight)
    getIntParam(retCode, DriverParams.WEIGHT, sect.weight)
    getIntParam(retCode, DriverParams.TARE, sect.tare)
    getIntParam(retCode, DriverParams.COST, sect.cost)
    getIntParam(retCode, DriverParams.PRICE, sect.price)
    getIntParam(retCode, DriverParams.CURRENT_PLU, sect.curPLU)
    getIntParam(retCode, DriverParams.CURRENCY_COURSE, sect.currencyCourse)
    getIntParam(retCode, DriverParams.CURRENT_EQUIV, sect.currEquiv)
    getIntParam(retCode, DriverParams.ETHERNET_STATUS, sect.ethernetStatus)
    getIntParam(retCode, DriverParams.DISPLAY_TYPE, sect.displayType)
    // A null string becomes "0" before parsing. A non-numeric string such as "abc" parses to null,
    // and findByCode gets that null. Whenever findByCode returns null, the listed default is
    // stored instead, for example DDMMYY here.
    val dateFormatInt = (driverGetStringParam(DriverParams.DATE_FORMAT, retCode) ?: "0").toIntOrNull()
    sect.dateFormat.value = DateFormat.findByCode(dateFormatInt) ?: DateFormat.DDMMYY
    val timeFormatInt = (driverGetStringParam(DriverParams.TIME_FORMAT, retCode) ?: "0").toIntOrNull()
    sect.timeFormat.value = TimeFormat.findByCode(timeFormatInt) ?: TimeFormat.F24
    val packingOnInt = (driverGetStringParam(DriverParams.PACKING_ON, retCode) ?: "0").toIntOrNull()
    sect.packagingON.value = OnOffState.findByCode(packingOnInt) ?: OnOffState.OFF
    val soundOnInt = (driverGetStringParam(DriverParams.SOUND_ON, retCode) ?: "0").toIntOrNull()
    sect.soundON.value = OnOffState.findByCode(soundOnInt) ?: OnOffState.OFF
    val printModeInt = (driverGetStringParam(DriverParams.PRINT_MODE, retCode) ?: "0").toIntOrNull()
    sect.printMode.value = PrintMode.findByCode(printModeInt) ?: PrintMode.AUTO
    val goodsTypeInt = (driverGetStringParam(DriverParams.GOODS_TYPE, retCode) ?: "0").toIntOrNull()
    sect.goodsType.value = Prefixes.findByCode(goodsTypeInt) ?: Prefixes.WEIGHT
    val currEquivOnInt = (driverGetStringParam(DriverParams.CURRENT_EQUIV_ON, retCode) ?: "0").toIntOrNull()
    sect.currEquivOn.value = CurrEquivOn.findByCode(currEquivOnInt) ?: CurrEquivOn.NOT_COUNT

    // discreteness flags, one bit each
    val tempBuffDescBit = mutableStateOf(ByteArray(0))
    // Only the first byte is used. Bit 0 is the lowest bit, so a byte of 5 (binary 0101) sets 1g
    // and 5g and clears 2g and 10g.
    driverGetByteArrayParam(DriverParams.DISCRETENESS, tempBuffDescBit, retCode)
    // Flags are updated only when retCode is 0 after this read; otherwise the previous flag values
    // stay in the state.
    if (retCode.value == 0) {
        val descBit = tempBuffDescBit.value
        sect.discreteness1g.value = (descBit[0].toInt() shr 0 and 1) == 1
        sect.discreteness2g.value = (descBit[0].toInt() shr 1 and 1) == 1
        sect.discreteness5g.value = (descBit[0].toInt() shr 2 and 1) == 1
        sect.discreteness10g.value = (descBit[0].toInt() shr 3 and 1) == 1
    }
    // printer state flags
    val tempBuffPrint = mutableStateOf(ByteArray(0))
    // Uses the same layout as the discreteness byte: five flags in bits 0 to 4, lowest bit first.
    driverGetByteArrayParam(DriverParams.PRINTER_MODE, tempBuffPrint, retCode)
    if (retCode.value == 0) {
        val descBit = tempBuffPrint.value
        sect.paperPresence.value = (descBit[0].toInt() shr 0 and 1) == 1
        sect.printedLabelPresence.value = (descBit[0].toInt() shr 1 and 1) == 1
        sect.labelPositioning.value = (descBit[0].toInt() shr 2 and 1) == 1
        sect.printHead.value = (descBit[0].toInt() shr 3 and 1) == 1
        sect.printCopyAbility.value = (descBit[0].toInt() shr 4 and 1) == 1
    }
    // weight device state flags
    val tempBuffWeightDevice = mutableStateOf(ByteArray(0))
    // All eight bits are used. toInt() sign-extends a negative byte, but shifting by 0 to 7 and
    // masking with 1 still yields the original bit, so bit 7 of a byte such as -128 reads as 1.
    driverGetByteArrayParam(DriverParams.WEIGHT_DEVICE_MODE, tempBuffWeightDevice, retCode)
    if (retCode.value == 0) {
        val descBit = tempBuffWeightDevice.value
        sect.weightFixationSign.value = (descBit[0].toInt() shr 0 and 1) == 1
        sect.autoZeroingSign.value = (descBit[0].toInt() shr 1 and 1) == 1
        sect.autoZeroInitialInstallationSign.value = (descBit[0].toInt() shr 2 and 1) == 1
        sect.tareSign.value = (descBit[0].toInt() shr 3 and 1) == 1
        sect.calmingWeightSign.value = (descBit[0].toInt() shr 4 and 1) == 1
        sect.autoZeroError.value = (descBit[0].toInt() shr 5 and 1) == 1
        sect.overloadByWeight.value = (descBit[0].toInt() shr 6 and 1) == 1
        sect.receivingMeasurementError.value = (descBit[0].toInt() shr 7 and 1) == 1
    }

    changeRequestResult(
        scope, connectData,
        getResString().commandQueryStateScales, retCode.value
    )
}

fun getObmeniaProtocolVersion(
    text: MutableState<String>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val retCode = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_OBMENIA_PROTOCOL_VERSION, retCode)
    // A null protocol version is shown as an empty string, but the return code is still reported
    // unchanged.
    text.value = driverGetStringParam(DriverParams.SCALE_PROTOCOL_VERSION, retCode) ?: ""
    changeRequestResult(
        scope, connectData,
        getResString().commandGetObmeniaProtocolVersion, retCode.value
    )
}

fun getFrontAppVersion(
    text: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>
) {
    val retCode = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_GET_VERSION_FRONT_APPLICATION, retCode)
    text.value = driverGetStringParam(DriverParams.FRONT_APP_VERSION, retCode) ?: ""
    changeRequestResult(
        scope, connectData,
        getResString().commandExtGetVersionFrontApplication, retCode.value
    )
}

fun getScaleModel(
    text: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>
) {
    val retCode = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_GET_MODEL_SCALES, retCode)
    // A missing or non-numeric model string maps to code 0, so ModelScales.getByCode always
    // receives an Int and its modelName is shown.
    text.value =
        ModelScales.getByCode(
            driverGetStringParam(DriverParams.MODEL_SCALE_VERSION, retCode)?.toIntOrNull() ?: 0
        ).modelName
    changeRequestResult(
        scope, connectData,
        getResString().commandExtGetModelScales, retCode.value
    )
}

fun getSerialNumber(
    text: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>
) {
    val retCode = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_GET_SERIAL_NUMBER, retCode)
    text.value = driverGetStringParam(DriverParams.SERIAL_NUMBER, retCode) ?: ""
    changeRequestResult(
        scope, connectData,
        getResString().commandExtGetSerialNumber, retCode.value
    )
}

fun getScenariosList(
    scenarios: MutableList<Scenario>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    // The list is emptied before the command runs, so a failed or empty reply leaves no scenarios
    // from an earlier call.
    scenarios.clear()

    val retCode = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_GET_SCENARIOS_LIST, retCode)
    // quote-separated triples: enabled flag, then two text fields
    val scenariosList: List<String> =
        (driverGetStringParam(DriverParams.SCENARIOS, retCode) ?: "").split('"')
    // split always returns at least one element, so this check always passes. For an empty reply
    // the list is [""], and the range 0..-1 below is empty, so nothing is added.
    if (scenariosList.isNotEmpty()) {
        // Reads one triple for each index stepping by 3. For example, 1"A"B"0"C"D splits into six
        // parts, and the range 0..4 step 3 gives i = 0 and i = 3. With a trailing quote, as in
        // 1"A"B", there are four parts and only i = 0 is used.
        for (i in 0..scenariosList.size - 2 step 3) {
            // The flag is true only for the text "1". The third field is passed to Scenario before
            // the second field.
            scenarios.add(
                Scenario(
                    mutableStateOf(scenariosList[i].toInt() == 1),
                    mutableStateOf(scenariosList[i + 2]),
                    mutableStateOf(scenariosList[i + 1]),
                )
            )
        }
    }

    changeRequestResult(
        scope, connectData,
        getResString().commandExtGetScenarioList, retCode.value
    )
}


/**
 * The scenario string is written to the SCENARIOS parameter before EXT_SET_SCENARIO runs. Both
 * calls share retCode, and everything runs on an IO coroutine.
 */
fun setScenario(
    scenario: String, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>
) {
    scope.launch(Dispatchers.IO) {
        val retCode = mutableStateOf(0)
        driverSetStringParam(DriverParams.SCENARIOS, scenario, true, retCode)
        driverExecuteCommand(DriverCommands.EXT_SET_SCENARIO, retCode)
        changeRequestResult(
            scope, connectData,
            getResString().commandExtSetScenario, retCode.value
        )
    }
}

/**
 * Sends a command that needs no parameters, off the main thread, and reports its return code. beep
 * and setZero follow the same pattern.
 */
fun reloadFrontApplication(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    scope.launch(Dispatchers.IO) {
        val retCode = mutableStateOf(0)
        driverExecuteCommand(DriverCommands.EXT_RELOAD_FRONT_APPLICATION, retCode)
        changeRequestResult(
            scope, connectData,
            getResString().commandExtReloadFrontApplication, retCode.value
        )
    }
}

fun beep(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    scope.launch(Dispatchers.IO) {
        val retCode = mutableStateOf(0)
        driverExecuteCommand(DriverCommands.BEEP, retCode)
        changeRequestResult(
            scope, connectData,
            getResString().commandBeep, retCode.value
        )
    }
}

fun setZero(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    scope.launch(Dispatchers.IO) {
        val retCode = mutableStateOf(0)
        driverExecuteCommand(DriverCommands.SET_ZERO, retCode)
        changeRequestResult(
            scope, connectData,
            getResString().commandSetZero, retCode.value
        )
    }
}

/**
 * TARE is written only when a value is given. With null, SET_TARE runs without setting a tare
 * value in this function.
 */
fun setTare(
    tare: Int? = null,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    scope.launch(Dispatchers.IO) {
        val retCode = mutableStateOf(0)
        if (tare != null) {
            driverSetIntParam(DriverParams.TARE, tare, retCode)
        }
        driverExecuteCommand(DriverCommands.SET_TARE, retCode)
        changeRequestResult(
            scope, connectData,
            getResString().commandSetTare, retCode.value
        )
    }
}

/**
 * Despite its name, this stores the driver value as text. A null result becomes an empty string,
 * and retCode is passed through so the driver call can update it.
 */
private fun getIntParam(
    result: MutableState<Int>,
    param: DriverParams,
    mutableState: MutableState<String>
) {
    val temptValue = driverGetStringParam(param, result)
    mutableState.value = temptValue ?: ""
}

/**
 * Formats three bytes as two-digit fields, joined by dots for dates or colons for times. For
 * example, bytes 5, 12, 23 give 05.12.23, or 05:12:23 when isTime is true. The state is left
 * unchanged when result is not 0 after the read.
 */
private fun getDateOrTimeParam(
    result: MutableState<Int>,
    param: DriverParams,
    mutableState: MutableState<String>,
    isTime: Boolean = false
) {
    val temp = mutableStateOf(ByteArray(0))
    driverGetByteArrayParam(param, temp, result)
    if (result.value == 0) {
        val data = temp.value
        fun withZeros(i: Int): String {
            // Values below 10 get a leading zero so that every field has two characters; values of
            // 10 or more are printed as they are.
            return if (data[i] < 10) "0${data[i]}"
            else data[i].toString()
        }

        val digits = withZeros(0)
        val month = withZeros(1)
        val year = withZeros(2)

        mutableState.value = "$digits${if (!isTime) "." else ":"}$month${if (!isTime) "." else ":"}${year}"
    }
}
