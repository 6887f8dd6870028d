/*
 * Wraps a print-scales driver held in a Compose MutableState in one plain function per device
 * command. Every function follows the same order: write the inputs into the driver's parameter
 * slots with setIntParam, setStringParam or setBytesArrayParam, call executeCommand with a
 * CommandType, then read outputs back through the getters; reads that come before the command, or
 * writes that come after it, would not be seen by that command. A result code of 0 means success.
 * Results come back in one of three forms: as that raw code, as a DriverResult whose isError holds
 * the code beside an iValue, sValue or boolValue, or as a data class carrying an error or
 * resultCode field. Batch writes send one add-to-block command per item and then a single
 * follow-up command, and messages are stored as numbered strings that are read and written one at
 * a time.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.MertechPrintScalesDriver.DriverResult
import driver.ParamType

fun setTimeout(driver: MutableState<MertechPrintScalesDriver>, timeout: Int) : Int{
    // Only a parameter is written here and no command is executed, so the returned code is the one
    // setIntParam itself reports.
    return driver.value.setIntParam(ParamType.ConnectTimeout,timeout)
}

// Получение текста ошибки по ее коду

fun getErrorDescription(driver: MutableState<MertechPrintScalesDriver>, error: Int) : String{
    // The error code is passed in through a parameter slot, and a separate driver command looks up
    // its text. That command's own result code is not checked, so if the lookup fails, the string
    // read next is simply whatever the ErrorDescription slot holds.
    driver.value.setIntParam(ParamType.ErrorCode, error)
    driver.value.executeCommand(CommandType.GET_ERROR_DESCRIPTION)
    var description = driver.value.getStringParam(ParamType.ErrorDescription)
    return description
}

// Получение списка обслуженных команд

fun getResultsList(driver: MutableState<MertechPrintScalesDriver>) : String{
    // The command's result code is dropped; the caller gets only the CommandResults string read
    // right after it.
    driver.value.executeCommand (CommandType.GET_RESULT_LIST)
    var description = driver.value.getStringParam(ParamType.CommandResults)
    return description;
}

//Добавление в список устойств нового сервера терминалов

fun addIPAddressToList(driver: MutableState<MertechPrintScalesDriver>, address: String = "", port: String = "", password: String = "") : Int{
    // The default arguments are empty strings and they are still written, so a call with no
    // address sends empty Ip, Port and AdminPassword values before ADD_IP_TO_LIST runs.
    driver.value.setStringParam(ParamType.Ip,address)
    driver.value.setStringParam(ParamType.Port,port)
    driver.value.setStringParam(ParamType.AdminPassword,password)
    return driver.value.executeCommand(CommandType.ADD_IP_TO_LIST)
}

//Подключение устройств, которые находятся в списке

fun connect(driver: MutableState<MertechPrintScalesDriver>) : Int {
    // No parameters are set here; the command takes its targets from the entries added earlier
    // through ADD_IP_TO_LIST.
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
    // Each component is narrowed with toByte, which keeps only the low 8 bits: 13 goes as 13,
    // while 300 would go as 44 (300 − 256). The bytes are in hour, minute, second order, which
    // matches the indexes getTime reads back.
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
    // On a nonzero code the TimeData carries only that code, with its time fields left at their
    // defaults; the Time array is read only on success.
    var resultCode = driver.value.executeCommand(CommandType.EXT_GET_TIME)
    if (resultCode != 0) return TimeData(resultCode = resultCode) else {
        val timeBytesArray = driver.value.getBytesArrayParam(ParamType.Time)
        // Indexes 0, 1 and 2 are taken as hour, minute and second. Byte.toInt sign-extends, so a
        // raw byte above 127 would come back negative, and an array shorter than three bytes makes
        // the indexing throw.
        return TimeData(timeBytesArray[0].toInt(), timeBytesArray[1].toInt(), timeBytesArray[2].toInt(), resultCode)
    }
}

//Ручная установка даты

fun setDate(driver: MutableState<MertechPrintScalesDriver>, day: Int, month: Int, year: Int): Int {
    // The same one-byte narrowing as in setTime applies, so the year must fit in a byte: a
    // two-digit year such as 24 survives, while 2024 becomes 232, which toInt on the signed byte
    // later reads as −24. The bytes go out in day, month, year order.
    driver.value.setBytesArrayParam(ParamType.Date,
        byteArrayOf(day.toByte(), month.toByte(), year.toByte()))
    return  driver.value.executeCommand(CommandType.SET_DATE)
}

//Считывание установленной в весах даты

fun getDate(driver: MutableState<MertechPrintScalesDriver>) : DateData {
    // Unlike getTime, the success branch comes first here; on failure control falls through to a
    // DateData that carries only the code.
    var resultCode = driver.value.executeCommand(CommandType.EXT_GET_DATE)
    if (resultCode == 0) {
        val dateBytesArray = driver.value.getBytesArrayParam(ParamType.Date)
        // The bytes are passed to DateData positionally in the order 2, 1, 0. With the day, month,
        // year layout that setDate writes, the first argument therefore receives the year byte and
        // the third receives the day byte.
        return DateData(dateBytesArray[2].toInt(), dateBytesArray[1].toInt(), dateBytesArray[0].toInt(), resultCode)
    }
    return DateData(resultCode = resultCode)
}

//Установка в весах варианта даты

fun setDateFormat(driver: MutableState<MertechPrintScalesDriver>, type: Int): Int {
    // The format value is sent as given, with no range check here, so any rejection comes back as
    // the command's result code.
    driver.value.setIntParam(ParamType.DateFormat, type)
    return driver.value.executeCommand(CommandType.SET_DATE_FORMAT)
}

//Установка в весах формата даты и времени
// Разделитель даты передаётся вызывающим, но параметра для него у драйвера нет, поэтому он не отправляется.
fun setDateTimeFormat(driver: MutableState<MertechPrintScalesDriver>, dateFormat: Int, timeFormat: Int, dateSeparator: Char): Int {
    // Both format values are written before the single EXT_SET_DTFORMAT command runs. The
    // DateFormat slot is the same key that setDateFormat writes and that queryStateScale reads.
    driver.value.setIntParam(ParamType.DateFormat, dateFormat)
    driver.value.setIntParam(ParamType.TimeFormat, timeFormat)
    return driver.value.executeCommand(CommandType.EXT_SET_DTFORMAT)
}

//Изменение пороля админа терминала

fun editAdminPassword(driver: MutableState<MertechPrintScalesDriver>, newPassword: String): Int {
    // Only the new password is written; this command is not sent with any current password.
    driver.value.setStringParam(ParamType.NewPassword, newPassword)
    return driver.value.executeCommand(CommandType.EDIT_ADMIN_PASSWORD)
}

//Считывание текущих параметров этикетки

fun getParamsLabel(driver: MutableState<MertechPrintScalesDriver>, labelFormat: Int): LabelParams {
    // The format selects which label layout the reply describes, so it must be written before the
    // command. All fields are read after the command whatever resultCode is, so on failure the
    // LabelParams holds whatever the driver's slots contain, and callers check resultCode first.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    var resultCode = driver.value.executeCommand(CommandType.GET_PARAMS_LABEL)
    // Each field is read with getIntParam, which returns a nullable Int, so LabelParams receives
    // nullable values. Each ParamType maps to the property of the same name, and setParamsLabel
    // sends them back with the same pairing, so a LabelParams read here can be edited and written
    // back.
    return LabelParams(labelLength = driver.value.getIntParam(ParamType.LabelLength), goodsNameXPos = driver.value.getIntParam(ParamType.GoodsNameXPos), goodsNameYPos = driver.value.getIntParam(ParamType.GoodsNameYPos), shopNameXPos = driver.value.getIntParam(ParamType.ShopNameXPos), shopNameYPos = driver.value.getIntParam(ParamType.ShopNameYPos), dateXPos = driver.value.getIntParam(ParamType.DateXPos), dateYPos = driver.value.getIntParam(ParamType.DateYPos), timeXPos = driver.value.getIntParam(ParamType.TimeXPos), timeYPos = driver.value.getIntParam(ParamType.TimeYPos), shelfLifeXPos = driver.value.getIntParam(ParamType.ShelfLifeXPos), shelfLifeYPos = driver.value.getIntParam(ParamType.ShelfLifeYPos), weightXPos = driver.value.getIntParam(ParamType.WeightXPos), weightYPos = driver.value.getIntParam(ParamType.WeightYPos), tareXPos = driver.value.getIntParam(ParamType.TareXPos), tareYPos = driver.value.getIntParam(ParamType.TareYPos), priceXPos = driver.value.getIntParam(ParamType.PriceXPos), priceYPos = driver.value.getIntParam(ParamType.PriceYPos), labelNumberXPos = driver.value.getIntParam(ParamType.LabelNumberXPos), labelNumberYPos = driver.value.getIntParam(ParamType.LabelNumberYPos), scalesNumberXPos = driver.value.getIntParam(ParamType.ScalesNumberXPos), scalesNumberYPos = driver.value.getIntParam(ParamType.ScalesNumberYPos), groupCodeXPos = driver.value.getIntParam(ParamType.GroupCodeXPos), groupCodeYPos = driver.value.getIntParam(ParamType.GroupCodeYPos), messageXPos = driver.value.getIntParam(ParamType.MessageXPos), messageYPos = driver.value.getIntParam(ParamType.MessageYPos), costXPos = driver.value.getIntParam(ParamType.CostXPos), costYPos = driver.value.getIntParam(ParamType.CostYPos), bCXPos = driver.value.getIntParam(ParamType.BCXPos), bCYPos = driver.value.getIntParam(ParamType.BCYPos), bCHeight = driver.value.getIntParam(ParamType.BCHeight), inscrPackageXPos = driver.value.getIntParam(ParamType.InscrPackageXPos), inscrPackageYPos = driver.value.getIntParam(ParamType.InscrPackageYPos), inscrShelfLifeXPos = driver.value.getIntParam(ParamType.InscrShelfLifeXPos), inscrShelfLifeYPos = driver.value.getIntParam(ParamType.InscrShelfLifeYPos), inscrWeightXPos = driver.value.getIntParam(ParamType.InscrWeightXPos), inscrWeightYPos = driver.value.getIntParam(ParamType.InscrWeightYPos), inscrPriceXPos = driver.value.getIntParam(ParamType.InscrPriceXPos), inscrPriceYPos = driver.value.getIntParam(ParamType.InscrPriceYPos), inscrCostXPos = driver.value.getIntParam(ParamType.InscrCostXPos), inscrCostYPos = driver.value.getIntParam(ParamType.InscrCostYPos), picture1XPos = driver.value.getIntParam(ParamType.Picture1XPos), picture1YPos = driver.value.getIntParam(ParamType.Picture1YPos), picture2XPos = driver.value.getIntParam(ParamType.Picture2XPos), picture2YPos = driver.value.getIntParam(ParamType.Picture2YPos), rectUpPos = driver.value.getIntParam(ParamType.RectUpPos), rectLeftPos = driver.value.getIntParam(ParamType.RectLeftPos), rectBottomPos = driver.value.getIntParam(ParamType.RectBottomPos), rectRightPos = driver.value.getIntParam(ParamType.RectRightPos), pLUNumberXPos = driver.value.getIntParam(ParamType.PLUNumberXPos), pLUNumberYPos = driver.value.getIntParam(ParamType.PLUNumberYPos), itemCodeXPos = driver.value.getIntParam(ParamType.ItemCodeXPos), itemCodeYPos = driver.value.getIntParam(ParamType.ItemCodeYPos), sumCountXPos = driver.value.getIntParam(ParamType.SumCountXPos), sumCountYPos = driver.value.getIntParam(ParamType.SumCountYPos),
        resultCode = resultCode)
}

// Pushes the label layout parameters from a LabelParams object to the scales
// driver and then runs the set-label command.
fun setParamsLabel(driver: MutableState<MertechPrintScalesDriver>, labelFormat: Int, params: LabelParams): Int {
    // The label format goes first so that the parameters below apply to that format when
    // SET_PARAMS_LABEL runs.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)

    // Each block sends a field only when it is non-null. A LabelParams with only labelLength set
    // therefore writes LabelFormat and LabelLength and nothing else before the command, and fields
    // left null are not written by this call.
    params.labelLength?.let {
        driver.value.setIntParam(ParamType.LabelLength, it)
    }
    params.goodsNameXPos?.let {
        driver.value.setIntParam(ParamType.GoodsNameXPos, it)
    }
    params.goodsNameYPos?.let {
        driver.value.setIntParam(ParamType.GoodsNameYPos, it)
    }
    params.shopNameXPos?.let {
        driver.value.setIntParam(ParamType.ShopNameXPos, it)
    }
    params.shopNameYPos?.let {
        driver.value.setIntParam(ParamType.ShopNameYPos, it)
    }
    params.dateXPos?.let {
        driver.value.setIntParam(ParamType.DateXPos, it)
    }
    params.dateYPos?.let {
        driver.value.setIntParam(ParamType.DateYPos, it)
    }
    params.timeXPos?.let {
        driver.value.setIntParam(ParamType.TimeXPos, it)
    }
    params.timeYPos?.let {
        driver.value.setIntParam(ParamType.TimeYPos, it)
    }
    params.shelfLifeXPos?.let {
        driver.value.setIntParam(ParamType.ShelfLifeXPos, it)
    }
    params.shelfLifeYPos?.let {
        driver.value.setIntParam(ParamType.ShelfLifeYPos, it)
    }
    params.weightXPos?.let {
        driver.value.setIntParam(ParamType.WeightXPos, it)
    }
    params.weightYPos?.let {
        driver.value.setIntParam(ParamType.WeightYPos, it)
    }
    params.tareXPos?.let {
        driver.value.setIntParam(ParamType.TareXPos, it)
    }
    params.tareYPos?.let {
        driver.value.setIntParam(ParamType.TareYPos, it)
    }
    params.priceXPos?.let {
        driver.value.setIntParam(ParamType.PriceXPos, it)
    }
    params.priceYPos?.let {
        driver.value.setIntParam(ParamType.PriceYPos, it)
    }
    params.labelNumberXPos?.let {
        driver.value.setIntParam(ParamType.LabelNumberXPos, it)
    }
    params.labelNumberYPos?.let {
        driver.value.setIntParam(ParamType.LabelNumberYPos, it)
    }
    params.scalesNumberXPos?.let {
        driver.value.setIntParam(ParamType.ScalesNumberXPos, it)
    }
    params.scalesNumberYPos?.let {
        driver.value.setIntParam(ParamType.ScalesNumberYPos, it)
    }
    params.groupCodeXPos?.let {
        driver.value.setIntParam(ParamType.GroupCodeXPos, it)
    }
    params.groupCodeYPos?.let {
        driver.value.setIntParam(ParamType.GroupCodeYPos, it)
    }
    params.messageXPos?.let {
        driver.value.setIntParam(ParamType.MessageXPos, it)
    }
    params.messageYPos?.let {
        driver.value.setIntParam(ParamType.MessageYPos, it)
    }
    params.costXPos?.let {
        driver.value.setIntParam(ParamType.CostXPos, it)
    }
    params.costYPos?.let {
        driver.value.setIntParam(ParamType.CostYPos, it)
    }
    params.bCXPos?.let {
        driver.value.setIntParam(ParamType.BCXPos, it)
    }
    params.bCYPos?.let {
        driver.value.setIntParam(ParamType.BCYPos, it)
    }
    params.bCHeight?.let {
        driver.value.setIntParam(ParamType.BCHeight, it)
    }
    params.inscrPackageXPos?.let {
        driver.value.setIntParam(ParamType.InscrPackageXPos, it)
    }
    params.inscrPackageYPos?.let {
        driver.value.setIntParam(ParamType.InscrPackageYPos, it)
    }
    params.inscrShelfLifeXPos?.let {
        driver.value.setIntParam(ParamType.InscrShelfLifeXPos, it)
    }
    params.inscrShelfLifeYPos?.let {
        driver.value.setIntParam(ParamType.InscrShelfLifeYPos, it)
    }
    params.inscrWeightXPos?.let {
        driver.value.setIntParam(ParamType.InscrWeightXPos, it)
    }
    params.inscrWeightYPos?.let {
        driver.value.setIntParam(ParamType.InscrWeightYPos, it)
    }
    params.inscrPriceXPos?.let {
        driver.value.setIntParam(ParamType.InscrPriceXPos, it)
    }
    params.inscrPriceYPos?.let {
        driver.value.setIntParam(ParamType.InscrPriceYPos, it)
    }
    params.inscrCostXPos?.let {
        driver.value.setIntParam(ParamType.InscrCostXPos, it)
    }
    params.inscrCostYPos?.let {
        driver.value.setIntParam(ParamType.InscrCostYPos, it)
    }
    params.picture1XPos?.let {
        driver.value.setIntParam(ParamType.Picture1XPos, it)
    }
    params.picture1YPos?.let {
        driver.value.setIntParam(ParamType.Picture1YPos, it)
    }
    params.picture2XPos?.let {
        driver.value.setIntParam(ParamType.Picture2XPos, it)
    }
    params.picture2YPos?.let {
        driver.value.setIntParam(ParamType.Picture2YPos, it)
    }
    params.rectUpPos?.let {
        driver.value.setIntParam(ParamType.RectUpPos, it)
    }
    params.rectLeftPos?.let {
        driver.value.setIntParam(ParamType.RectLeftPos, it)
    }
    params.rectBottomPos?.let {
        driver.value.setIntParam(ParamType.RectBottomPos, it)
    }
    params.rectRightPos?.let {
        driver.value.setIntParam(ParamType.RectRightPos, it)
    }
    params.pLUNumberXPos?.let {
        driver.value.setIntParam(ParamType.PLUNumberXPos, it)
    }
    params.pLUNumberYPos?.let {
        driver.value.setIntParam(ParamType.PLUNumberYPos, it)
    }
    params.itemCodeXPos?.let {
        driver.value.setIntParam(ParamType.ItemCodeXPos, it)
    }
    params.itemCodeYPos?.let {
        driver.value.setIntParam(ParamType.ItemCodeYPos, it)
    }
    params.sumCountXPos?.let {
        driver.value.setIntParam(ParamType.SumCountXPos, it)
    }
    params.sumCountYPos?.let {
        driver.value.setIntParam(ParamType.SumCountYPos, it)
    }

    // The single command runs only after every non-null field has been written, and its code is
    // returned unchanged.
    val commandResult = driver.value.executeCommand(CommandType.SET_PARAMS_LABEL)
    return commandResult
}

// The functions here read and write label layout parameters and image data on the
// scales driver held in a Compose state, and query the size of a stored image.
fun getParamsLabelEx(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int
): LabelParamsEx {
    // These extra label positions use their own command pair, GET_ADDING_PARAMS_LABEL and
    // SET_ADDING_PARAMS_LABEL, but the same LabelFormat selector as getParamsLabel, and that
    // selector must be written first.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // The command's code is kept as error and passed last to LabelParamsEx; the reads below run
    // even when it is nonzero.
    val error = driver.value.executeCommand(CommandType.GET_ADDING_PARAMS_LABEL)

    val picture3XPos = driver.value.getIntParam(ParamType.Picture3XPos)
    val picture3YPos = driver.value.getIntParam(ParamType.Picture3YPos)
    val picture4XPos = driver.value.getIntParam(ParamType.Picture4XPos)
    val picture4YPos = driver.value.getIntParam(ParamType.Picture4YPos)
    val expiryDateXPos = driver.value.getIntParam(ParamType.ExpiryDateXPos)
    val expiryDateYPos = driver.value.getIntParam(ParamType.ExpiryDateYPos)
    val manufacturedDataXPos = driver.value.getIntParam(ParamType.ManufacturedDataXPos)
    val manufacturedDataYPos = driver.value.getIntParam(ParamType.ManufacturedDataYPos)

    val bruttoXPos = driver.value.getIntParam(ParamType.BruttoXPos)
    val bruttoYPos = driver.value.getIntParam(ParamType.BruttoYPos)
    val nettoXPos = driver.value.getIntParam(ParamType.NettoXPos)
    val nettoYPos = driver.value.getIntParam(ParamType.NettoYPos)

    val currEquivXPos = driver.value.getIntParam(ParamType.CurrEquivXPos)
    val currEquivYPos = driver.value.getIntParam(ParamType.CurrEquivYPos)
    val inscrExpiryXPos = driver.value.getIntParam(ParamType.InscrExpiryXPos)
    val inscrExpiryYPos = driver.value.getIntParam(ParamType.InscrExpiryYPos)
    val inscrManufacturedXPos = driver.value.getIntParam(ParamType.InscrManufacturedXPos)
    val inscrManufacturedYPos = driver.value.getIntParam(ParamType.InscrManufacturedYPos)
    val inscrBruttoXPos = driver.value.getIntParam(ParamType.InscrBruttoXPos)
    val inscrBruttoYPos = driver.value.getIntParam(ParamType.InscrBruttoYPos)

    val staticText1XPos = driver.value.getIntParam(ParamType.StaticText1XPos)
    val staticText1YPos = driver.value.getIntParam(ParamType.StaticText1YPos)

    val staticText2XPos = driver.value.getIntParam(ParamType.StaticText2XPos)
    val staticText2YPos = driver.value.getIntParam(ParamType.StaticText2YPos)

    val staticText3XPos = driver.value.getIntParam(ParamType.StaticText3XPos)
    val staticText3YPos = driver.value.getIntParam(ParamType.StaticText3YPos)

    val staticText4XPos = driver.value.getIntParam(ParamType.StaticText4XPos)
    val staticText4YPos = driver.value.getIntParam(ParamType.StaticText4YPos)

    val staticText5XPos = driver.value.getIntParam(ParamType.StaticText5XPos)
    val staticText5YPos = driver.value.getIntParam(ParamType.StaticText5YPos)

    val bcTestLine = driver.value.getIntParam(ParamType.BCTestLine)

    val inscrLabelNumberXPos = driver.value.getIntParam(ParamType.InscrLabelNumberXPos)
    val inscrLabelNumberYPos = driver.value.getIntParam(ParamType.InscrLabelNumberYPos)

    val inscrScalesNumberXPos = driver.value.getIntParam(ParamType.InscrScalesNumberXPos)
    val inscrScalesNumberYPos = driver.value.getIntParam(ParamType.InscrScalesNumberYPos)

    // The arguments are positional, so their order must match the LabelParamsEx constructor
    // exactly; adding or moving a constructor parameter needs the same change here, or values land
    // in the wrong fields.
    return LabelParamsEx(
        picture3XPos,
        picture3YPos,
        picture4XPos,
        picture4YPos,
        expiryDateXPos,
        expiryDateYPos,
        manufacturedDataXPos,
        manufacturedDataYPos,
        bruttoXPos,
        bruttoYPos,
        nettoXPos,
        nettoYPos,
        currEquivXPos,
        currEquivYPos,
        inscrExpiryXPos,
        inscrExpiryYPos,
        inscrManufacturedXPos,
        inscrManufacturedYPos,
        inscrBruttoXPos,
        inscrBruttoYPos,
        staticText1XPos,
        staticText1YPos,
        staticText2XPos,
        staticText2YPos,
        staticText3XPos,
        staticText3YPos,
        staticText4XPos,
        staticText4YPos,
        staticText5XPos,
        staticText5YPos,
        bcTestLine,
        inscrLabelNumberXPos,
        inscrLabelNumberYPos,
        inscrScalesNumberXPos,
        inscrScalesNumberYPos,
        error
    )
}


fun setParamsLabelEx(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int,
    params: LabelParamsEx
): Int {
    // The same null-skipping rule as in setParamsLabel applies: after the label format selector,
    // only the non-null fields of LabelParamsEx are written.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)

    params.picture3XPos?.let { driver.value.setIntParam(ParamType.Picture3XPos, it) }
    params.picture3YPos?.let { driver.value.setIntParam(ParamType.Picture3YPos, it) }
    params.picture4XPos?.let { driver.value.setIntParam(ParamType.Picture4XPos, it) }
    params.picture4YPos?.let { driver.value.setIntParam(ParamType.Picture4YPos, it) }
    params.expiryDateXPos?.let { driver.value.setIntParam(ParamType.ExpiryDateXPos, it) }
    params.expiryDateYPos?.let { driver.value.setIntParam(ParamType.ExpiryDateYPos, it) }
    params.manufacturedDataXPos?.let { driver.value.setIntParam(ParamType.ManufacturedDataXPos, it) }
    params.manufacturedDataYPos?.let { driver.value.setIntParam(ParamType.ManufacturedDataYPos, it) }
    params.bruttoXPos?.let { driver.value.setIntParam(ParamType.BruttoXPos, it) }
    params.bruttoYPos?.let { driver.value.setIntParam(ParamType.BruttoYPos, it) }
    params.nettoXPos?.let { driver.value.setIntParam(ParamType.NettoXPos, it) }
    params.nettoYPos?.let { driver.value.setIntParam(ParamType.NettoYPos, it) }
    params.currEquivXPos?.let { driver.value.setIntParam(ParamType.CurrEquivXPos, it) }
    params.currEquivYPos?.let { driver.value.setIntParam(ParamType.CurrEquivYPos, it) }
    params.inscrExpiryXPos?.let { driver.value.setIntParam(ParamType.InscrExpiryXPos, it) }
    params.inscrExpiryYPos?.let { driver.value.setIntParam(ParamType.InscrExpiryYPos, it) }
    params.inscrManufacturedXPos?.let { driver.value.setIntParam(ParamType.InscrManufacturedXPos, it) }
    params.inscrManufacturedYPos?.let { driver.value.setIntParam(ParamType.InscrManufacturedYPos, it) }
    params.inscrBruttoXPos?.let { driver.value.setIntParam(ParamType.InscrBruttoXPos, it) }
    params.inscrBruttoYPos?.let { driver.value.setIntParam(ParamType.InscrBruttoYPos, it) }

    params.staticText1XPos?.let { driver.value.setIntParam(ParamType.StaticText1XPos, it) }
    params.staticText1YPos?.let { driver.value.setIntParam(ParamType.StaticText1YPos, it) }

    params.staticText2XPos?.let { driver.value.setIntParam(ParamType.StaticText2XPos, it) }
    params.staticText2YPos?.let { driver.value.setIntParam(ParamType.StaticText2YPos, it) }

    params.staticText3XPos?.let { driver.value.setIntParam(ParamType.StaticText3XPos, it) }
    params.staticText3YPos?.let { driver.value.setIntParam(ParamType.StaticText3YPos, it) }

    params.staticText4XPos?.let { driver.value.setIntParam(ParamType.StaticText4XPos, it) }
    params.staticText4YPos?.let { driver.value.setIntParam(ParamType.StaticText4YPos, it) }

    params.staticText5XPos?.let { driver.value.setIntParam(ParamType.StaticText5XPos, it) }
    params.staticText5YPos?.let { driver.value.setIntParam(ParamType.StaticText5YPos, it) }

    params.bCTestLine?.let { driver.value.setIntParam(ParamType.BCTestLine, it) }

    params.inscrLabelNumberXPos?.let { driver.value.setIntParam(ParamType.InscrLabelNumberXPos, it) }
    params.inscrLabelNumberYPos?.let { driver.value.setIntParam(ParamType.InscrLabelNumberYPos, it) }

    params.inscrScalesNumberXPos?.let { driver.value.setIntParam(ParamType.InscrScalesNumberXPos, it) }
    params.inscrScalesNumberYPos?.let { driver.value.setIntParam(ParamType.InscrScalesNumberYPos, it) }

    val error = driver.value.executeCommand(CommandType.SET_ADDING_PARAMS_LABEL)
    return error
}

fun loadImage(
    driver: MutableState<MertechPrintScalesDriver>,
    params: ImageData
): Int {
    // All four picture parameters are written before LOAD_IMAGE runs. lineData goes as the raw
    // byte array taken from ImageData, and PictureNumber is the same key that getImageSize uses to
    // query a picture.
    driver.value.setBytesArrayParam(ParamType.LineData, params.lineData)
    driver.value.setIntParam(ParamType.PictureWidth, params.pictureWidth)
    driver.value.setIntParam(ParamType.PictureHeight, params.pictureHeight)
    driver.value.setIntParam(ParamType.PictureNumber, params.pictureNumber)
    val error = driver.value.executeCommand(CommandType.LOAD_IMAGE)
    return error
}

/**
 * error is an out-parameter that receives the command's code. The default argument is a fresh
 * state that no caller can see, so callers that need the code must pass their own.
 */
