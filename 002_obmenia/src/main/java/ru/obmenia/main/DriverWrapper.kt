package ru.obmenia.main

import androidx.compose.runtime.MutableState
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.ParamType

fun setTimeout(driver: MutableState<MertechPrintScalesDriver>, timeout: Int) : Int{
    // This returns the result of setIntParam. No command is executed here.
    return driver.value.setIntParam(ParamType.ConnectTimeout,timeout)
}

// Получение текста ошибки по ее коду

fun getErrorDescription(driver: MutableState<MertechPrintScalesDriver>, error: Int) : String{
    // The code has to be set before GET_ERROR_DESCRIPTION runs, and the description can only be
    // read after it. The command's own result code is ignored, so a failure shows up only through
    // the returned text.
    driver.value.setIntParam(ParamType.ErrorCode, error)
    driver.value.executeCommand(CommandType.GET_ERROR_DESCRIPTION)
    var description = driver.value.getStringParam(ParamType.ErrorDescription)
    return description
}

// Получение списка обслуженных команд

fun getResultsList(driver: MutableState<MertechPrintScalesDriver>) : String{
    // The result code of GET_RESULT_LIST is ignored, so CommandResults is read whether or not the
    // command succeeded.
    driver.value.executeCommand (CommandType.GET_RESULT_LIST)
    var description = driver.value.getStringParam(ParamType.CommandResults)
    return description;
}

//Добавление в список устойств нового сервера терминалов

fun addIPAddressToList(driver: MutableState<MertechPrintScalesDriver>, address: String = "", port: String = "", password: String = "") : Int{
    // ADD_IP_TO_LIST takes its input from these three parameters, so they must be set before the
    // command executes. The defaults pass empty strings.
    driver.value.setStringParam(ParamType.Ip,address)
    driver.value.setStringParam(ParamType.Port,port)
    driver.value.setStringParam(ParamType.AdminPassword,password)
    return driver.value.executeCommand(CommandType.ADD_IP_TO_LIST)
}

//Подключение устройств, которые находятся в списке

fun connect(driver: MutableState<MertechPrintScalesDriver>) : Int {
    return driver.value.executeCommand(CommandType.CONNECT)
}

// Исполнение звукового сигнала

fun beep(driver: MutableState<MertechPrintScalesDriver>) : Int {
    return driver.value.executeCommand(CommandType.BEEP)
}

// Перезагрузка фронтального приложения

fun reloadFrontApplication(driver: MutableState<MertechPrintScalesDriver>) : Int {
    return driver.value.executeCommand(CommandType.EXT_RELOAD_FRONT_APPLICATION)
}

//Ручная установка времени

fun setTime(
    driver: MutableState<MertechPrintScalesDriver>,
    hour: Int,
    minute: Int,
    second: Int
): Int {
    // Hour, minute and second go in this order as one byte each. Values outside -128..127 wrap.
    driver.value.setBytesArrayParam(
        ParamType.Time,
        byteArrayOf(
            hour.toByte(),
            minute.toByte(),
            second.toByte()
        )
    )
    return driver.value.executeCommand(CommandType.SET_TIME)
}

//Считывание установленного в весах времени

fun getTime(driver: MutableState<MertechPrintScalesDriver>) : TimeData {
    var resultCode = driver.value.executeCommand(CommandType.EXT_GET_TIME)
    // A failed command returns a TimeData carrying only the result code, without reading the Time
    // parameter.
    if (resultCode != 0) return TimeData(resultCode = resultCode) else {
        val timeBytesArray = driver.value.getBytesArrayParam(ParamType.Time)
        // Bytes are signed, so toInt gives the stored value only for 0..127. Indices 0, 1 and 2
        // are hour, minute and second, the same order setTime writes.
        return TimeData(timeBytesArray[0].toInt(), timeBytesArray[1].toInt(), timeBytesArray[2].toInt(), resultCode)
    }
}

//Ручная установка даты

fun setDate(driver: MutableState<MertechPrintScalesDriver>, day: Int, month: Int, year: Int): Int {
    // toByte keeps only the low 8 bits, so any value above 127 wraps to a negative byte. For
    // example, year 2024 is sent as -24.
    driver.value.setBytesArrayParam(ParamType.Date,
        byteArrayOf(day.toByte(), month.toByte(), year.toByte()))
    return  driver.value.executeCommand(CommandType.SET_DATE)
}

//Считывание установленной в весах даты

fun getDate(driver: MutableState<MertechPrintScalesDriver>) : DateData {
    var resultCode = driver.value.executeCommand(CommandType.EXT_GET_DATE)
    if (resultCode == 0) {
        val dateBytesArray = driver.value.getBytesArrayParam(ParamType.Date)
        // The bytes are read as day, month, year, the same order setDate writes them, and passed
        // to DateData in reverse order. The Date parameter is only read when the command returned
        // 0.
        return DateData(dateBytesArray[2].toInt(), dateBytesArray[1].toInt(), dateBytesArray[0].toInt(), resultCode)
    }
    return DateData(resultCode = resultCode)
}

//Установка в весах варианта даты

fun setDateFormat(driver: MutableState<MertechPrintScalesDriver>, type: Int): Int {
    driver.value.setIntParam(ParamType.DateFormat, type)
    return driver.value.executeCommand(CommandType.SET_DATE_FORMAT)
}

//Изменение пороля админа терминала

fun editAdminPassword(driver: MutableState<MertechPrintScalesDriver>, newPassword: String): Int {
    driver.value.setStringParam(ParamType.NewPassword, newPassword)
    return driver.value.executeCommand(CommandType.EDIT_ADMIN_PASSWORD)
}

