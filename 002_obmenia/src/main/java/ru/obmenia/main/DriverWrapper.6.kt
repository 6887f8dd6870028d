package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.MertechPrintScalesDriver.DriverResult
import driver.ParamType

fun getPluData(driver: MutableState<MertechPrintScalesDriver>, pluNumber: Int): PLUData {
    driver.value.setIntParam(ParamType.PLUNumber, pluNumber)
    // A failed read is not raised here; the fields below are read anyway and only eCode tells the
    // caller whether they are valid.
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
    return PLUData(pluNumber, itemCode, nameFirst, nameSecond, price, shelfLife, tare,
        groupCode = groupCode,
        messageNumber = messageNumber,
        rOSTEST = rOSTEST,
        eCode = eCode)
}

fun deletePLUData(driver: MutableState<MertechPrintScalesDriver>, pluNumber: Int): Int{
    driver.value.setIntParam(ParamType.PLUNumber, pluNumber)
    return driver.value.executeCommand(CommandType.CLEAR_PLU)
}

fun addPLUToBlock( driver: MutableState<MertechPrintScalesDriver>,
                   params: PLUData): Int{
    // Null fields are skipped, so no value is sent for that parameter on this call.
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
    // A date is sent only when day, month and year are all present. toByte keeps the low 8 bits,
    // so a year of 2024 would be sent as -24; years must fit in a byte.
    if (params.manufacturedDateDay != null && params.manufacturedDateMonth != null && params.manufacturedDateYear != null)
        driver.value.setBytesArrayParam(ParamType.ManufacturedDate,
            byteArrayOf(params.manufacturedDateDay.toByte(), params.manufacturedDateMonth.toByte(), params.manufacturedDateYear.toByte()))
    if (params.messageNumber != null)
        driver.value.setIntParam(ParamType.MessageNumber, params.messageNumber)
    driver.value.setStringParam(ParamType.ROSTEST, params.rOSTEST)
    if (params.expiryDateDay != null && params.expiryDateMonth != null && params.expiryDateYear != null)
        driver.value.setBytesArrayParam(ParamType.ExpiryDate,
            byteArrayOf(params.expiryDateDay.toByte(), params.expiryDateMonth.toByte(), params.expiryDateYear.toByte()))

    // This only stages the item; a separate SET command commits the staged block.
    return driver.value.executeCommand(CommandType.ADD_PLU_TO_BLOCK)
}

fun setPLUBlockData(driver: MutableState<MertechPrintScalesDriver>, params: List<PLUData>): Int{
    // Stops at the first failing item and returns its code without committing. An empty list sends
    // the commit with nothing staged.
    params.forEach{
        val res = addPLUToBlock(driver, it)
        if (res != 0)
            return res
    }
    return driver.value.executeCommand(CommandType.SET_BLOCK_DATA_EXTENDED_ABOUT_PRODUCT)
}

fun setPluDataExtended(driver: MutableState<MertechPrintScalesDriver>, params: PLUData): Int {
    // A single item is staged as a one-item block, then committed with the extended command.
    val res = addPLUToBlock(driver, params)
    if (res == 0)
        return driver.value.executeCommand(CommandType.SET_DATA_EXTENDED_ABOUT_PRODUCT)
    else{
        return res
    }
}

fun getPluDataExtended(driver: MutableState<MertechPrintScalesDriver>, pluNumber: Int): PLUData {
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
    // Any array not exactly 3 bytes long gives null for all three date parts. Bytes are signed, so
    // stored values above 127 come back negative.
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
    return PLUData(pluNumber, itemCode, nameFirst, nameSecond, price, shelfLife, tare,
        useGroupCodeAsProp, groupCode, manufacturedDateDay, manufacturedDateMonth, manufacturedDateYear,
        messageNumber, rOSTEST, labelFormat, bCFormat, expiryDateDay, expiryDateMonth, expiryDateYear, eCode)
}

fun getPLUCount(driver: MutableState<MertechPrintScalesDriver>, ): DriverResult{
    val res = DriverResult()
    res.error = driver.value.executeCommand(CommandType.QUERY_MAX_COUNT_PLU)
    // PLUCount is read only after success; a null there throws from !!.
    if (res.isError() == 0)
        res.iValue = driver.value.getIntParam(ParamType.PLUCount)!!
    return res
}