fun getImageSize(
    driver: MutableState<MertechPrintScalesDriver>,
    imageNumber: Int,
    error: MutableState<Int> = mutableStateOf(0)
): Size {
    driver.value.setIntParam(ParamType.PictureNumber, imageNumber)
    error.value = driver.value.executeCommand(CommandType.GET_PICTURE_SIZE)
    return if (error.value == 0) {
        // The elvis operator turns a null width or height into 0, so a successful reply with a
        // missing value yields a 0 dimension rather than throwing.
        val widthPx = driver.value.getIntParam(ParamType.PictureWidth) ?: 0
        val heightPx = driver.value.getIntParam(ParamType.PictureHeight) ?: 0

        Size(
            width = widthPx.toFloat(),
            height = heightPx.toFloat()
        )
    } else {
        // On any nonzero code the result is a fixed 7 by 7 size rather than the stored picture's
        // size, so only error tells a picture that really measures 7 by 7 apart from a failed
        // query.
        Size(
            width = 7f,
            height = 7f
        )
    }
}

// These functions read and write the font and alignment label parameters
// on the printer driver held in a mutable state.

fun getFontsItems(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int,
): LabelParamsIntValue {
    // Fonts and alignments share LabelParamsIntValue. Here each property holds the font code of
    // the label item with the same name, while getAlignItems fills the same properties with
    // alignment codes.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // The code goes into errorCode, and every read below runs whatever it is.
    val commandResult = driver.value.executeCommand(CommandType.GET_FONTS_ITEMS_LABEL)
    val fontGoodsName = driver.value.getIntParam(ParamType.FontGoodsName)
    val fontShopName = driver.value.getIntParam(ParamType.FontShopName)
    val fontDate = driver.value.getIntParam(ParamType.FontDate)
    val fontTime = driver.value.getIntParam(ParamType.FontTime)
    val fontShelfLife = driver.value.getIntParam(ParamType.FontShelfLife)
    val fontWeight = driver.value.getIntParam(ParamType.FontWeight)
    val fontTare = driver.value.getIntParam(ParamType.FontTare)
    val fontPrice = driver.value.getIntParam(ParamType.FontPrice)
    val fontLabelNumber = driver.value.getIntParam(ParamType.FontLabelNumber)
    val fontScalesNumber = driver.value.getIntParam(ParamType.FontScalesNumber)
    val fontGroupCode = driver.value.getIntParam(ParamType.FontGroupCode)
    val fontMessage = driver.value.getIntParam(ParamType.FontMessage)
    val fontCost = driver.value.getIntParam(ParamType.FontCost)
    val fontInscrPackage = driver.value.getIntParam(ParamType.FontInscrPackage)
    val fontInscrShelfLife = driver.value.getIntParam(ParamType.FontInscrShelfLife)
    val fontInscrWeight = driver.value.getIntParam(ParamType.FontInscrWeight)
    val fontInscrPrice = driver.value.getIntParam(ParamType.FontInscrPrice)
    val fontInscrCost = driver.value.getIntParam(ParamType.FontInscrCost)
    val fontPLUNumber = driver.value.getIntParam(ParamType.FontPLUNumber)
    val fontItemCode = driver.value.getIntParam(ParamType.FontItemCode)
    val fontSumCount = driver.value.getIntParam(ParamType.FontSumCount)
    val fontExpiryDate = driver.value.getIntParam(ParamType.FontExpiryDate)
    val fontManufacturedDate = driver.value.getIntParam(ParamType.FontManufacturedDate)
    val fontBrutto = driver.value.getIntParam(ParamType.FontBrutto)
    val fontNetto = driver.value.getIntParam(ParamType.FontNetto)
    val fontCurrEquiv = driver.value.getIntParam(ParamType.FontCurrEquiv)
    val fontInscrExpiry = driver.value.getIntParam(ParamType.FontInscrExpiry)
    val fontInscrManufactured = driver.value.getIntParam(ParamType.FontInscrManufactured)
    val fontInscrBrutto = driver.value.getIntParam(ParamType.FontInscrBrutto)
    val fontStaticText1 = driver.value.getIntParam(ParamType.FontStaticText1)
    val fontStaticText2 = driver.value.getIntParam(ParamType.FontStaticText2)
    val fontStaticText3 = driver.value.getIntParam(ParamType.FontStaticText3)
    val fontStaticText4 = driver.value.getIntParam(ParamType.FontStaticText4)
    val fontStaticText5 = driver.value.getIntParam(ParamType.FontStaticText5)
    val fontInscrLabelNumber = driver.value.getIntParam(ParamType.FontInscrLabelNumber)
    val fontInscrScalesNumber = driver.value.getIntParam(ParamType.FontInscrScalesNumber)
    val result = LabelParamsIntValue(
        goodsName = fontGoodsName,
        shopName = fontShopName,
        date = fontDate,
        time = fontTime,
        shelfLife = fontShelfLife,
        weight = fontWeight,
        tare = fontTare,
        price = fontPrice,
        labelNumber = fontLabelNumber,
        scalesNumber = fontScalesNumber,
        groupCode = fontGroupCode,
        message = fontMessage,
        cost = fontCost,
        inscrPackage = fontInscrPackage,
        inscrShelfLife = fontInscrShelfLife,
        inscrWeight = fontInscrWeight,
        inscrPrice = fontInscrPrice,
        inscrCost = fontInscrCost,
        PLUNumber = fontPLUNumber,
        itemCode = fontItemCode,
        sumCount = fontSumCount,
        expiryDate = fontExpiryDate,
        manufacturedDate = fontManufacturedDate,
        brutto = fontBrutto,
        netto = fontNetto,
        currEquiv = fontCurrEquiv,
        inscrExpiry = fontInscrExpiry,
        inscrManufactured = fontInscrManufactured,
        inscrBrutto = fontInscrBrutto,
        staticText1 = fontStaticText1,
        staticText2 = fontStaticText2,
        staticText3 = fontStaticText3,
        staticText4 = fontStaticText4,
        staticText5 = fontStaticText5,
        inscrLabelNumber = fontInscrLabelNumber,
        inscrScalesNumber = fontInscrScalesNumber,
        errorCode = commandResult,
    )
    return result
}

