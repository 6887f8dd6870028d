/*
 * Builds driver requests for products, categories, messages, lots, packers, category deletion and
 * database clearing. Every function creates its own result state starting at 0 and passes that
 * same state to each driver call. All input parameters are written before driverExecuteCommand,
 * and getters read their output parameters only after it. Text values go through
 * driverSetParamFromText, which picks the setter from the parameter's declared type, so blank or
 * non-numeric text for a numeric parameter is written as 0. The ADD_*_TO_JSON functions return the
 * final result code, while the others report it to the status line through changeRequestResult
 * under the command's title.
 */
package ru.obmenia.main.driverWrapper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.DriverCommands
import driver.DriverParamTypes
import driver.DriverParams
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.enums.CategoryDeleteType
import ru.obmenia.main.enums.TypeDBClearData
import ru.obmenia.main.resString
import ru.obmenia.section.barcode.getBarcodeJsonString
import ru.obmenia.section.products.classes.CategoryData
import ru.obmenia.section.products.classes.LotOfProductData
import ru.obmenia.section.products.classes.MessageData
import ru.obmenia.section.products.classes.ProductData

/**
 * Записывает параметр из текста по его типу (как при выполнении заданий: пустое число - 0), чтобы
 * значения прошлой записи не переходили в следующую.
 */
private fun driverSetParamFromText(param: DriverParams, value: String, result: MutableState<Int>) {
    // The setter is chosen by the parameter's own type, not by the caller, so the same text can
    // become an int, a string or bytes; for example "12" becomes 12 for an INT parameter and stays
    // "12" for a STRING one.
    when (param.type) {
        // Empty text, non-numeric text and numbers beyond Int range all become 0: "" -> 0, "7a" ->
        // 0, "3000000000" -> 0.
        DriverParamTypes.INT -> driverSetIntParam(param, value.toIntOrNull() ?: 0, result)
        // The boolean is false here and true only in the STRING_UTF8 branch; both branches pass
        // the text unchanged.
        DriverParamTypes.STRING -> driverSetStringParam(param, value, false, result)
        DriverParamTypes.STRING_UTF8 -> driverSetStringParam(param, value, true, result)
        // Bytes come from space-separated decimal numbers. Repeated spaces give empty pieces,
        // which are dropped; a non-number becomes 0; and toByte keeps only the low 8 bits, so "24
        // 12 25" -> [24, 12, 25] and "300" -> 44.
        DriverParamTypes.BYTE_ARRAY -> driverSetByteArrayParam(
            param,
            value.split(' ').filter { it != "" }.map { (it.toIntOrNull() ?: 0).toByte() }.toByteArray(),
            result
        )
    }
}

/**
 * Добавляет товар в JSON данные драйвера (отправка - sendFile с ScaleWorkingFileType.JSON_ITEMS).
 * Значения преобразуются так же, как при добавлении товара в задания.
 * @return код результата драйвера
 */
