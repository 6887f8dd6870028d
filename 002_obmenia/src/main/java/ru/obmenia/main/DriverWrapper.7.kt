package ru.obmenia.main

import androidx.compose.runtime.MutableState
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.MertechPrintScalesDriver.DriverResult
import driver.ParamType

// Reads and writes scale parameters and states through the driver.
fun getMessagesCount(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    // Status 0 means success. Only then is iValue filled; otherwise it keeps the DriverResult
    // default. The other getters in this file follow the same pattern.
    var res = DriverResult()

    res.isError = driver.value!!.executeCommand(CommandType.GET_MESSAGES_COUNT)
    if (res.isError == 0) {
        // The !! throws if the driver returns no value for the parameter after a successful
        // command.
        res.iValue = driver.value!!.getIntParam(ParamType.MessagesCount)!!
    }
    return res
}

fun getPrefixBarcodeType(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    res.isError = driver.value!!.executeCommand(CommandType.GET_PREFIX_BARCODE_TYPE)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.PrefixBCType)!!
    }
    return res
}

fun setPrefixBarcodeType(driver: MutableState<MertechPrintScalesDriver>, prefixBCType: Int): Int {
    // The parameter is set on the driver before the command that uses it runs. The result is the
    // command's status code, which is 0 on success.
    driver.value!!.setIntParam(ParamType.PrefixBCType, prefixBCType)
    return driver.value!!.executeCommand(CommandType.SET_PREFIX_BARCODE_TYPE)
}

fun getBarcodeStructure(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()

    res.isError = driver.value!!.executeCommand(CommandType.GET_BARCODE_STRUCTURE)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.BCFormat)!!
    }
    return res
}

fun setBarcodeStructure(driver: MutableState<MertechPrintScalesDriver>, prefixBCType: Int): Int {
    // Same order as setPrefixBarcodeType: BCFormat is set first, then the command runs.
    driver.value!!.setIntParam(ParamType.BCFormat, prefixBCType)
    return driver.value!!.executeCommand(CommandType.SET_BARCODE_STRUCTURE)
}

fun getParamsPrefixesBarcode(driver: MutableState<MertechPrintScalesDriver>): PrefixData {
    val executeCommand = driver.value!!.executeCommand(CommandType.GET_PARAMS_PREFIXES_BARCODE)


    // These three reads run even when the command returned a non-zero status. Callers check
    // statusError before relying on the prefix values.
    var prefixBCWeightGoods = driver.value.getIntParam(ParamType.PrefixBCWeightGoods)
    var prefixBCPieceGoods = driver.value.getIntParam(ParamType.PrefixBCPieceGoods)
    var prefixBCTotalLabel = driver.value.getIntParam(ParamType.PrefixBCTotalLabel)

    return PrefixData(
        statusError = executeCommand,
        prefixBCWeightGoods = prefixBCWeightGoods,
        prefixBCPieceGoods = prefixBCPieceGoods,
        prefixBCTotalLabel = prefixBCTotalLabel
    )
}

fun setParamPrefixBarcode(driver: MutableState<MertechPrintScalesDriver>, params: PrefixData): Int {
    // PrefixBC is set only when prefixType is non-null. Otherwise the driver keeps whatever
    // PrefixBC it already holds.
    params.prefixType?.let { driver.value!!.setIntParam(ParamType.PrefixBC, it) }

    // Only the prefix matching prefixType is written, and the other two fields of params are
    // ignored. A prefixType matching none of WEIGHT, PIECE or TOTAL writes no prefix value. A null
    // field for the matched type is skipped too.
    when (Prefixes.findByCode(params.prefixType)) {
        Prefixes.WEIGHT-> params.prefixBCWeightGoods?.let { driver.value!!.setIntParam(ParamType.PrefixBCWeightGoods, it) }
        Prefixes.PIECE -> params.prefixBCPieceGoods?.let { driver.value!!.setIntParam(ParamType.PrefixBCPieceGoods, it) }
        Prefixes.TOTAL -> params.prefixBCTotalLabel?.let { driver.value!!.setIntParam(ParamType.PrefixBCTotalLabel, it) }
        else -> {}
    }

    // The command runs in every case, even if nothing was set above, and its status is returned
    // unchanged.
    return driver.value!!.executeCommand(CommandType.SET_PARAM_PREFIX_BARCODE)
}