fun setFontsItems(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int,
    params: LabelParamsIntValue,
): Int {
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // Null properties are skipped, so a LabelParamsIntValue with only price set changes just
    // FontPrice for the chosen label format.
    params.goodsName?.let { driver.value.setIntParam(ParamType.FontGoodsName, it) }
    params.shopName?.let { driver.value.setIntParam(ParamType.FontShopName, it) }
    params.date?.let { driver.value.setIntParam(ParamType.FontDate, it) }
    params.time?.let { driver.value.setIntParam(ParamType.FontTime, it) }
    params.shelfLife?.let { driver.value.setIntParam(ParamType.FontShelfLife, it) }
    params.weight?.let { driver.value.setIntParam(ParamType.FontWeight, it) }
    params.tare?.let { driver.value.setIntParam(ParamType.FontTare, it) }
    params.price?.let { driver.value.setIntParam(ParamType.FontPrice, it) }
    params.labelNumber?.let { driver.value.setIntParam(ParamType.FontLabelNumber, it) }
    params.scalesNumber?.let { driver.value.setIntParam(ParamType.FontScalesNumber, it) }
    params.groupCode?.let { driver.value.setIntParam(ParamType.FontGroupCode, it) }
    params.message?.let { driver.value.setIntParam(ParamType.FontMessage, it) }
    params.cost?.let { driver.value.setIntParam(ParamType.FontCost, it) }
    params.inscrPackage?.let { driver.value.setIntParam(ParamType.FontInscrPackage, it) }
    params.inscrShelfLife?.let { driver.value.setIntParam(ParamType.FontInscrShelfLife, it) }
    params.inscrWeight?.let { driver.value.setIntParam(ParamType.FontInscrWeight, it) }
    params.inscrPrice?.let { driver.value.setIntParam(ParamType.FontInscrPrice, it) }
    params.inscrCost?.let { driver.value.setIntParam(ParamType.FontInscrCost, it) }
    params.PLUNumber?.let { driver.value.setIntParam(ParamType.FontPLUNumber, it) }
    params.itemCode?.let { driver.value.setIntParam(ParamType.FontItemCode, it) }
    params.sumCount?.let { driver.value.setIntParam(ParamType.FontSumCount, it) }
    params.expiryDate?.let { driver.value.setIntParam(ParamType.FontExpiryDate, it) }
    params.manufacturedDate?.let { driver.value.setIntParam(ParamType.FontManufacturedDate, it) }
    params.brutto?.let { driver.value.setIntParam(ParamType.FontBrutto, it) }
    params.netto?.let { driver.value.setIntParam(ParamType.FontNetto, it) }
    params.currEquiv?.let { driver.value.setIntParam(ParamType.FontCurrEquiv, it) }
    params.inscrExpiry?.let { driver.value.setIntParam(ParamType.FontInscrExpiry, it) }
    params.inscrManufactured?.let { driver.value.setIntParam(ParamType.FontInscrManufactured, it) }
    params.inscrBrutto?.let { driver.value.setIntParam(ParamType.FontInscrBrutto, it) }
    params.staticText1?.let { driver.value.setIntParam(ParamType.FontStaticText1, it) }
    params.staticText2?.let { driver.value.setIntParam(ParamType.FontStaticText2, it) }
    params.staticText3?.let { driver.value.setIntParam(ParamType.FontStaticText3, it) }
    params.staticText4?.let { driver.value.setIntParam(ParamType.FontStaticText4, it) }
    params.staticText5?.let { driver.value.setIntParam(ParamType.FontStaticText5, it) }
    params.inscrLabelNumber?.let { driver.value.setIntParam(ParamType.FontInscrLabelNumber, it) }
    params.inscrScalesNumber?.let { driver.value.setIntParam(ParamType.FontInscrScalesNumber, it) }
    val commandResult = driver.value.executeCommand(CommandType.SET_FONTS_ITEMS_LABEL)
    return commandResult
}