//Считывание текущих параметров этикетки

fun getParamsLabel(driver: MutableState<MertechPrintScalesDriver>, labelFormat: Int): LabelParams {
    // LabelFormat must be set before GET_PARAMS_LABEL, because the command reads it to choose
    // which label's parameters to load.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    var resultCode = driver.value.executeCommand(CommandType.GET_PARAMS_LABEL)
    // Every field is read even when resultCode is nonzero. On failure the fields hold whatever the
    // driver parameters currently contain, so callers must check resultCode before using them.
    return LabelParams(labelLength = driver.value.getIntParam(ParamType.LabelLength), positionGoodsName_X = driver.value.getIntParam(ParamType.GoodsNameXPos), positionGoodsName_Y = driver.value.getIntParam(ParamType.GoodsNameYPos), positionStoreName_X = driver.value.getIntParam(ParamType.ShopNameXPos), positionStoreName_Y = driver.value.getIntParam(ParamType.ShopNameYPos), positionDate_X = driver.value.getIntParam(ParamType.DateXPos), positionDate_Y = driver.value.getIntParam(ParamType.DateYPos), positionTime_X = driver.value.getIntParam(ParamType.TimeXPos), positionTime_Y = driver.value.getIntParam(ParamType.TimeYPos), positionShelfLife_X = driver.value.getIntParam(ParamType.ShelfLifeXPos), positionShelfLife_Y = driver.value.getIntParam(ParamType.ShelfLifeYPos), positionWeight_X = driver.value.getIntParam(ParamType.WeightXPos), positionWeight_Y = driver.value.getIntParam(ParamType.WeightYPos), positionTare_X = driver.value.getIntParam(ParamType.TareXPos), positionTare_Y = driver.value.getIntParam(ParamType.TareYPos), positionPrice_X = driver.value.getIntParam(ParamType.PriceXPos), positionPrice_Y = driver.value.getIntParam(ParamType.PriceYPos), positionNumber_X = driver.value.getIntParam(ParamType.LabelNumberXPos), positionNumber_Y = driver.value.getIntParam(ParamType.LabelNumberYPos), positionScalesNumber_X = driver.value.getIntParam(ParamType.ScalesNumberXPos), positionScalesNumber_Y = driver.value.getIntParam(ParamType.ScalesNumberYPos), positionCategoryNumber_X = driver.value.getIntParam(ParamType.GroupCodeXPos), positionCategoryNumber_Y = driver.value.getIntParam(ParamType.GroupCodeYPos), positionMessage_X = driver.value.getIntParam(ParamType.MessageXPos), positionMessage_Y = driver.value.getIntParam(ParamType.MessageYPos), positionCost_X = driver.value.getIntParam(ParamType.CostXPos), positionCost_Y = driver.value.getIntParam(ParamType.CostYPos), positionBarcode_X = driver.value.getIntParam(ParamType.BCXPos), positionBarcode_Y = driver.value.getIntParam(ParamType.BCYPos), barcodeHeight = driver.value.getIntParam(ParamType.BCHeight), positionCaptionProductWeight_X = driver.value.getIntParam(ParamType.InscrPackageXPos), positionCaptionProductWeight_Y = driver.value.getIntParam(ParamType.InscrPackageYPos), positionCaptionShelfLife_X = driver.value.getIntParam(ParamType.InscrShelfLifeXPos), positionCaptionShelfLife_Y = driver.value.getIntParam(ParamType.InscrShelfLifeYPos), positionCaptionNetWeight_X = driver.value.getIntParam(ParamType.InscrWeightXPos), positionCaptionNetWeight_Y = driver.value.getIntParam(ParamType.InscrWeightYPos), positionCaptionSalesPrice_X = driver.value.getIntParam(ParamType.InscrPriceXPos), positionCaptionSalesPrice_Y = driver.value.getIntParam(ParamType.InscrPriceYPos), positionCaptionProductCost_X = driver.value.getIntParam(ParamType.InscrCostXPos), positionCaptionProductCost_Y = driver.value.getIntParam(ParamType.InscrCostYPos), positionGraphicImage1_X = driver.value.getIntParam(ParamType.Picture1XPos), positionGraphicImage1_Y = driver.value.getIntParam(ParamType.Picture1YPos), positionGraphicImage2_X = driver.value.getIntParam(ParamType.Picture2XPos), positionGraphicImage2_Y = driver.value.getIntParam(ParamType.Picture2YPos), positionFramePackageCharacteristics_X2 = driver.value.getIntParam(ParamType.RectUpPos), positionFramePackageCharacteristics_Y2 = driver.value.getIntParam(ParamType.RectLeftPos), positionFramePackageCharacteristics_X1 = driver.value.getIntParam(ParamType.RectBottomPos), positionFramePackageCharacteristics_Y1 = driver.value.getIntParam(ParamType.RectRightPos), packageNumber_X = driver.value.getIntParam(ParamType.PLUNumberXPos), packageNumber_Y = driver.value.getIntParam(ParamType.PLUNumberYPos), packageCode_X = driver.value.getIntParam(ParamType.ItemCodeXPos), packageCode_Y = driver.value.getIntParam(ParamType.ItemCodeYPos), positionSumCount_X = driver.value.getIntParam(ParamType.SumCountXPos), positionSumCount_Y = driver.value.getIntParam(ParamType.SumCountYPos),
        resultCode = resultCode)
}