fun addProductToJSON(data: ProductData): Int {
    // A fresh state for each call, so a code left by an earlier product is never returned for this
    // one.
    val result = mutableStateOf(0)
    driverSetParamFromText(DriverParams.ITEM_CODE, data.code.value, result)
    driverSetParamFromText(DriverParams.PLU_NUMBER, data.pluNumber.value, result)
    driverSetParamFromText(DriverParams.NAME_FIRST_UTF8, data.name.value, result)
    driverSetParamFromText(DriverParams.ROSTEST_UTF8, data.rostestCode.value, result)
    //Цена в копейках: "12.5" -> "1250"
    driverSetParamFromText(DriverParams.PRICE, priceInKopecks(data.price.value), result)
    // Uses the same rouble-to-kopeck conversion as the price; text that is not a number, including
    // "", is sent as "" and left to the type-based conversion.
    driverSetParamFromText(DriverParams.DISCOUNT_PRICE, priceInKopecks(data.discountPrice.value), result)
    // Blank tare, piece weight, message number and min/max weight are replaced by "0" before
    // conversion, while fields without this substitution, such as the code or shelf life in days,
    // are passed as typed.
    driverSetParamFromText(DriverParams.TARE, if (data.tare.value == "") "0" else data.tare.value, result)
    driverSetParamFromText(DriverParams.GOODS_TYPE, data.productType.value.code.toString(), result)
    driverSetParamFromText(DriverParams.PIECE_WEIGHT, if (data.pieceWeight.value == "") "0" else data.pieceWeight.value, result)
    driverSetParamFromText(DriverParams.GROUP_CODE, data.category.value, result)
    driverSetParamFromText(DriverParams.MESSAGE_NUMBER, if (data.message.value == "") "0" else data.message.value, result)
    driverSetParamFromText(DriverParams.SHELF_LIFE_IN_DAYS, data.shelfLife.value, result)
    //Даты ddmmyy передаются байтами день, месяц, год
    driverSetParamFromText(DriverParams.SHELF_LIFE_DATE,
        if (data.shelfLifeDate.value == "") "00 00 00" else data.shelfLifeDate.value.chunked(2).joinToString(" "), result)
    // Split the same way as the shelf-life date: "241225" -> "24 12 25", and an empty field
    // becomes three zero bytes.
    driverSetParamFromText(DriverParams.MANUFACTURED_DATE,
        if (data.manufactureDate.value == "") "00 00 00" else data.manufactureDate.value.chunked(2).joinToString(" "), result)
    // Only the literal text "null" is turned into "0"; an empty template text is passed on
    // unchanged.
    driverSetParamFromText(DriverParams.LABEL_FORMAT, if (data.labelTemplate.value == "null") "0" else data.labelTemplate.value, result)
    driverSetParamFromText(DriverParams.LABEL_FORMAT_FOR_DISCOUNT, data.labelDiscountTemplate.value, result)
    // The barcode structures go as one JSON array string built by getBarcodeJsonString, which
    // leaves out structures whose text is empty.
    driverSetParamFromText(DriverParams.JSON_BARCODE_STRUCTURE, getBarcodeJsonString(data.barcodeStructures), result)
    // A missing prefix type becomes "", and so does a missing shelf-life type below, which is sent
    // by its enum name rather than a code.
    driverSetParamFromText(DriverParams.PREFIX_BC_TYPE, data.barcodePrefixType.value?.code?.toString() ?: "", result)
    driverSetParamFromText(DriverParams.MIN_WEIGHT, if (data.minWeight.value == "") "0" else data.minWeight.value, result)
    driverSetParamFromText(DriverParams.MAX_WEIGHT, if (data.maxWeight.value == "") "0" else data.maxWeight.value, result)
    driverSetParamFromText(DriverParams.WRAPPING_TYPE, data.wrappingType.value, result)
    driverSetParamFromText(DriverParams.GTIN, data.gtin.value, result)
    driverSetParamFromText(DriverParams.BUTTON_NUMBER, data.buttonNumber.value, result)
    driverSetParamFromText(DriverParams.SHELF_LIFE_TYPE, data.shelfLifeType.value?.name ?: "", result)
    // Three states: true -> "1", false -> "0", null -> "".
    driverSetParamFromText(DriverParams.LEARNING_MODE_ENABLED,
        if (data.learningModeEnabled.value == true) "1" else if (data.learningModeEnabled.value == false) "0" else "", result)
    // The command runs only once every parameter above has been written.
    driverExecuteCommand(DriverCommands.ADD_PRODUCT_TO_JSON_DATA, result)
    return result.value
}

/** Цена текстом в рублях -> копейки текстом; не число - "" */
fun priceInKopecks(price: String): String = price.toDoubleOrNull()?.let { Math.round(it * 100).toString() } ?: ""

/**
 * Adds one category from its group code and name and returns the driver's result code, like
 * addProductToJSON.
 */
fun addCategoryToJSON(data: CategoryData): Int {
    val result = mutableStateOf(0)
    driverSetParamFromText(DriverParams.GROUP_CODE, data.idCategory.value, result)
    driverSetParamFromText(DriverParams.CATEGORY_NAME, data.name.value, result)
    driverExecuteCommand(DriverCommands.ADD_CATEGORY_TO_JSON_DATA, result)
    return result.value
}

/**
 * Adds one message by number and text and returns the driver's result code.
 */
fun addMessageToJSON(data: MessageData): Int {
    val result = mutableStateOf(0)
    driverSetParamFromText(DriverParams.MESSAGE_NUMBER, data.id.value, result)
    //Перенос строки передается двумя символами \n
    driverSetParamFromText(DriverParams.MESSAGE_STRING_UTF8, data.value.value.replace("\n", "\\n"), result)
    driverExecuteCommand(DriverCommands.ADD_MESSAGE_TO_JSON_DATA, result)
    return result.value
}

/**
 * Adds one lot for a product code and returns the driver's result code.
 */
fun addLotOfProductToJSON(data: LotOfProductData): Int {
    val result = mutableStateOf(0)
    driverSetParamFromText(DriverParams.ITEM_CODE, data.productCode.value, result)
    // Unlike addProductToJSON there is no "00 00 00" default here. An empty date gives "" after
    // chunking, and an odd-length text leaves a one-character last piece, e.g. "24122" -> "24 12
    // 2".
    driverSetParamFromText(DriverParams.MANUFACTURED_DATE, data.manufactureDate.value.chunked(2).joinToString(" "), result)
    driverSetParamFromText(DriverParams.SHELF_LIFE_DATE, data.shelfLifeDate.value.chunked(2).joinToString(" "), result)
    // The shelf-life time is split into two-character pieces the same way, e.g. "1530" -> "15 30".
    driverSetParamFromText(DriverParams.SHELF_LIFE_TIME, data.shelfLifeTime.value.chunked(2).joinToString(" "), result)
    driverExecuteCommand(DriverCommands.ADD_LOT_OF_PRODUCT_TO_JSON_DATA, result)
    return result.value
}