fun getAlignItems(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int,
): LabelParamsIntValue {
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // This follows the same shape as getFontsItems, with Align parameters in place of Font ones; a
    // result read here can be edited and passed to setAlignItems, which uses the same
    // property-to-parameter pairing.
    val commandResult = driver.value.executeCommand(CommandType.EXT_GET_ALIGN_PARAMS_LABEL)
    val alignGoodsName = driver.value.getIntParam(ParamType.AlignGoodsName)
    val alignShopName = driver.value.getIntParam(ParamType.AlignShopName)
    val alignDate = driver.value.getIntParam(ParamType.AlignDate)
    val alignTime = driver.value.getIntParam(ParamType.AlignTime)
    val alignShelfLife = driver.value.getIntParam(ParamType.AlignShelfLife)
    val alignWeight = driver.value.getIntParam(ParamType.AlignWeight)
    val alignTare = driver.value.getIntParam(ParamType.AlignTare)
    val alignPrice = driver.value.getIntParam(ParamType.AlignPrice)
    val alignLabelNumber = driver.value.getIntParam(ParamType.AlignLabelNumber)
    val alignScalesNumber = driver.value.getIntParam(ParamType.AlignScalesNumber)
    val alignGroupCode = driver.value.getIntParam(ParamType.AlignGroupCode)
    val alignMessage = driver.value.getIntParam(ParamType.AlignMessage)
    val alignCost = driver.value.getIntParam(ParamType.AlignCost)
    val alignInscrPackage = driver.value.getIntParam(ParamType.AlignInscrPackage)
    val alignInscrShelfLife = driver.value.getIntParam(ParamType.AlignInscrShelfLife)
    val alignInscrWeight = driver.value.getIntParam(ParamType.AlignInscrWeight)
    val alignInscrPrice = driver.value.getIntParam(ParamType.AlignInscrPrice)
    val alignInscrCost = driver.value.getIntParam(ParamType.AlignInscrCost)
    val alignPLUNumber = driver.value.getIntParam(ParamType.AlignPLUNumber)
    val alignItemCode = driver.value.getIntParam(ParamType.AlignItemCode)
    val alignSumCount = driver.value.getIntParam(ParamType.AlignSumCount)
    val alignExpiryDate = driver.value.getIntParam(ParamType.AlignExpiryDate)
    val alignManufacturedDate = driver.value.getIntParam(ParamType.AlignManufacturedDate)
    val alignBrutto = driver.value.getIntParam(ParamType.AlignBrutto)
    val alignNetto = driver.value.getIntParam(ParamType.AlignNetto)
    val alignCurrEquiv = driver.value.getIntParam(ParamType.AlignCurrEquiv)
    val alignInscrExpiry = driver.value.getIntParam(ParamType.AlignInscrExpiry)
    val alignInscrManufactured = driver.value.getIntParam(ParamType.AlignInscrManufactured)
    val alignInscrBrutto = driver.value.getIntParam(ParamType.AlignInscrBrutto)
    val alignStaticText1 = driver.value.getIntParam(ParamType.AlignStaticText1)
    val alignStaticText2 = driver.value.getIntParam(ParamType.AlignStaticText2)
    val alignStaticText3 = driver.value.getIntParam(ParamType.AlignStaticText3)
    val alignStaticText4 = driver.value.getIntParam(ParamType.AlignStaticText4)
    val alignStaticText5 = driver.value.getIntParam(ParamType.AlignStaticText5)
    val alignInscrLabelNumber = driver.value.getIntParam(ParamType.AlignInscrLabelNumber)
    val alignInscrScalesNumber = driver.value.getIntParam(ParamType.AlignInscrScalesNumber)
    val result = LabelParamsIntValue(
        goodsName = alignGoodsName,
        shopName = alignShopName,
        date = alignDate,
        time = alignTime,
        shelfLife = alignShelfLife,
        weight = alignWeight,
        tare = alignTare,
        price = alignPrice,
        labelNumber = alignLabelNumber,
        scalesNumber = alignScalesNumber,
        groupCode = alignGroupCode,
        message = alignMessage,
        cost = alignCost,
        inscrPackage = alignInscrPackage,
        inscrShelfLife = alignInscrShelfLife,
        inscrWeight = alignInscrWeight,
        inscrPrice = alignInscrPrice,
        inscrCost = alignInscrCost,
        PLUNumber = alignPLUNumber,
        itemCode = alignItemCode,
        sumCount = alignSumCount,
        expiryDate = alignExpiryDate,
        manufacturedDate = alignManufacturedDate,
        brutto = alignBrutto,
        netto = alignNetto,
        currEquiv = alignCurrEquiv,
        inscrExpiry = alignInscrExpiry,
        inscrManufactured = alignInscrManufactured,
        inscrBrutto = alignInscrBrutto,
        staticText1 = alignStaticText1,
        staticText2 = alignStaticText2,
        staticText3 = alignStaticText3,
        staticText4 = alignStaticText4,
        staticText5 = alignStaticText5,
        inscrLabelNumber = alignInscrLabelNumber,
        inscrScalesNumber = alignInscrScalesNumber,
        errorCode = commandResult,
    )
    return result
}

/**
 * Устанавливает выравнивание позиций на этикетке и применяет формат этикетки
 *
 * Задает параметры выравнивания различных групп полей на печатаемой этикетке.
 * Передаются только заданные (не null) значения.
 *
 * Формат этикетки - Задает формат печатаемой этикетки
 *
 * @param labelFormat Формат этикетки (Ivalue)
 * @param params В значения параметров которые нужно поменять
 *
 * @see LabelParamsIntValue
 */
