package ru.obmenia.main

import androidx.compose.runtime.MutableState
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.MertechPrintScalesDriver.DriverResult
import driver.ParamType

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
    // The label format is always written, even when every align field is null, so this call still
    // sends EXT_SET_ALIGN_PARAMS_LABEL with only the format set.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // Null fields make no setIntParam call, so only the fields the caller filled in are written
    // before the command runs.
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
    // All parameters must be set before this call, because the command is executed after them. The
    // driver code is returned unchanged, and 0 means no error.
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
    // isError holds the driver's return code. Value fields are filled only when that code is 0, so
    // callers must check it before reading them.
    val res = DriverResult()
    res.isError = driver.value.executeCommand(CommandType.GET_AVAILABLE_FONTS)
    if (res.isError == 0) {
        val resByte = driver.value.getBytesArrayParam(ParamType.AvaibleFontsProp)
        // An empty reply leaves boolValue at its DriverResult default even though isError is 0.
        if (resByte.isNotEmpty()) {
            // Bit i of the first byte becomes index i, so 0x05 marks fonts 0 and 2 as available.
            // Sign extension from toInt does not change bits 0 to 7, and bytes after the first are
            // ignored.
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
    res.isError = driver.value.executeCommand(CommandType.GET_FORMAT_LABEL)
    if (res.isError == 0) {
        // iValue is assigned only when getIntParam yields a non-null value. Otherwise it keeps its
        // default even on success.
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
    // The string number has to be set before executeCommand, because GET_USER_TEXT is executed
    // after it.
    driver.value.setIntParam(ParamType.StringNumber, stringNumber)
    res.isError = driver.value.executeCommand(CommandType.GET_USER_TEXT)
    if (res.isError == 0) {
        // The text is read back only after a successful command. On error sValue stays unset.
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
    // Both the number and the text are set before the command, which is executed after them.
    driver.value.setIntParam(ParamType.StringNumber, stringNumber)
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
    // As in getUserText, the string number is set first and the name is read only when the code is
    // 0.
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
    // The number and name are set before SET_NAME_SHOP is executed.
    driver.value.setIntParam(ParamType.StringNumber, stringNumber)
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
    // The default of 0 is passed through as a clear-data type code like any other value.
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
    // The item code is set before GET_PLU_BY_CODE is executed.
    driver.value.setIntParam(ParamType.ItemCode, itemCode)
    res.isError = driver.value.executeCommand(CommandType.GET_PLU_BY_CODE)
    if (res.isError == 0) {
        // If getIntParam returns null, iValue keeps its default while isError is still 0.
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
    // Nullable numeric fields are skipped when null, so no setIntParam call is made for them.
    params.PLUNumber?.let { driver.value.setIntParam(ParamType.PLUNumber, it) }
    params.itemCode?.let { driver.value.setIntParam(ParamType.ItemCode, it) }
    // nameFirst is not null-checked. let runs on every call, so this string is always sent, even
    // when empty.
    params.nameFirst.let { driver.value.setStringParam(ParamType.NameFirst, it) }
    params.nameSecond.let { driver.value.setStringParam(ParamType.NameSecond, it) }
    params.price?.let { driver.value.setIntParam(ParamType.Price, it) }
    params.shelfLife?.let { driver.value.setIntParam(ParamType.ShelfLife, it) }
    params.tare?.let { driver.value.setIntParam(ParamType.Tare, it) }
    params.groupCode?.let { driver.value.setIntParam(ParamType.GroupCode, it) }
    params.messageNumber?.let { driver.value.setIntParam(ParamType.MessageNumber, it) }
    // ROSTEST is always sent, like nameFirst and nameSecond, because let here has no null check.
    params.ROSTEST.let { driver.value.setStringParam(ParamType.ROSTEST, it) }
    return driver.value.executeCommand(CommandType.SET_DATA_ABOUT_PRODUCT)
}