fun setUsingGroupCode(driver: MutableState<MertechPrintScalesDriver>, useGroupCodeAsProp: Int): Int {
    driver.value!!.setIntParam(ParamType.UseGroupCodeAsProp, useGroupCodeAsProp)
    return driver.value!!.executeCommand(CommandType.SET_USING_GROUP_CODE)
}

fun getUsingGroupCode(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    res.isError = driver.value!!.executeCommand(CommandType.GET_USING_GROUP_CODE)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.UseGroupCodeAsProp)!!
    }
    return res
}

fun queryStateScale(driver: MutableState<MertechPrintScalesDriver>): ScaleData {
    // The status is returned as statusError. Every field below is read whatever that status is, so
    // callers check statusError first.
    val executeCommand = driver.value!!.executeCommand(CommandType.QUERY_STATE_SCALES)

    // Each flag is one bit of the first byte of its byte-array parameter, counting from bit 0.
    // Byte.toInt sign-extends, but the shift is followed by masking with 0x01, so even bit 7 reads
    // correctly. For example, a WeightDeviceMode byte of 0b0000_0101 sets isWeight and isStable to
    // true and every other flag to false. The date and time arrays are read as indexes 0, 1, 2:
    // day, month, year and hours, minutes, seconds. Each array needs at least three bytes, or the
    // indexing throws.
    return ScaleData(
        versionLP = driver.value!!.getStringParam(ParamType.VersionLP),
        embodiment = driver.value!!.getIntParam(ParamType.Embodiment),
        vlpDayDate = driver.value!!.getBytesArrayParam(ParamType.DateLP)[0].toInt(),
        vlpMonthDate = driver.value!!.getBytesArrayParam(ParamType.DateLP)[1].toInt(),
        vlpYearDate = driver.value!!.getBytesArrayParam(ParamType.DateLP)[2].toInt(),
        goodsCount = driver.value!!.getIntParam(ParamType.PLUCount),
        messagesCount = driver.value!!.getIntParam(ParamType.MessagesCount),
        stringsCountInMessage = driver.value!!.getIntParam(ParamType.StringsCountInMessage),
        weightLimit = driver.value!!.getIntParam(ParamType.WeightLimit),
        autozero = (driver.value!!.getBytesArrayParam(ParamType.Discreteness)[0].toInt() shr 0) and 0x01 == 1,
        taring = (driver.value!!.getBytesArrayParam(ParamType.Discreteness)[0].toInt() shr 1) and 0x01 == 1,
        preliminaryTaring = (driver.value!!.getBytesArrayParam(ParamType.Discreteness)[0].toInt() shr 2) and 0x01 == 1,
        isManualRequest = (driver.value!!.getBytesArrayParam(ParamType.Discreteness)[0].toInt() shr 3) and 0x01 == 1,
        scalesNumber = driver.value!!.getIntParam(ParamType.ScalesNumber),
        labelNumber = driver.value!!.getIntParam(ParamType.LabelNumber),
        mode = driver.value!!.getIntParam(ParamType.Mode),
        advancedMode = driver.value!!.getIntParam(ParamType.AdvancedMode),
        keyboardMode = driver.value!!.getIntParam(ParamType.KeyboardMode),
        dayDate = driver.value!!.getBytesArrayParam(ParamType.Date)[0].toInt(),
        monthDate = driver.value!!.getBytesArrayParam(ParamType.Date)[1].toInt(),
        yearDate = driver.value!!.getBytesArrayParam(ParamType.Date)[2].toInt(),
        hours = driver.value!!.getBytesArrayParam(ParamType.Time)[0].toInt(),
        minutes = driver.value!!.getBytesArrayParam(ParamType.Time)[1].toInt(),
        seconds = driver.value!!.getBytesArrayParam(ParamType.Time)[2].toInt(),
        dateFormatCode = DateFormat.findByCode(driver.value!!.getIntParam(ParamType.DateFormat)),
        timeFormatCode = TimeFormat.findByCode(driver.value!!.getIntParam(ParamType.TimeFormat)),
        pointPosition = driver.value!!.getIntParam(ParamType.PointPosition),
        packagingON = OnOffState.findByCode(driver.value!!.getIntParam(ParamType.PackagingON)),
        soundON = OnOffState.findByCode(driver.value!!.getIntParam(ParamType.SoundON)),
        printMode = PrintMode.findByCode(driver.value!!.getIntParam(ParamType.PrintMode)),
        autoprintWeight = driver.value!!.getIntParam(ParamType.AutoprintWeight),
        printerOnLine = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 0) and 0x01 == 1,
        printerPaperEnd = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 1) and 0x01 == 1,
        printerCutError = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 2) and 0x01 == 1,
        printerHeadOpen = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 3) and 0x01 == 1,
        printerTemperatureOverheat = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 4) and 0x01 == 1,
        isWeight = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 0) and 0x01 == 1,
        isNet = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 1) and 0x01 == 1,
        isStable = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 2) and 0x01 == 1,
        isZero = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 3) and 0x01 == 1,
        isOverload = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 4) and 0x01 == 1,
        isTare = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 5) and 0x01 == 1,
        isPrinting = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 6) and 0x01 == 1,
        isDoublePoint = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 7) and 0x01 == 1,
        netWeight = driver.value!!.getIntParam(ParamType.Weight),
        tare = driver.value!!.getIntParam(ParamType.Tare),
        cost = driver.value!!.getIntParam(ParamType.Cost),
        price = driver.value!!.getIntParam(ParamType.Price),
        numberPlu = driver.value!!.getIntParam(ParamType.CurPLU),
        goodsType = Prefixes.findByCode(driver.value!!.getIntParam(ParamType.GoodsType)),
        currEquivOn = CurrEquivOn.findByCode(driver.value!!.getIntParam(ParamType.CurrEquivOn)),
        currencyCourse = driver.value!!.getIntParam(ParamType.CurrencyCourse),
        currEquiv = driver.value!!.getIntParam(ParamType.CurrEquiv),
        sSum = driver.value!!.getBytesArrayParam(ParamType.sSum),
        ethernetStatus = driver.value!!.getIntParam(ParamType.EthernetStatus),
        displayType = driver.value!!.getIntParam(ParamType.DisplayType),
        statusError = executeCommand
    )
}

fun getObmeniaProtocolVersion(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    res.isError = driver.value!!.executeCommand(CommandType.GET_OBMENIA_PROTOCOL_VERSION)
    if (res.isError == 0) {
        // sValue is set only on status 0; otherwise it keeps the DriverResult default.
        res.sValue = driver.value!!.getStringParam(ParamType.ScaleProtocolVersion)
    }
    return res
}

fun getFrontAppVersion(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    res.isError = driver.value!!.executeCommand(CommandType.EXT_GET_VERSION_FRONT_APPLICATION)
    if (res.isError == 0) {
        res.sValue = driver.value!!.getStringParam(ParamType.FrontAppVersion)
    }
    return res
}

fun getModelScaleVersion(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    res.isError = driver.value!!.executeCommand(CommandType.EXT_GET_MODEL_SCALES)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.ModelScaleVersion)!!
    }
    return res
}

fun getSerialNumber(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    res.isError = driver.value!!.executeCommand(CommandType.EXT_GET_SERIAL_NUMBER)
    if (res.isError == 0) {
        res.sValue = driver.value!!.getStringParam(ParamType.SerialNumber)
    }
    return res
}