fun setAlignItems(driver: MutableState<MertechPrintScalesDriver>,
                  labelFormat: Int,
                  params: LabelParamsIntValue): Int {
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // A value read by getAlignItems and passed back unchanged is resent as it was read; a property
    // set to null leaves that item's alignment unwritten.
    params.goodsName?.let { driver.value.setIntParam(ParamType.AlignGoodsName, it) }
    params.shopName?.let { driver.value.setIntParam(ParamType.AlignShopName, it) }
    params.date?.let {driver.value.setIntParam(ParamType.AlignDate, it) }
    params.time?.let { driver.value.setIntParam(ParamType.AlignTime, it) }
    params.shelfLife?.let { driver.value.setIntParam(ParamType.AlignShelfLife, it) }
    params.weight?.let { driver.value.setIntParam(ParamType.AlignWeight, it) }
    params.tare?.let {driver.value.setIntParam(ParamType.AlignTare, it) }
    params.price?.let {driver.value.setIntParam(ParamType.AlignPrice, it) }
    params.labelNumber?.let {driver.value.setIntParam(ParamType.AlignLabelNumber, it) }
    params.scalesNumber?.let {driver.value.setIntParam(ParamType.AlignScalesNumber, it) }
    params.groupCode?.let { driver.value.setIntParam(ParamType.AlignGroupCode, it) }
    params.message?.let {driver.value.setIntParam(ParamType.AlignMessage, it) }
    params.cost?.let { driver.value.setIntParam(ParamType.AlignCost, it) }
    params.inscrPackage?.let { driver.value.setIntParam(ParamType.AlignInscrPackage, it) }
    params.inscrShelfLife?.let {driver.value.setIntParam(ParamType.AlignInscrShelfLife, it) }
    params.inscrWeight?.let { driver.value.setIntParam(ParamType.AlignInscrWeight, it) }
    params.inscrPrice?.let { driver.value.setIntParam(ParamType.AlignInscrPrice, it) }
    params.inscrCost?.let {driver.value.setIntParam(ParamType.AlignInscrCost, it) }
    params.PLUNumber?.let { driver.value.setIntParam(ParamType.AlignPLUNumber, it) }
    params.itemCode?.let { driver.value.setIntParam(ParamType.AlignItemCode, it) }
    params.sumCount?.let { driver.value.setIntParam(ParamType.AlignSumCount, it) }
    params.expiryDate?.let { driver.value.setIntParam(ParamType.AlignExpiryDate, it) }
    params.manufacturedDate?.let { driver.value.setIntParam(ParamType.AlignManufacturedDate, it) }
    params.brutto?.let { driver.value.setIntParam(ParamType.AlignBrutto, it) }
    params.netto?.let { driver.value.setIntParam(ParamType.AlignNetto, it) }
    params.currEquiv?.let { driver.value.setIntParam(ParamType.AlignCurrEquiv, it) }
    params.inscrExpiry?.let { driver.value.setIntParam(ParamType.AlignInscrExpiry, it) }
    params.inscrManufactured?.let { driver.value.setIntParam(ParamType.AlignInscrManufactured, it) }
    params.inscrBrutto?.let { driver.value.setIntParam(ParamType.AlignInscrBrutto, it) }
    params.staticText1?.let { driver.value.setIntParam(ParamType.AlignStaticText1, it) }
    params.staticText2?.let { driver.value.setIntParam(ParamType.AlignStaticText2, it) }
    params.staticText3?.let { driver.value.setIntParam(ParamType.AlignStaticText3, it) }
    params.staticText4?.let { driver.value.setIntParam(ParamType.AlignStaticText4, it) }
    params.staticText5?.let { driver.value.setIntParam(ParamType.AlignStaticText5, it) }
    params.inscrLabelNumber?.let { driver.value.setIntParam(ParamType.AlignInscrLabelNumber, it) }
    params.inscrScalesNumber?.let { driver.value.setIntParam(ParamType.AlignInscrScalesNumber, it) }
    // One command runs after all the writes, and its code is returned as it is.
    return driver.value.executeCommand(CommandType.EXT_SET_ALIGN_PARAMS_LABEL)
}

/**
 * Возвращает доступные шрифты
 *
 * Доступность каждого шрифта задается отдельным битом первого байта ответа.
 *
 * @return bool[8] шрифтов
 */
fun getAvailableFonts(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    // isError receives the command code. boolValue is set only when that code is 0 and the reply
    // holds at least one byte; otherwise it stays as DriverResult initialised it.
    val res = DriverResult()
    res.isError = driver.value.executeCommand(CommandType.GET_AVAILABLE_FONTS)
    if (res.isError == 0) {
        val resByte = driver.value.getBytesArrayParam(ParamType.AvaibleFontsProp)
        if (resByte.isNotEmpty()) {
            // Element n of the array is bit n of the first byte, read by shifting right n and
            // masking with 0x01. For example, a byte 0b0000_0101 gives true at indexes 0 and 2 and
            // false elsewhere. Because the mask follows the shift, bit 7 reads correctly despite
            // sign extension, and any bytes after the first are ignored.
            res.boolValue = booleanArrayOf((resByte[0].toInt() shr 0 and 0x01) == 1,
                (resByte[0].toInt() shr 1 and 0x01) == 1,
                (resByte[0].toInt() shr 2 and 0x01) == 1,
                (resByte[0].toInt() shr 3 and 0x01) == 1,
                (resByte[0].toInt() shr 4 and 0x01) == 1,
                (resByte[0].toInt() shr 5 and 0x01) == 1,
                (resByte[0].toInt() shr 6 and 0x01) == 1,
                (resByte[0].toInt() shr 7 and 0x01) == 1)
        }
    }
    return res
}

/**
 * Возвращает формат этикеток
 *
 * Формат этикетки - Задает формат печатаемой этикетки
 *
 * @return Integer формат этикетки
 */
fun getFormatLabel(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    val res = DriverResult()
    // isError gets the command code. On success iValue is filled only when getIntParam returns a
    // value; a null leaves it at its initial value.
    res.isError = driver.value.executeCommand(CommandType.GET_FORMAT_LABEL)
    if (res.isError == 0) {
        // LabelFormat is the same slot that the label get and set helpers write as a selector, so
        // reading it here returns the value the command just put there.
        driver.value.getIntParam(ParamType.LabelFormat)?.let { res.iValue = it }
    }
    return res
}

/**
 * Устанавливает формат этикеток
 *
 * Формат этикетки - Задает формат печатаемой этикетки
 *
 * @return драйвер возвращает 0 если ошибок нет
 */
fun setFormatLabel(driver: MutableState<MertechPrintScalesDriver>, labelFormat: Int): Int {
    // The format is written into the shared LabelFormat slot before the command that stores it on
    // the scales.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    return driver.value.executeCommand(CommandType.SET_FORMAT_LABEL)
}

/**
 * Возвращает текст
 *
 * Номер строки (целое число) - Задает номер запрашиваемой строки пользовательского текста
 *
 * @param stringNumber Номер строки
 * @return Строку, содержащий пользовательский текст с номером stringNumber
 */
fun getUserText(driver: MutableState<MertechPrintScalesDriver>, stringNumber: Int): DriverResult {
    val res = DriverResult()
    // The string number is written before the command, and the text comes back in the
    // StaticTextProp slot, the same one setUserText writes.
    driver.value.setIntParam(ParamType.StringNumber, stringNumber)
    res.isError = driver.value.executeCommand(CommandType.GET_USER_TEXT)
    if (res.isError == 0) {
        res.sValue = driver.value.getStringParam(ParamType.StaticTextProp)
    }
    return res
}

/**
 * Устанавливает текст
 *
 * @param stringNumber Номер строки
 * @return драйвер возвращает 0 если ошибок нет
 */
fun setUserText(driver: MutableState<MertechPrintScalesDriver>, stringNumber: Int, userText: String): Int {
    driver.value.setIntParam(ParamType.StringNumber, stringNumber)
    // The number and the text must both be set before SET_USER_TEXT runs; the text goes through
    // StaticTextProp.
    driver.value.setStringParam(ParamType.StaticTextProp, userText)
    return driver.value.executeCommand(CommandType.SET_USER_TEXT)
}

/**
 * Возвращает название магазина
 *
 * Номер строки (целое число) - Задает номер запрашиваемой строки названия магазина
 *
 * @param stringNumber Номер строки
 * @return Строку, содержащую название магазина с номером stringNumber
 */
fun getNameShop(driver: MutableState<MertechPrintScalesDriver>, stringNumber: Int): DriverResult {
    val res = DriverResult()
    // This has the same shape as getUserText but uses ShopName as the text slot; sValue keeps its
    // initial value when the code is nonzero.
    driver.value.setIntParam(ParamType.StringNumber, stringNumber)
    res.isError = driver.value.executeCommand(CommandType.GET_NAME_SHOP)
    if (res.isError == 0) {
        res.sValue = driver.value.getStringParam(ParamType.ShopName)
    }
    return res
}

/**
 * Устанавливает название магазина
 *
 * @param stringNumber Номер строки
 * @return драйвер возвращает 0 если ошибок нет
 */
fun setNameShop(driver: MutableState<MertechPrintScalesDriver>, stringNumber: Int, shopName: String): Int {
    driver.value.setIntParam(ParamType.StringNumber, stringNumber)
    // ShopName is the slot getNameShop reads, so a set followed by a get with the same string
    // number goes through one key.
    driver.value.setStringParam(ParamType.ShopName, shopName)
    return driver.value.executeCommand(CommandType.SET_NAME_SHOP)
}

/**
 * Очищает базу данных продуктов или сообщений
 *
 * Тип очищаемых данных базы (целое число) - Определяет код очищаемых данных базы данных
 *
 * @param typeDBClearData Тип очищаемых данных
 * @return драйвер возвращает 0 если ошибок нет
 */
fun clearDBProductsAndMessages(driver: MutableState<MertechPrintScalesDriver>, typeDBClearData: Int = 0): Int {
    // Even with the default of 0, the call writes TypeDBClearData explicitly before the clear
    // command runs.
    driver.value.setIntParam(ParamType.TypeDBClearData, typeDBClearData)
    return driver.value.executeCommand(CommandType.CLEAR_DB_PRODUCTS_AND_MESSAGGES)
}

/**
 * Получает номер PLU по коду товара
 *
 * Код товара - Задает код товара для передачи в весы
 *
 * Номер PLU - Возвращается при успешном выполнении команды.
 *
 * @param itemCode Код товара для поиска
 * @return DriverResult с кодом результата и номером PLU
 */
fun getPluByCode(driver: MutableState<MertechPrintScalesDriver>, itemCode: Int): DriverResult {
    val res = DriverResult()
    // The item code is the lookup input. On success iValue takes the PLU number when the driver
    // returns one, and a null leaves iValue unchanged.
    driver.value.setIntParam(ParamType.ItemCode, itemCode)
    res.isError = driver.value.executeCommand(CommandType.GET_PLU_BY_CODE)
    if (res.isError == 0) {
        driver.value.getIntParam(ParamType.PLUNumber)?.let { res.iValue = it }
    }
    return res
}

/**
 * Устанавливает данные о товаре
 *
 * @param params PluData с параметрами товара
 * @see PLUData
 *
 * @return драйвер возвращает 0 если ошибок нет
 */
fun setPluData(driver: MutableState<MertechPrintScalesDriver>, params: PLUData): Int {
    // Numeric fields are sent only when non-null. nameFirst, nameSecond and rOSTEST are non-null
    // strings here and are always written, so an empty name is sent as an empty string.
    params.pLUNumber?.let { driver.value.setIntParam(ParamType.PLUNumber, it) }
    params.itemCode?.let { driver.value.setIntParam(ParamType.ItemCode, it) }
    params.nameFirst.let { driver.value.setStringParam(ParamType.NameFirst, it) }
    params.nameSecond.let { driver.value.setStringParam(ParamType.NameSecond, it) }
    params.price?.let { driver.value.setIntParam(ParamType.Price, it) }
    params.shelfLife?.let { driver.value.setIntParam(ParamType.ShelfLife, it) }
    params.tare?.let { driver.value.setIntParam(ParamType.Tare, it) }
    params.groupCode?.let { driver.value.setIntParam(ParamType.GroupCode, it) }
    params.messageNumber?.let { driver.value.setIntParam(ParamType.MessageNumber, it) }
    params.rOSTEST.let { driver.value.setStringParam(ParamType.ROSTEST, it) }
    return driver.value.executeCommand(CommandType.SET_DATA_ABOUT_PRODUCT)
}