/**
 * Получает признак использования кода группы (0 - код группы, 1 - дата изготовления)
 */
fun getUsingGroupCode(
    useGroupCodeAsProp: MutableState<Int>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val result = mutableStateOf(0)
    // The command runs first, and USE_GROUP_CODE_AS_PROP is read into the caller's state
    // afterwards, so the state holds the value the command returned.
    driverExecuteCommand(DriverCommands.GET_USING_GROUP_CODE, result)
    driverGetIntParam(DriverParams.USE_GROUP_CODE_AS_PROP, useGroupCodeAsProp, result)
    changeRequestResult(scope, connectData, resString.commandGetUsingGroupCode, result.value)
}

fun setUsingGroupCode(
    useGroupCodeAsProp: MutableState<Int>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val result = mutableStateOf(0)
    // The reverse of the getter's order: the value is written from the state before
    // SET_USING_GROUP_CODE runs.
    driverSetIntParam(DriverParams.USE_GROUP_CODE_AS_PROP, useGroupCodeAsProp, result)
    driverExecuteCommand(DriverCommands.SET_USING_GROUP_CODE, result)
    changeRequestResult(scope, connectData, resString.commandSetUsingGroupCode, result.value)
}

/**
 * Получает имя упаковщика с номером level
 */
fun getPacker(
    level: MutableState<String>,
    name: MutableState<String>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val result = mutableStateOf(0)
    // PACKER_LEVEL is an input written before the command; PACKER_NAME is read back only after it.
    driverSetParamFromText(DriverParams.PACKER_LEVEL, level.value, result)
    driverExecuteCommand(DriverCommands.GET_PACKER, result)
    driverGetStringParam(DriverParams.PACKER_NAME, name, result)
    changeRequestResult(scope, connectData, resString.commandGetPacker, result.value)
}

fun setPacker(
    level: MutableState<String>,
    name: MutableState<String>,
    password: MutableState<String>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val result = mutableStateOf(0)
    // Level, name and password are all written before SET_PACKER runs.
    driverSetParamFromText(DriverParams.PACKER_LEVEL, level.value, result)
    driverSetParamFromText(DriverParams.PACKER_NAME, name.value, result)
    driverSetParamFromText(DriverParams.PACKER_PASSWORD, password.value, result)
    driverExecuteCommand(DriverCommands.SET_PACKER, result)
    changeRequestResult(scope, connectData, resString.commandSetPacker, result.value)
}

fun deletePacker(
    level: MutableState<String>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val result = mutableStateOf(0)
    // Only the level is sent; this call writes no name or password.
    driverSetParamFromText(DriverParams.PACKER_LEVEL, level.value, result)
    driverExecuteCommand(DriverCommands.DELETE_PACKER, result)
    changeRequestResult(scope, connectData, resString.commandDeletePacker, result.value)
}

/**
 * Удаляет категорию categoryForDelete (0 - все категории) способом categoryDeleteType; при
 * WITH_REBINDING товары переносятся в категорию newCategory
 */
fun deleteCategory(
    categoryForDelete: MutableState<String>,
    categoryDeleteType: CategoryDeleteType,
    newCategory: MutableState<String>? = null,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val result = mutableStateOf(0)
    driverSetParamFromText(DriverParams.GROUP_CODE, categoryForDelete.value, result)
    // The delete mode is written as its enum code directly, without the text conversion used for
    // the group codes.
    driverSetIntParam(DriverParams.CATEGORY_DELETE_TYPE, categoryDeleteType.code, result)
    // NEW_GROUP_CODE is written only when a new category is given; with null, this call sets no
    // new group code.
    if (newCategory != null) driverSetParamFromText(DriverParams.NEW_GROUP_CODE, newCategory.value, result)
    driverExecuteCommand(DriverCommands.DELETE_CATEGORY, result)
    changeRequestResult(scope, connectData, resString.commandDeleteCategory, result.value)
}

/**
 * Очищает базу данных товаров и/или сообщений
 */
fun clearDBProductsAndMessages(
    typeDBClearData: MutableState<TypeDBClearData>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    val result = mutableStateOf(0)
    // The mode code comes from TypeDBClearData: 0 clears products and messages, 1 only products, 2
    // only messages.
    driverSetIntParam(DriverParams.TYPE_DB_CLEAR_DATA, typeDBClearData.value.code, result)
    driverExecuteCommand(DriverCommands.CLEAR_DB_PRODUCTS_AND_MESSAGES, result)
    changeRequestResult(scope, connectData, resString.commandClearDBProductsAndMessages, result.value)
}