fun addMessageToBlock(driver: MutableState<MertechPrintScalesDriver>, params: MessageData): Int{
    if (params.messageNumber != null)
        driver.value.setIntParam(ParamType.MessageNumber, params.messageNumber)
    if (params.stringNumber != null)
        driver.value.setIntParam(ParamType.StringNumber, params.stringNumber)
    driver.value.setStringParam(ParamType.MessageString, params.messageString)

    return driver.value.executeCommand(CommandType.ADD_MESSAGE_TO_BLOCK)
}

fun setMessageData(driver: MutableState<MertechPrintScalesDriver>, params : MessageData): Int{
    var res = addMessageToBlock(driver, params)
    if (res == 0)
        res = driver.value.executeCommand(CommandType.SET_MESSAGE_DATA)
    return res
}

fun getMessage(driver: MutableState<MertechPrintScalesDriver>, messageNumber: Int, stringsCount: Int = 255, error: MutableState<Int>): String {
    val message = mutableStateOf("")
    var stringsMaxCount = mutableStateOf(stringsCount)
    driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
    val firstRes = driver.value.executeCommand(CommandType.GET_STRINGS_COUNT_IN_MESSAGE)
    // If the count query fails, the caller's stringsCount is used instead (255 by default).
    if (firstRes == 0)
        stringsMaxCount.value = driver.value.getIntParam(ParamType.StringsCountInMessage)!!
    for (i in 1..stringsMaxCount.value){
        // MessageNumber is set again on each pass along with StringNumber before every read.
        driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
        driver.value.setIntParam(ParamType.StringNumber, i)
        val res = driver.value.executeCommand(CommandType.GET_MESSAGE_DATA)
        // error holds the result of the last read, so after a full loop it is 0.
        error.value = res
        if (res != 0)
            // The text read so far is returned with its trailing newline, because the trimming
            // below is skipped.
            return message.value
        message.value += driver.value.getStringParam(ParamType.MessageString)
        message.value += "\n"
    }
    // Trailing empty strings are dropped, so blank lines at the end of a message are not kept.
    while (message.value.length > 0 && message.value[message.value.length-1] == '\n'){
        message.value = message.value.dropLast(1)
    }

    return message.value
}

fun setMessage(driver: MutableState<MertechPrintScalesDriver>, messageNumber: Int, text: String): Int {
    var stringsMaxCount = mutableStateOf(255)
    driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
    val firstRes = driver.value.executeCommand(CommandType.GET_STRINGS_COUNT_IN_MESSAGE)
    if (firstRes == 0)
        stringsMaxCount.value = driver.value.getIntParam(ParamType.StringsCountInMessage)!!

    val stringsCount = mutableStateOf(0)
    // Empty text splits into one empty line, so string 1 is still written as "".
    val lines = text.split('\n')
    for (line in lines){
        // Each empty line still uses up one string number, which keeps the blank lines in place.
        if (line == ""){
            stringsCount.value++
            driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
            driver.value.setIntParam(ParamType.StringNumber, stringsCount.value)
            driver.value.setStringParam(ParamType.MessageString, line)
            val res = driver.value.executeCommand(CommandType.SET_MESSAGE_DATA)
            if (res != 0)
                return res
        }
        else {
            // long lines are sent as several message strings of up to 50 characters
            val chunks = line.chunked(50)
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
        // Strings past the written text, up to the reported count (255 if the query failed), are
        // overwritten with "". Nothing is cleared once the text uses as many strings as that
        // count.
        stringsCount.value++
        driver.value.setIntParam(ParamType.MessageNumber, messageNumber)
        driver.value.setIntParam(ParamType.StringNumber, stringsCount.value)
        driver.value.setStringParam(ParamType.MessageString, "")
        val res = driver.value.executeCommand(CommandType.SET_MESSAGE_DATA)
        if (res != 0)
            return res
    }
    return 0
}

fun setMessageBlockData(driver: MutableState<MertechPrintScalesDriver>, params: List<MessageData>): Int{
    // This stops at the first failing message, and SET_MESSAGE_BLOCK_DATA is then not sent.
    params.forEach {
        val res = addMessageToBlock(driver, it)
        if (res != 0){
            return res
        }
    }
    return driver.value.executeCommand(CommandType.SET_MESSAGE_BLOCK_DATA)
}