fun getPluData(driver: MutableState<MertechPrintScalesDriver>, pluNumber: Int): PLUData {
    // pluNumber is copied into the result rather than read back. Every other field is read after
    // the command whatever eCode is, so a failed lookup still returns a PLUData with eCode set and
    // the fields taken from the driver's slots.
    driver.value.setIntParam(ParamType.PLUNumber, pluNumber)
    val eCode = driver.value.executeCommand(CommandType.GET_DATA_ABOUT_PRODUCT)
    val itemCode = driver.value.getIntParam(ParamType.ItemCode)
    val nameFirst = driver.value.getStringParam(ParamType.NameFirst)
    val nameSecond = driver.value.getStringParam(ParamType.NameSecond)
    val price = driver.value.getIntParam(ParamType.Price)
    val shelfLife = driver.value.getIntParam(ParamType.ShelfLife)
    val tare = driver.value.getIntParam(ParamType.Tare)
    val groupCode = driver.value.getIntParam(ParamType.GroupCode)
    val messageNumber = driver.value.getIntParam(ParamType.MessageNumber)
    val rOSTEST = driver.value.getStringParam(ParamType.ROSTEST)
    // The first seven arguments are positional and must follow the PLUData constructor order. The
    // rest are named, so constructor parameters between them, such as useGroupCodeAsProp and the
    // date parts, take their defaults.
    return PLUData(pluNumber, itemCode, nameFirst, nameSecond, price, shelfLife, tare,
        groupCode = groupCode,
        messageNumber = messageNumber,
        rOSTEST = rOSTEST,
        eCode = eCode)
}

fun deletePLUData(driver: MutableState<MertechPrintScalesDriver>, pluNumber: Int): Int{
    // Only the PLU number is written; the command works on that single record.
    driver.value.setIntParam(ParamType.PLUNumber, pluNumber)
    return driver.value.executeCommand(CommandType.CLEAR_PLU)
}

fun addPLUToBlock( driver: MutableState<MertechPrintScalesDriver>,
                   params: PLUData): Int{
    // Nullable numbers are written only when set, while both name strings and rOSTEST are always
    // written. Unlike setPluData, this also sends labelFormat, bCFormat and the two dates.
    if (params.pLUNumber != null)
        driver.value.setIntParam(ParamType.PLUNumber, params.pLUNumber)
    if (params.itemCode != null)
        driver.value.setIntParam(ParamType.ItemCode, params.itemCode)
    driver.value.setStringParam(ParamType.NameFirst, params.nameFirst)
    driver.value.setStringParam(ParamType.NameSecond, params.nameSecond)
    if (params.price != null)
        driver.value.setIntParam(ParamType.Price, params.price)
    if (params.labelFormat != null)
        driver.value.setIntParam(ParamType.LabelFormat, params.labelFormat)
    if (params.bCFormat != null)
        driver.value.setIntParam(ParamType.BCFormat, params.bCFormat)
    if (params.shelfLife != null)
        driver.value.setIntParam(ParamType.ShelfLife, params.shelfLife)
    if (params.tare != null)
        driver.value.setIntParam(ParamType.Tare, params.tare)
    if (params.groupCode != null)
        driver.value.setIntParam(ParamType.GroupCode, params.groupCode)
    // A date is sent only when its day, month and year are all non-null, as three single bytes in
    // that order; if one part is missing, the whole date is skipped. Each part is narrowed by
    // toByte, so a year of 2025 goes as its low 8 bits, 233.
    if (params.manufacturedDateDay != null && params.manufacturedDateMonth != null && params.manufacturedDateYear != null)
        driver.value.setBytesArrayParam(ParamType.ManufacturedDate,
            byteArrayOf(params.manufacturedDateDay.toByte(), params.manufacturedDateMonth.toByte(), params.manufacturedDateYear.toByte()))
    if (params.messageNumber != null)
        driver.value.setIntParam(ParamType.MessageNumber, params.messageNumber)
    driver.value.setStringParam(ParamType.ROSTEST, params.rOSTEST)
    if (params.expiryDateDay != null && params.expiryDateMonth != null && params.expiryDateYear != null)
        driver.value.setBytesArrayParam(ParamType.ExpiryDate,
            byteArrayOf(params.expiryDateDay.toByte(), params.expiryDateMonth.toByte(), params.expiryDateYear.toByte()))

    // The wrapper ends with ADD_PLU_TO_BLOCK. Both callers here follow it with a separate command
    // that acts on what was added.
    return driver.value.executeCommand(CommandType.ADD_PLU_TO_BLOCK)
}

fun setPLUBlockData(driver: MutableState<MertechPrintScalesDriver>, params: List<PLUData>): Int{
    // Items are added in list order, and the first nonzero code ends the loop through a non-local
    // return out of forEach. In a list of three where the second add returns 5, the function
    // returns 5, the third item is never added and the block command is not sent. An empty list
    // sends the block command with nothing added.
    params.forEach{
        val res = addPLUToBlock(driver, it)
        if (res != 0)
            return res
    }
    return driver.value.executeCommand(CommandType.SET_BLOCK_DATA_EXTENDED_ABOUT_PRODUCT)
}

fun setPluDataExtended(driver: MutableState<MertechPrintScalesDriver>, params: PLUData): Int {
    // The single record is added through the same block path. The extended-data command is sent
    // only when that add returned 0; otherwise the add's code is returned.
    val res = addPLUToBlock(driver, params)
    if (res == 0)
        return driver.value.executeCommand(CommandType.SET_DATA_EXTENDED_ABOUT_PRODUCT)
    else{
        return res
    }
}

fun getPluDataExtended(driver: MutableState<MertechPrintScalesDriver>, pluNumber: Int): PLUData {
    // This follows the same read-after-command pattern as getPluData but also covers labelFormat,
    // bCFormat, useGroupCodeAsProp and the two dates, all read whatever eCode is.
    driver.value.setIntParam(ParamType.PLUNumber, pluNumber)
    val eCode = driver.value.executeCommand(CommandType.GET_DATA_EXTENDED_ABOUT_PRODUCT)
    val itemCode = driver.value.getIntParam(ParamType.ItemCode)
    val nameFirst = driver.value.getStringParam(ParamType.NameFirst)
    val nameSecond = driver.value.getStringParam(ParamType.NameSecond)
    val price = driver.value.getIntParam(ParamType.Price)
    val labelFormat = driver.value.getIntParam(ParamType.LabelFormat)
    val bCFormat = driver.value.getIntParam(ParamType.BCFormat)
    val shelfLife = driver.value.getIntParam(ParamType.ShelfLife)
    val tare = driver.value.getIntParam(ParamType.Tare)
    val useGroupCodeAsProp = driver.value.getIntParam(ParamType.UseGroupCodeAsProp)
    val groupCode = driver.value.getIntParam(ParamType.GroupCode)
    // Each date part fetches the whole array again and takes one index only when the array is
    // exactly three bytes long; an empty array or one of any other length makes all three parts
    // null. For the bytes [5, 6, 24], day, month and year are 5, 6 and 24.
    val manufacturedDateDay = driver.value.getBytesArrayParam(ParamType.ManufacturedDate).let {
        if (it.size == 3) it[0].toInt() else null
    }
    val manufacturedDateMonth = driver.value.getBytesArrayParam(ParamType.ManufacturedDate).let {
        if (it.size == 3) it[1].toInt() else null
    }
    val manufacturedDateYear = driver.value.getBytesArrayParam(ParamType.ManufacturedDate).let {
        if (it.size == 3) it[2].toInt() else null
    }
    val messageNumber = driver.value.getIntParam(ParamType.MessageNumber)
    val rOSTEST = driver.value.getStringParam(ParamType.ROSTEST)
    val expiryDateDay = driver.value.getBytesArrayParam(ParamType.ExpiryDate).let {
        if (it.size == 3) it[0].toInt() else null
    }
    val expiryDateMonth = driver.value.getBytesArrayParam(ParamType.ExpiryDate).let {
        if (it.size == 3) it[1].toInt() else null
    }
    val expiryDateYear = driver.value.getBytesArrayParam(ParamType.ExpiryDate).let {
        if (it.size == 3) it[2].toInt() else null
    }
    // All arguments here are positional, in the order pluNumber, itemCode, the two names, price,
    // shelfLife, tare, useGroupCodeAsProp, groupCode, the manufactured date, messageNumber,
    // rOSTEST, labelFormat, bCFormat, the expiry date and eCode, and this order must keep matching
    // PLUData.
    return PLUData(pluNumber, itemCode, nameFirst, nameSecond, price, shelfLife, tare,
        useGroupCodeAsProp, groupCode, manufacturedDateDay, manufacturedDateMonth, manufacturedDateYear,
        messageNumber, rOSTEST, labelFormat, bCFormat, expiryDateDay, expiryDateMonth, expiryDateYear, eCode)
}

fun getPLUCount(driver: MutableState<MertechPrintScalesDriver>, ): DriverResult{
    val res = DriverResult()
    // The count is read only on success, and the non-null assertion makes a null PLUCount throw
    // instead of returning a result.
    res.isError = driver.value.executeCommand(CommandType.QUERY_MAX_COUNT_PLU)
    if (res.isError() == 0)
        res.iValue = driver.value.getIntParam(ParamType.PLUCount)!!
    return res
}

fun addMessageToBlock(driver: MutableState<MertechPrintScalesDriver>, params: MessageData): Int{
    // This has the same shape as addPLUToBlock but for message strings: the two numbers are
    // written when set, and the text is always written.
    if (params.messageNumber != null)
        driver.value.setIntParam(ParamType.MessageNumber, params.messageNumber)
    if (params.stringNumber != null)
        driver.value.setIntParam(ParamType.StringNumber, params.stringNumber)
    driver.value.setStringParam(ParamType.MessageString, params.messageString)

    return driver.value.executeCommand(CommandType.ADD_MESSAGE_TO_BLOCK)
}

fun setMessageData(driver: MutableState<MertechPrintScalesDriver>, params : MessageData): Int{
    // The add runs first, and SET_MESSAGE_DATA is sent only if it returned 0; the returned code
    // comes from whichever step ran last.
    var res = addMessageToBlock(driver, params)
    if (res == 0)
        res = driver.value.executeCommand(CommandType.SET_MESSAGE_DATA)
    return res
}

fun getMessage(driver: MutableState<MertechPrintScalesDriver>, messageNumber: Int, stringsCount: Int = 255, error: MutableState<Int>): String {
    val message = mutableStateOf("")
    // stringsCount is only a fallback. When GET_STRINGS_COUNT_IN_MESSAGE succeeds, the driver's
    // count replaces it; when the query fails, the caller's value is kept, 255 by default.
    var stringsMaxCount = mutableStateOf(stringsCount)
    driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
    val firstRes = driver.value.executeCommand(CommandType.GET_STRINGS_COUNT_IN_MESSAGE)
    if (firstRes == 0)
        stringsMaxCount.value = driver.value.getIntParam(ParamType.StringsCountInMessage)!!
    // Strings are numbered from 1, so the loop covers 1 to N inclusive; a count of 0 runs no fetch
    // and returns an empty string.
    for (i in 1..stringsMaxCount.value){
        // MessageNumber is written again before every fetch alongside StringNumber, so each
        // GET_MESSAGE_DATA receives both of its inputs.
        driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
        driver.value.setIntParam(ParamType.StringNumber, i)
        val res = driver.value.executeCommand(CommandType.GET_MESSAGE_DATA)
        // error holds the code of the latest fetch, so it is 0 after a full read. On the first
        // failure the text gathered so far is returned without the trailing-newline trimming, and
        // error carries that code. If no fetch runs, error keeps the value the caller gave it.
        error.value = res
        if (res != 0)
            return message.value
        // Every fetched string, empty or not, is followed by a newline, so N strings always build
        // N newline-terminated lines before trimming.
        message.value += driver.value.getStringParam(ParamType.MessageString)
        message.value += "\n"
    }
    // Trailing newlines are stripped, including those added after empty strings at the end. For
    // example, the strings "A", "B", "" and "" build "A\nB\n\n\n", which is trimmed to "A\nB";
    // empty strings in the middle survive as blank lines.
    while (message.value.length > 0 && message.value[message.value.length-1] == '\n'){
        message.value = message.value.dropLast(1)
    }

    return message.value
}

fun setMessage(driver: MutableState<MertechPrintScalesDriver>, messageNumber: Int, text: String): Int {
    // The 255 limit is used only when the strings-count query fails; otherwise the count reported
    // for this message replaces it.
    var stringsMaxCount = mutableStateOf(255)
    driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
    val firstRes = driver.value.executeCommand(CommandType.GET_STRINGS_COUNT_IN_MESSAGE)
    if (firstRes == 0)
        stringsMaxCount.value = driver.value.getIntParam(ParamType.StringsCountInMessage)!!

    val stringsCount = mutableStateOf(0)
    // Each text line becomes one or more numbered strings starting at 1, and stringsCount tracks
    // the last number sent.
    val lines = text.split('\n')
    for (line in lines){
        // An empty line still uses one string number and is sent as an empty string, so blank
        // lines in the text keep their place when getMessage reads it back.
        if (line == ""){
            stringsCount.value++
            driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
            driver.value.setIntParam(ParamType.StringNumber, stringsCount.value)
            driver.value.setStringParam(ParamType.MessageString, line)
            val res = driver.value.executeCommand(CommandType.SET_MESSAGE_DATA)
            // The first nonzero code ends the call; the strings before it were already sent.
            if (res != 0)
                return res
        }
        else {
            // long lines are sent as several message strings of up to 50 characters
            val chunks = line.chunked(50)
            // A 120-character line becomes chunks of 50, 50 and 20 characters, sent as three
            // consecutive string numbers; getMessage joins them with newlines, so that one line
            // reads back as three lines.
            for (chunk in chunks) {
                stringsCount.value++
                driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
                driver.value.setIntParam(ParamType.StringNumber, stringsCount.value)
                driver.value.setStringParam(ParamType.MessageString, chunk)
                val res = driver.value.executeCommand(CommandType.SET_MESSAGE_DATA)
                if (res != 0)
                    return res
            }
        }
    }

    // clear the remaining strings of the message
    while (stringsMaxCount.value > stringsCount.value){
        // With a count of 8 and the text "Hi\nthere", strings 1 and 2 carry the text and strings 3
        // to 8 are sent empty. When the text already used 8 or more numbers, this loop sends
        // nothing; text longer than the count is still sent in full, so the count does not cap it.
        stringsCount.value++
        driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
        driver.value.setIntParam(ParamType.StringNumber, stringsCount.value)
        driver.value.setStringParam(ParamType.MessageString, "")
        val res = driver.value.executeCommand(CommandType.SET_MESSAGE_DATA)
        if (res != 0)
            return res
    }
    // 0 is returned only after every string write, including the clearing ones, has succeeded.
    return 0
}

fun setMessageBlockData(driver: MutableState<MertechPrintScalesDriver>, params: List<MessageData>): Int{
    // This follows the same pattern as setPLUBlockData: the first failing add returns its code,
    // and the block command runs only after every message was added.
    params.forEach {
        val res = addMessageToBlock(driver, it)
        if (res != 0){
            return res
        }
    }
    return driver.value.executeCommand(CommandType.SET_MESSAGE_BLOCK_DATA)
}

// Reads and writes scale parameters and states through the driver.
fun getMessagesCount(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    // isError holds the command code; iValue is filled only when it is 0, and a null MessagesCount
    // then throws through the non-null assertion.
    var res = DriverResult()

    res.isError = driver.value!!.executeCommand(CommandType.GET_MESSAGES_COUNT)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.MessagesCount)!!
    }
    return res
}

fun getPrefixBarcodeType(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    // On success iValue takes PrefixBCType, the slot that setPrefixBarcodeType writes.
    res.isError = driver.value!!.executeCommand(CommandType.GET_PREFIX_BARCODE_TYPE)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.PrefixBCType)!!
    }
    return res
}

fun setPrefixBarcodeType(driver: MutableState<MertechPrintScalesDriver>, prefixBCType: Int): Int {
    // The type is written before SET_PREFIX_BARCODE_TYPE runs, and its code is returned as it is.
    driver.value!!.setIntParam(ParamType.PrefixBCType, prefixBCType)
    return driver.value!!.executeCommand(CommandType.SET_PREFIX_BARCODE_TYPE)
}

fun getBarcodeStructure(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()

    // On success iValue takes BCFormat, the slot that setBarcodeStructure writes.
    res.isError = driver.value!!.executeCommand(CommandType.GET_BARCODE_STRUCTURE)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.BCFormat)!!
    }
    return res
}

fun setBarcodeStructure(driver: MutableState<MertechPrintScalesDriver>, prefixBCType: Int): Int {
    // The argument is written to BCFormat, the slot that getBarcodeStructure reads back.
    driver.value!!.setIntParam(ParamType.BCFormat, prefixBCType)
    return driver.value!!.executeCommand(CommandType.SET_BARCODE_STRUCTURE)
}

fun getParamsPrefixesBarcode(driver: MutableState<MertechPrintScalesDriver>): PrefixData {
    // The code is kept as error in PrefixData rather than ending the call.
    val executeCommand = driver.value!!.executeCommand(CommandType.GET_PARAMS_PREFIXES_BARCODE)


    // These three reads run even when the command returned a non-zero status. Callers check
    // error before relying on the prefix values.
    var prefixBCWeightGoods = driver.value.getIntParam(ParamType.PrefixBCWeightGoods)
    var prefixBCPieceGoods = driver.value.getIntParam(ParamType.PrefixBCPieceGoods)
    var prefixBCTotalLabel = driver.value.getIntParam(ParamType.PrefixBCTotalLabel)

    return PrefixData(
        error = executeCommand,
        prefixBCWeightGoods = prefixBCWeightGoods,
        prefixBCPieceGoods = prefixBCPieceGoods,
        prefixBCTotalLabel = prefixBCTotalLabel
    )
}

fun setParamPrefixBarcode(driver: MutableState<MertechPrintScalesDriver>, params: PrefixData): Int {
    // prefixType is written to PrefixBC first, and the same code then selects which one of the
    // three prefix values is sent. For a code that findByCode maps to PIECE, only
    // prefixBCPieceGoods is written and the weight and total values are ignored; a code that maps
    // to none of the three sends only PrefixBC.
    params.prefixType?.let { driver.value!!.setIntParam(ParamType.PrefixBC, it) }

    when (Prefixes.findByCode(params.prefixType)) {
        Prefixes.WEIGHT-> params.prefixBCWeightGoods?.let { driver.value!!.setIntParam(ParamType.PrefixBCWeightGoods, it) }
        Prefixes.PIECE -> params.prefixBCPieceGoods?.let { driver.value!!.setIntParam(ParamType.PrefixBCPieceGoods, it) }
        Prefixes.TOTAL -> params.prefixBCTotalLabel?.let { driver.value!!.setIntParam(ParamType.PrefixBCTotalLabel, it) }
        else -> {}
    }

    return driver.value!!.executeCommand(CommandType.SET_PARAM_PREFIX_BARCODE)
}

fun setUsingGroupCode(driver: MutableState<MertechPrintScalesDriver>, useGroupCodeAsProp: Int): Int {
    // The flag is written before the command, and it is the same UseGroupCodeAsProp slot that
    // getUsingGroupCode and getPluDataExtended read.
    driver.value!!.setIntParam(ParamType.UseGroupCodeAsProp, useGroupCodeAsProp)
    return driver.value!!.executeCommand(CommandType.SET_USING_GROUP_CODE)
}

fun getUsingGroupCode(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    // On success iValue takes UseGroupCodeAsProp; a null there throws through the non-null
    // assertion.
    res.isError = driver.value!!.executeCommand(CommandType.GET_USING_GROUP_CODE)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.UseGroupCodeAsProp)!!
    }
    return res
}

/**
 * Discreteness uses bits 0 to 3, PrinterMode bits 0 to 4, and WeightDeviceMode all eight bits.
 * Each flag fetches its byte array again rather than reusing one read. The format, switch and
 * goods-type fields are turned into enum values through findByCode on the raw Int.
 */
fun queryStateScale(driver: MutableState<MertechPrintScalesDriver>): ScaleData {
    // The status is returned as error. Every field below is read whatever that status is, so
    // callers check error first.
    val executeCommand = driver.value!!.executeCommand(CommandType.QUERY_STATE_SCALES)

    // Each flag is one bit of the first byte of its byte-array parameter, counting from bit 0.
    // Byte.toInt sign-extends, but the shift is followed by masking with 0x01, so even bit 7 reads
    // correctly. For example, a WeightDeviceMode byte of 0b0000_0101 sets weightFixationSign and autoZeroInitialInstallationSign to
    // true and every other flag to false. The date and time arrays are read as indexes 0, 1, 2:
    // day, month, year and hours, minutes, seconds. Each array needs at least three bytes, or the
    // indexing throws.
    return ScaleData(
        versionLP = driver.value!!.getStringParam(ParamType.VersionLP),
        embodiment = driver.value!!.getIntParam(ParamType.Embodiment),
        dateLPDay = driver.value!!.getBytesArrayParam(ParamType.DateLP)[0].toInt(),
        dateLPMonth = driver.value!!.getBytesArrayParam(ParamType.DateLP)[1].toInt(),
        dateLPYear = driver.value!!.getBytesArrayParam(ParamType.DateLP)[2].toInt(),
        PLUCount = driver.value!!.getIntParam(ParamType.PLUCount),
        messagesCount = driver.value!!.getIntParam(ParamType.MessagesCount),
        stringsCountInMessage = driver.value!!.getIntParam(ParamType.StringsCountInMessage),
        weightLimit = driver.value!!.getIntParam(ParamType.WeightLimit),
        discreteness1g = (driver.value!!.getBytesArrayParam(ParamType.Discreteness)[0].toInt() shr 0) and 0x01 == 1,
        discreteness2g = (driver.value!!.getBytesArrayParam(ParamType.Discreteness)[0].toInt() shr 1) and 0x01 == 1,
        discreteness5g = (driver.value!!.getBytesArrayParam(ParamType.Discreteness)[0].toInt() shr 2) and 0x01 == 1,
        discreteness10g = (driver.value!!.getBytesArrayParam(ParamType.Discreteness)[0].toInt() shr 3) and 0x01 == 1,
        scalesNumber = driver.value!!.getIntParam(ParamType.ScalesNumber),
        labelNumber = driver.value!!.getIntParam(ParamType.LabelNumber),
        mode = driver.value!!.getIntParam(ParamType.Mode),
        advancedMode = driver.value!!.getIntParam(ParamType.AdvancedMode),
        keyboardMode = driver.value!!.getIntParam(ParamType.KeyboardMode),
        dateDay = driver.value!!.getBytesArrayParam(ParamType.Date)[0].toInt(),
        dateMonth = driver.value!!.getBytesArrayParam(ParamType.Date)[1].toInt(),
        dateYear = driver.value!!.getBytesArrayParam(ParamType.Date)[2].toInt(),
        timeHour = driver.value!!.getBytesArrayParam(ParamType.Time)[0].toInt(),
        timeMin = driver.value!!.getBytesArrayParam(ParamType.Time)[1].toInt(),
        timeSec = driver.value!!.getBytesArrayParam(ParamType.Time)[2].toInt(),
        dateFormat = DateFormat.findByCode(driver.value!!.getIntParam(ParamType.DateFormat)),
        timeFormat = TimeFormat.findByCode(driver.value!!.getIntParam(ParamType.TimeFormat)),
        pointPosition = driver.value!!.getIntParam(ParamType.PointPosition),
        packagingON = OnOffState.findByCode(driver.value!!.getIntParam(ParamType.PackagingON)),
        soundON = OnOffState.findByCode(driver.value!!.getIntParam(ParamType.SoundON)),
        printMode = PrintMode.findByCode(driver.value!!.getIntParam(ParamType.PrintMode)),
        autoprintWeight = driver.value!!.getIntParam(ParamType.AutoprintWeight),
        paperPresence = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 0) and 0x01 == 1,
        printedLabelPresence = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 1) and 0x01 == 1,
        labelPositioning = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 2) and 0x01 == 1,
        printHead = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 3) and 0x01 == 1,
        printCopyAbility = (driver.value!!.getBytesArrayParam(ParamType.PrinterMode)[0].toInt() shr 4) and 0x01 == 1,
        weightFixationSign = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 0) and 0x01 == 1,
        autoZeroingSign = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 1) and 0x01 == 1,
        autoZeroInitialInstallationSign = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 2) and 0x01 == 1,
        tareSign = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 3) and 0x01 == 1,
        calmingWeightSign = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 4) and 0x01 == 1,
        autoZeroError = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 5) and 0x01 == 1,
        overloadByWeight = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 6) and 0x01 == 1,
        receivingMeasurementError = (driver.value!!.getBytesArrayParam(ParamType.WeightDeviceMode)[0].toInt() shr 7) and 0x01 == 1,
        weight = driver.value!!.getIntParam(ParamType.Weight),
        tare = driver.value!!.getIntParam(ParamType.Tare),
        cost = driver.value!!.getIntParam(ParamType.Cost),
        price = driver.value!!.getIntParam(ParamType.Price),
        curPLU = driver.value!!.getIntParam(ParamType.CurPLU),
        goodsType = Prefixes.findByCode(driver.value!!.getIntParam(ParamType.GoodsType)),
        currEquivOn = CurrEquivOn.findByCode(driver.value!!.getIntParam(ParamType.CurrEquivOn)),
        currencyCourse = driver.value!!.getIntParam(ParamType.CurrencyCourse),
        currEquiv = driver.value!!.getIntParam(ParamType.CurrEquiv),
        sSum = driver.value!!.getBytesArrayParam(ParamType.sSum),
        ethernetStatus = driver.value!!.getIntParam(ParamType.EthernetStatus),
        displayType = driver.value!!.getIntParam(ParamType.DisplayType),
        error = executeCommand
    )
}

fun getObmeniaProtocolVersion(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    // On success sValue takes ScaleProtocolVersion; on failure it keeps its initial value.
    res.isError = driver.value!!.executeCommand(CommandType.GET_OBMENIA_PROTOCOL_VERSION)
    if (res.isError == 0) {
        res.sValue = driver.value!!.getStringParam(ParamType.ScaleProtocolVersion)
    }
    return res
}

fun getFrontAppVersion(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    // This has the same shape, with FrontAppVersion as the string slot.
    res.isError = driver.value!!.executeCommand(CommandType.EXT_GET_VERSION_FRONT_APPLICATION)
    if (res.isError == 0) {
        res.sValue = driver.value!!.getStringParam(ParamType.FrontAppVersion)
    }
    return res
}

fun getModelScaleVersion(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    // On success iValue takes ModelScaleVersion; a null there throws through the non-null
    // assertion.
    res.isError = driver.value!!.executeCommand(CommandType.EXT_GET_MODEL_SCALES)
    if (res.isError == 0) {
        res.iValue = driver.value!!.getIntParam(ParamType.ModelScaleVersion)!!
    }
    return res
}

fun getSerialNumber(driver: MutableState<MertechPrintScalesDriver>): DriverResult {
    var res = DriverResult()
    // On success sValue takes SerialNumber; the code stays in isError either way.
    res.isError = driver.value!!.executeCommand(CommandType.EXT_GET_SERIAL_NUMBER)
    if (res.isError == 0) {
        res.sValue = driver.value!!.getStringParam(ParamType.SerialNumber)
    }
    return res
}

fun printLabel(driver: MutableState<MertechPrintScalesDriver>): Int {
    // No parameters are written here; the command's code is returned as it is.
    return driver.value.executeCommand(CommandType.PRINT_LABEL)!!
}

fun sendFile(driver: MutableState<MertechPrintScalesDriver>,
             fileType: ScaleWorkingFileType,
             filePath: String,
             folderOnScale: String = "",
             backupParams: ByteArray = byteArrayOf()): Int = with(driver.value) {
    // The file type is sent as the enum's code. folderOnScale defaults to empty and is still
    // written, but backupParams is written only when non-empty, unlike createScaleBackup, which
    // always writes it.
    setIntParam(ParamType.FileType, fileType.code)
    setStringParam(ParamType.FilePath, filePath)
    setStringParam(ParamType.FolderOnScale, folderOnScale)
    if(backupParams.isNotEmpty())
        setBytesArrayParam(ParamType.BackupParams, backupParams)
    return executeCommand(CommandType.SEND_FILE)!!
}


fun createScaleBackup(driver: MutableState<MertechPrintScalesDriver>,
                      backupParams:ByteArray = byteArrayOf()): Int {
    // The backup parameters are written even when empty, then the backup command runs.
    driver.value.setBytesArrayParam(ParamType.BackupParams, backupParams)
    return driver.value.executeCommand(CommandType.EXT_CREATE_SCALE_BACKUP)!!
}


fun getBackupStatus(driver: MutableState<MertechPrintScalesDriver>): Int {
    // The status is the command's result code itself; no parameter is read.
    return driver.value.executeCommand(CommandType.EXT_GET_SCALE_BACKUP_STATUS)!!
}


fun getFile(driver: MutableState<MertechPrintScalesDriver>,
            fileType: ScaleWorkingFileType,
            folderForSaveFile: String,
            fileOnScale: String = "",
            separatorType: Separator = Separator.TYPE_0,
            receivedFilePath:MutableState<String> = mutableStateOf(String())): Int = with(driver.value) {
    // The four inputs are written before GET_FILE, with the separator sent as its enum code and
    // TYPE_0 as the default.
    setIntParam(ParamType.FileType, fileType.code)
    setStringParam(ParamType.FolderForSaveFile, folderForSaveFile)
    setStringParam(ParamType.FileOnScale, fileOnScale)
    setIntParam(ParamType.FileDataSeparator, separatorType.code)
    val result = executeCommand(CommandType.GET_FILE)
    // FilePath is read into receivedFilePath even when the command failed, and it throws if the
    // driver holds no string there. The default receivedFilePath is a fresh state, so callers that
    // want the path pass their own.
    receivedFilePath.value = getStringParam(ParamType.FilePath)!!
    return result!!
}


fun getDriverVersion(driver: MutableState<MertechPrintScalesDriver>): String = with(driver.value) {
    // An empty string is returned on any nonzero code, so the code itself is not passed to the
    // caller.
    var res = ""
    val error = executeCommand(CommandType.GET_DRIVER_VERSION)
    if(error == 0){
        res = getStringParam(ParamType.DriverVersion)!!
    }
    return res
}


fun getContentsListFromFolder(driver: MutableState<MertechPrintScalesDriver>,
                              obmeniaFolderContentPath: String = ""): List<ContentType> = with(driver.value) {
    // The list is a Compose snapshot list, so a caller can observe it, and it stays empty when the
    // command fails.
    val content = mutableStateListOf<ContentType>()
    // With an empty path the folder parameter is not written for this call, and names get no
    // prefix.
    if(obmeniaFolderContentPath != "")
        setStringParam(ParamType.ObmeniaFolderContentPath, obmeniaFolderContentPath)
    val error = executeCommand(CommandType.EXT_GET_CONTENTS_LIST_FROM_FOLDER)
    if(error == 0){
        val res = getStringParam(ParamType.FolderContent)!!
        // Entries are separated by '/', each one is "typeCode:name"
        val data = res.split('/')
        if(data.isNotEmpty()){
            // For "1:a/2:b:c" with the path "x", the entries "1:a" and "2:b:c" give the names
            // "x/a" and "x/b:c" with the types for codes 1 and 2; with an empty path the names are
            // "a" and "b:c". Empty pieces, such as one from a trailing '/', are skipped by the
            // check below.
            for (element in data){
                if(element != ""){
                    // Throws if the code is not a number or no FileType has it. The name is all
                    // the text after the first ':'.
                    val type = FileType.findByCode(element.split(':')[0].toInt())!!
                    content.add(ContentType(
                        type = mutableStateOf(type),
                                    name = mutableStateOf(
                                        "$obmeniaFolderContentPath${if (obmeniaFolderContentPath != "") "/" else ""}${element.split(':', limit = 2)[1]}")))
                }
            }
        }
    }
    return content
}

fun getScenariosList(driver: MutableState<MertechPrintScalesDriver>): List<Scenario> = with(driver.value){
    val scenarios = mutableStateListOf<Scenario>()
    val error = executeCommand(CommandType.EXT_GET_SCENARIOS_LIST)
    if(error == 0){
        val res = getStringParam(ParamType.Scenarios)!!
        // Fields come in triples: state flag, commands, scenario
        val data = res.split('"')
        if(data.isNotEmpty()){
            // For the input 1"c1"s1"0"c2"s2", followed by a closing quote, the split gives seven
            // pieces ending in an empty one, and the range 0..5 step 3 visits 0 and 3. The result
            // is an enabled scenario s1 with commands c1 and a disabled scenario s2 with commands
            // c2. Only a flag of exactly 1 gives true, and a flag that is not a number throws in
            // toInt.
            for (i in 0..(data.size - 2) step 3){
                scenarios.add(Scenario(state = mutableStateOf(if(data[i].toInt() == 1 ) true else false),
                    scenario =  mutableStateOf(data[i + 2]),
                    commands = mutableStateOf(data[i + 1])))
            }
        }
    }
    return scenarios
}

fun setScenario(driver: MutableState<MertechPrintScalesDriver>, scenario: String): Int = with(driver.value){
    // The scenario string is passed through unchanged as the only input.
    setStringParam(ParamType.Scenarios, scenario)
    return executeCommand(CommandType.EXT_SET_SCENARIO)!!
}

fun setLoggingType(driver: MutableState<MertechPrintScalesDriver>, type: Int): Int = with(driver.value){
    // The logging type is written before EXT_SET_LOGGING runs, and it is the same slot that
    // getLoggingType reads.
    setIntParam(ParamType.LoggingType, type)
    return executeCommand(CommandType.EXT_SET_LOGGING)!!
}

fun getLoggingType(driver: MutableState<MertechPrintScalesDriver>): DriverResult = with(driver.value){
    val res = DriverResult()
    // On success iValue takes LoggingType; a null there throws through the non-null assertion.
    res.isError = executeCommand(CommandType.EXT_GET_LOGGING)!!
    if(res.isError == 0){
        res.iValue = getIntParam(ParamType.LoggingType)!!
    }
    return res
}
