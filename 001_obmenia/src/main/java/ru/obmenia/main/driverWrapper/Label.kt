/*
 * Bridges the label screens and the shared scale driver: each function copies Compose state into
 * driver parameters, runs one driver command, copies any output parameters back into state, and
 * reports the outcome with changeRequestResult. Setters fill every input parameter before
 * driverExecuteCommand, and getters read output parameters only after it, so that order must be
 * kept. A local result state is passed through the helper calls, and its final value is what gets
 * reported. Layout getters merge the scale's item positions into the edited label, treating a y of
 * 0 as an absent item, so stored y values are one less than the scale's and setters add one back.
 */
package ru.obmenia.main.driverWrapper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.DriverCommands
import driver.DriverParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driver
import ru.obmenia.main.enums.LabelBarcodeItems
import ru.obmenia.main.enums.LabelImageItems
import ru.obmenia.main.enums.LabelTextItems
import ru.obmenia.main.resString
import ru.obmenia.section.label.LabelSectionInfo
import ru.obmenia.section.label.classes.BarcodeItem
import ru.obmenia.section.label.classes.GraphicItem
import ru.obmenia.section.label.classes.ImageItem
import ru.obmenia.section.label.classes.LabelTemplate
import ru.obmenia.section.label.classes.TextItem
import ru.obmenia.section.label.parseJsonString

/**
 * Reads the label format number, or the total-label format when isTotalLabel is true, into format
 * as a string; a null read empties format rather than keeping the previous text.
 */
fun getFormatLabel(format: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, isTotalLabel: Boolean) {
    val result = mutableStateOf(0)
    driverExecuteCommand(if(!isTotalLabel) DriverCommands.GET_FORMAT_LABEL else DriverCommands.GET_FORMAT_TOTAL_LABEL, result)

    // The format is read only after the command has run, and the same flag that picked the command
    // also picks which command name is reported.
    format.value = driverGetStringParam(DriverParams.LABEL_FORMAT, result) ?: ""
    changeRequestResult(scope, connectData, if(!isTotalLabel) resString.commandGetFormatLabel else resString.commandGetFormatTotalLabel,  result.value)
}

/**
 * Sends format as the label or total-label format number. Non-numeric text such as "" or "A1"
 * skips the LABEL_FORMAT assignment, yet the set command still runs and its result is still
 * reported.
 */
fun setFormatLabel(format: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, isTotalLabel: Boolean) {
    if (format.value.toIntOrNull() != null)
        driver.setIntParam(DriverParams.LABEL_FORMAT, format.value.toInt())
    val result = mutableStateOf(0)
    driverExecuteCommand(if(!isTotalLabel) DriverCommands.SET_FORMAT_LABEL else DriverCommands.SET_FORMAT_TOTAL_LABEL, result)

    changeRequestResult(scope, connectData, if(!isTotalLabel) resString.commandSetFormatLabel else resString.commandSetFormatTotalLabel,  result.value)
}

/**
 * Fetches user text line stringNumber from the scale into userText, in UTF-8 form by default; utf8
 * picks both the command and the matching parameter, so the two must stay paired.
 */
fun getUserText(stringNumber: Int, userText: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, utf8: Boolean = true) {
    val result = mutableStateOf(0)
    // The line number must be in place before the command runs, and passing result lets this
    // step's outcome count toward the reported code.
    driverSetIntParam(DriverParams.STRING_NUMBER, stringNumber, result)
    driverExecuteCommand(if (utf8) DriverCommands.GET_USER_TEXT_UTF8 else DriverCommands.GET_USER_TEXT, result)

    userText.value = driverGetStringParam(if (utf8) DriverParams.STATIC_TEXT_PROP_UTF8 else DriverParams.STATIC_TEXT_PROP, result) ?: ""
    // On any nonzero result the text just read is replaced by a placeholder; for example,
    // stringNumber 3 gives defTextUserText followed by " 3", so after a failure the field shows
    // that placeholder instead of the read value.
    if (result.value != 0)
        userText.value = resString.defTextUserText + " " + stringNumber
    changeRequestResult(scope, connectData, resString.commandGetUserText,  result.value)
}

/**
 * Writes userText as line stringNumber, choosing the UTF-8 or plain command and parameter together
 * from utf8; the line number and text are both set before the command runs.
 */
fun setUserText(stringNumber: Int, userText: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, utf8: Boolean = true) {
    val result = mutableStateOf(0)
    driverSetIntParam(DriverParams.STRING_NUMBER, stringNumber, result)
    // This call is not given result, so only the line-number step and the command affect the
    // reported code.
    driverSetStringParam(if (utf8) DriverParams.STATIC_TEXT_PROP_UTF8 else DriverParams.STATIC_TEXT_PROP, userText, utf8)
    driverExecuteCommand(if (utf8) DriverCommands.SET_USER_TEXT_UTF8 else DriverCommands.SET_USER_TEXT, result)

    changeRequestResult(scope, connectData, resString.commandSetUserText,  result.value)
}

/**
 * Mirrors getUserText for the shop name line: it sets the line number, runs the get command, then
 * reads SHOP_NAME or its UTF-8 variant. Unlike getUserText there is no placeholder on failure; a
 * null read simply empties shopName.
 */
fun getNameShop(stringNumber: Int, shopName: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, utf8: Boolean = true) {
    val result = mutableStateOf(0)
    driverSetIntParam(DriverParams.STRING_NUMBER, stringNumber, result)
    driverExecuteCommand(if (utf8) DriverCommands.GET_NAME_SHOP_UTF8 else DriverCommands.GET_NAME_SHOP, result)

    shopName.value = driverGetStringParam(if (utf8) DriverParams.SHOP_NAME_UTF8 else DriverParams.SHOP_NAME, result) ?: ""

    changeRequestResult(scope, connectData, resString.commandGetNameShop,  result.value)
}

/**
 * Mirrors setUserText for the shop name: line number, then name text, then the set command, with
 * utf8 choosing command and parameter as a pair.
 */
fun setNameShop(stringNumber: Int, shopName: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, utf8: Boolean = true) {
    val result = mutableStateOf(0)
    driverSetIntParam(DriverParams.STRING_NUMBER, stringNumber, result)
    driverSetStringParam(if (utf8) DriverParams.SHOP_NAME_UTF8 else DriverParams.SHOP_NAME, shopName, utf8)
    driverExecuteCommand(if (utf8) DriverCommands.SET_NAME_SHOP_UTF8 else DriverCommands.SET_NAME_SHOP, result)

    changeRequestResult(scope, connectData, resString.commandSetNameShop,  result.value)
}

fun getCurrency(code: MutableState<Int>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_CURRENCY, result)
    // The currency code is the command's output, so it is read after GET_CURRENCY, straight into
    // code.
    driverGetIntParam(DriverParams.CURRENCY_CODE, code, result)

    changeRequestResult(scope, connectData, resString.commandGetCurrency,  result.value)
}

/**
 * Sends code as the currency code; the parameter has to be set before SET_CURRENCY runs.
 */
fun setCurrency(code: MutableState<Int>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val result = mutableStateOf(0)
    driverSetIntParam(DriverParams.CURRENCY_CODE, code, result)
    driverExecuteCommand(DriverCommands.SET_CURRENCY, result)

    changeRequestResult(scope, connectData, resString.commandSetCurrency,  result.value)
}

/**
 * Fills fontList with eight availability flags taken from the first byte the scale returns. When
 * notBroadcastModeCheck() is false no command is sent, and the error text for code -1 is written
 * straight into commandResults instead of going through changeRequestResult.
 */
fun getAvailableFonts(fontList: MutableList<Boolean>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    if (connectData.value.notBroadcastModeCheck()) {
        val result = mutableStateOf(0)
        driverExecuteCommand(DriverCommands.GET_AVAILABLE_FONTS, result)
        val byteArray = mutableStateOf(byteArrayOf())
        driverGetByteArrayParam(DriverParams.AVAILABLE_FONT_PROP, byteArray, result)
        // The list is replaced only on success with data; on failure or an empty array the old
        // flags stay, while the code is still reported below. Bytes after the first are ignored.
        if (result.value == 0 && byteArray.value.isNotEmpty()) {
            fontList.clear()
            // Each bit of the first byte marks whether the corresponding font is available
            for (i in 0..7)
                // Bit i of the first byte becomes entry i: a byte of 0x05 gives true, false, true,
                // then five falses. A negative byte works too, since only the low eight bits are
                // tested.
                fontList.add((byteArray.value[0].toInt() shr i) and 1 ==1)
        }
        changeRequestResult(scope, connectData, resString.commandGetAvailableFonts,  result.value)
    } else {
        connectData.value.commandResults.value = getErrorDescription(-1)
    }
}

/**
 * Pulls the base layout of the label format being edited from the scale and reconciles editedLabel
 * with it: items the scale places are updated or added, and items it reports as absent are
 * removed. Existing items keep every field other than x and y, such as font and align.
 */
fun getParamsLabel(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    // The format number is set before GET_PARAMS_LABEL so the command fetches this label; this
    // setter does not feed result.
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_PARAMS_LABEL, result)

    // Label length is read before the success check, so a failed command can still overwrite
    // height with an empty string when the read returns null.
    labelSection.value.editedLabel.value.height.value = driverGetStringParam(DriverParams.LABEL_LENGTH, result) ?: ""
    // Nothing is merged when the command fails, so editedLabel keeps its previous items.
    if(result.value == 0) {
        listOf(LabelTextItems.NAME_PRODUCT, LabelTextItems.NAME_SHOP, LabelTextItems.DATE, LabelTextItems.TIME, LabelTextItems.DATE_SHELF_LIFE, LabelTextItems.WEIGHT, LabelTextItems.TARE, LabelTextItems.PRICE_PRODUCT, LabelTextItems.NUMBER_LABEL,
            LabelTextItems.NUMBER_SCALES, LabelTextItems.GROUP_CODE, LabelTextItems.MESSAGES, LabelTextItems.COST, LabelTextItems.TEXT_PACKED, LabelTextItems.TEXT_DATE_SHELF_LIFE, LabelTextItems.TEXT_WEIGHT, LabelTextItems.TEXT_PRICE, LabelTextItems.TEXT_COST,
            LabelTextItems.NUMBER_PLU, LabelTextItems.CODE_PRODUCT, LabelTextItems.QUANTITY_OPERATIONS_SUM).forEach {
            // These 21 text types are the ones this command covers; the same list appears in
            // setParamsLabel and must stay in step with it. condition tells whether the edited
            // label already holds an item of this type.
            val condition = labelSection.value.editedLabel.value.textItems.map { textLabel -> textLabel.type }.contains(it)
            val y = mutableStateOf(0)
            // Every listed type must define yParam and xParam or the !! throws; y is read first
            // because it alone decides whether the item is present.
            driverGetIntParam(it.yParam!!, y, result)
            if (y.value != 0) {
                if (condition) {
                    val labelItem = labelSection.value.editedLabel.value.textItems.first { textLabel -> textLabel.type == it }
                    labelItem.x.value = driverGetStringParam(it.xParam!!, result) ?: "0"
                    // The scale's y is shifted down by one for storage, so a scale y of 5 becomes
                    // "4"; setParamsLabel applies the matching +1.
                    labelItem.y.value = (y.value - 1).toString()
                } else
                    labelSection.value.editedLabel.value.textItems.add(TextItem(it, mutableStateOf(driverGetStringParam(it.xParam!!, result) ?: "0"), mutableStateOf((y.value - 1).toString())))
            } else {
                // A y of 0 removes every item of this type, not just the first.
                if (condition)
                    labelSection.value.editedLabel.value.textItems.removeAll { textLabelItem -> textLabelItem.type == it }
            }
        }

        // Image items are matched by number (it.code) rather than by type, and only images 1 and 2
        // belong to this command; images 3 and 4 are handled by the Ex pair.
        listOf(LabelImageItems.IMAGE_1, LabelImageItems.IMAGE_2).forEach {
            val condition = labelSection.value.editedLabel.value.imageItems.map { imageItem -> imageItem.imageNumber }.contains(it.code)
            val y = mutableStateOf(0)
            driverGetIntParam(it.yParam!!, y, result)
            if (y.value != 0) {
                if (condition) {
                    val labelItem = labelSection.value.editedLabel.value.imageItems.first { imageLabel -> imageLabel.imageNumber == it.code }
                    labelItem.x.value = driverGetStringParam(it.xParam!!, result) ?: "0"
                    labelItem.y.value = (y.value - 1).toString()
                } else
                    labelSection.value.editedLabel.value.imageItems.add(ImageItem(it.code, mutableStateOf(driverGetStringParam(it.xParam!!, result) ?: "0"), mutableStateOf((y.value - 1).toString())))
            } else {
                if (condition)
                    labelSection.value.editedLabel.value.imageItems.removeAll { imageLabelItem -> imageLabelItem.imageNumber == it.code }
            }
        }

        // The barcode uses the fixed BC_ parameters instead of per-item xParam and yParam, and
        // only the BARCODE type is handled; data matrix items are left to getDatamatrixParam.
        listOf(LabelBarcodeItems.BARCODE).forEach {
            val condition = labelSection.value.editedLabel.value.barcodeItems.map { barcodeItem -> barcodeItem.type }.contains(it)
            val y = mutableStateOf(0)
            driverGetIntParam(DriverParams.BC_Y_POS, y, result)
            if (y.value != 0) {
                if (condition) {
                    val labelItem = labelSection.value.editedLabel.value.barcodeItems.first { barcodeLabel -> barcodeLabel.type == it }
                    labelItem.x.value = driverGetStringParam(DriverParams.BC_X_POS, result) ?: "0"
                    labelItem.y.value = (y.value - 1).toString()
                    // Width is not read from the scale; this branch sets it to "25".
                    labelItem.width.value = "25"
                    // Stored height is the scale height minus 7, so a scale height of 30 becomes
                    // "23"; a null or non-numeric read stores "7". setParamsLabel adds the 7 back.
                    labelItem.height.value = ((driverGetStringParam(DriverParams.BC_HEIGHT, result)?.toIntOrNull()?.minus(7)) ?: 7).toString()
                } else
                    labelSection.value.editedLabel.value.barcodeItems.add(BarcodeItem(it, x = mutableStateOf(driverGetStringParam(DriverParams.BC_X_POS, result) ?: "0"), y = mutableStateOf((y.value - 1).toString()),
                        width = mutableStateOf("25"), height = mutableStateOf(((driverGetStringParam(DriverParams.BC_HEIGHT, result)?.toIntOrNull()?.minus(7)) ?: 7).toString())))
            } else {
                if (condition)
                    labelSection.value.editedLabel.value.barcodeItems.removeAll { barcodeItemLabel -> barcodeItemLabel.type == it }
            }
        }
        // The rectangle's positions are mapped as follows: RECT_LEFT_POS and RECT_RIGHT_POS carry
        // y and yEnd, and RECT_UP_POS and RECT_BOTTOM_POS carry x and xEnd. Each y is shifted down
        // by one, as for items.
        val y = mutableStateOf(0)
        driverGetIntParam(DriverParams.RECT_LEFT_POS, y, result)
        val yEnd = mutableStateOf(0)
        driverGetIntParam(DriverParams.RECT_RIGHT_POS, yEnd, result)
        // The rectangle counts as present only when both y values are nonzero; a zero in either
        // clears all graphic items.
        if (y.value != 0 && yEnd.value != 0) {
            if (labelSection.value.editedLabel.value.graphicItems.isNotEmpty()) {
                // Only the first graphic item is updated; any further items in the list are left
                // as they are.
                val first = labelSection.value.editedLabel.value.graphicItems.first()
                first.x.value = driverGetStringParam(DriverParams.RECT_UP_POS, result) ?: "0"
                first.y.value = (y.value - 1).toString()
                first.xEnd.value = driverGetStringParam(DriverParams.RECT_BOTTOM_POS, result) ?: "0"
                first.yEnd.value = (yEnd.value - 1).toString()
            } else {
                labelSection.value.editedLabel.value.graphicItems.add(GraphicItem(mutableStateOf(driverGetStringParam(DriverParams.RECT_UP_POS, result) ?: "0"), mutableStateOf((y.value - 1).toString()),
                    mutableStateOf(driverGetStringParam(DriverParams.RECT_BOTTOM_POS, result) ?: "0"), mutableStateOf((yEnd.value - 1).toString())))
            }
        } else {
            if (labelSection.value.editedLabel.value.graphicItems.isNotEmpty())
                labelSection.value.editedLabel.value.graphicItems.clear()
        }
    }

    // Reported whether or not the merge ran, using the result left after all reads.
    changeRequestResult(scope, connectData, resString.commandGetParamsLabel,  result.value)
}

/**
 * Writes the edited label's base layout to the scale for its format: each known text type, images
 * 1 and 2, the barcode and the rectangle are set, then SET_PARAMS_LABEL sends them in one command.
 * Types missing from the edited label are sent as zeros, the value getParamsLabel reads as absent.
 */
fun setParamsLabel(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)
    val argH = labelSection.value.editedLabel.value.height.value
    // Height is sent only when it parses as an integer; otherwise this call does not set
    // LABEL_LENGTH.
    if (argH.toIntOrNull() != null)
        driver.setIntParam(DriverParams.LABEL_LENGTH, argH.toInt())

    // Every parameter in this function goes through driver.setIntParam directly, so result
    // reflects only the final command.
    val result = mutableStateOf(0)
    listOf(LabelTextItems.NAME_PRODUCT, LabelTextItems.NAME_SHOP, LabelTextItems.DATE, LabelTextItems.TIME, LabelTextItems.DATE_SHELF_LIFE, LabelTextItems.WEIGHT, LabelTextItems.TARE, LabelTextItems.PRICE_PRODUCT, LabelTextItems.NUMBER_LABEL,
        LabelTextItems.NUMBER_SCALES, LabelTextItems.GROUP_CODE, LabelTextItems.MESSAGES, LabelTextItems.COST, LabelTextItems.TEXT_PACKED, LabelTextItems.TEXT_DATE_SHELF_LIFE, LabelTextItems.TEXT_WEIGHT, LabelTextItems.TEXT_PRICE, LabelTextItems.TEXT_COST,
        LabelTextItems.NUMBER_PLU, LabelTextItems.CODE_PRODUCT, LabelTextItems.QUANTITY_OPERATIONS_SUM).forEach {
        // Must list the same 21 types as getParamsLabel so that a read followed by a write
        // round-trips.
        val condition = labelSection.value.editedLabel.value.textItems.map { textLabel -> textLabel.type }.contains(it)
        if(condition) {
            val labelItem = labelSection.value.editedLabel.value.textItems.first { textLabel -> textLabel.type == it }
            driver.setIntParam(it.xParam!!, if (labelItem.x.value.toIntOrNull() != null) labelItem.x.value.toInt() else 0)
            // Stored y is raised by one on the way out, so "4" becomes 5; an unparseable y is sent
            // as 0, which getParamsLabel treats as absent, so a bad y drops the item.
            driver.setIntParam(it.yParam!!, if (labelItem.y.value.toIntOrNull() != null) (labelItem.y.value.toInt() + 1) else 0)
        } else {
            // Absent types get 0 for both coordinates.
            driver.setIntParam(it.xParam!!, 0)
            driver.setIntParam(it.yParam!!, 0)
        }
    }

    listOf(LabelImageItems.IMAGE_1, LabelImageItems.IMAGE_2).forEach {
        val condition = labelSection.value.editedLabel.value.imageItems.map { imageItem -> imageItem.imageNumber }.contains(it.code)
        if(condition) {
            val labelItem = labelSection.value.editedLabel.value.imageItems.first { imageItem -> imageItem.imageNumber == it.code }
            driver.setIntParam(it.xParam!!, if (labelItem.x.value.toIntOrNull() != null) labelItem.x.value.toInt() else 0)
            driver.setIntParam(it.yParam!!, if (labelItem.y.value.toIntOrNull() != null) (labelItem.y.value.toInt() + 1) else 0)
        } else {
            driver.setIntParam(it.xParam!!, 0)
            driver.setIntParam(it.yParam!!, 0)
        }
    }

    listOf(LabelBarcodeItems.BARCODE).forEach {
        val condition = labelSection.value.editedLabel.value.barcodeItems.map { barcodeItem -> barcodeItem.type }.contains(it)
        if(condition) {
            val labelItem = labelSection.value.editedLabel.value.barcodeItems.first { barcodeItem -> barcodeItem.type == it }
            driver.setIntParam(DriverParams.BC_X_POS, if (labelItem.x.value.toIntOrNull() != null) labelItem.x.value.toInt() else 0)
            driver.setIntParam(DriverParams.BC_Y_POS, if (labelItem.y.value.toIntOrNull() != null) (labelItem.y.value.toInt() + 1) else 0)
            // Height gets 7 added back, so "23" becomes 30; an unparseable height sends 7, which
            // reads back as "0".
            driver.setIntParam(DriverParams.BC_HEIGHT, if (labelItem.height.value.toIntOrNull() != null) (labelItem.height.value.toInt() + 7) else 7)
        } else {
            driver.setIntParam(DriverParams.BC_X_POS, 0)
            driver.setIntParam(DriverParams.BC_Y_POS, 0)
            // With no barcode the position is zeroed, but height is still sent as 7, the value
            // matching a stored height of 0.
            driver.setIntParam(DriverParams.BC_HEIGHT, 7)
        }
    }

    // With no rectangle, all four rectangle positions are zeroed.
    if(labelSection.value.editedLabel.value.graphicItems.isEmpty()) {
        driver.setIntParam(DriverParams.RECT_UP_POS, 0)
        driver.setIntParam(DriverParams.RECT_LEFT_POS, 0)
        driver.setIntParam(DriverParams.RECT_BOTTOM_POS, 0)
        driver.setIntParam(DriverParams.RECT_RIGHT_POS, 0)
    } else {
        // Every item writes the same four parameters, so with more than one item only the last
        // item's values are in place when the command runs.
        labelSection.value.editedLabel.value.graphicItems.forEach {
            driver.setIntParam(DriverParams.RECT_UP_POS, if (it.x.value.toIntOrNull() != null) it.x.value.toInt() else 0)
            // As with text items, the y pair is raised by one and unparseable values become 0.
            driver.setIntParam(DriverParams.RECT_LEFT_POS, if (it.y.value.toIntOrNull() != null) (it.y.value.toInt() + 1) else 0)
            driver.setIntParam(DriverParams.RECT_BOTTOM_POS, if (it.xEnd.value.toIntOrNull() != null) it.xEnd.value.toInt() else 0)
            driver.setIntParam(DriverParams.RECT_RIGHT_POS, if (it.yEnd.value.toIntOrNull() != null) (it.yEnd.value.toInt() + 1) else 0)
        }
    }

    // Runs only after every parameter above is set; this is the only step whose outcome reaches
    // result.
    driverExecuteCommand(DriverCommands.SET_PARAMS_LABEL, result)

    changeRequestResult(scope, connectData, resString.commandSetParamsLabel,  result.value)
}

/**
 * Same merge as getParamsLabel, but for the extended item set: 16 more text types, images 3 and 4,
 * and the barcode's line verification flag.
 */
fun getParamsLabelEx(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_ADDING_PARAMS_LABEL, result)

    // The success check is made once before the loop, not again for each item.
    if (result.value == 0) listOf(LabelTextItems.DATE_SHELF_LIFE_IN_DAYS, LabelTextItems.DATE_MANUFACTURING, LabelTextItems.GROSS_WEIGHT, LabelTextItems.CALCULATED_NET_WEIGHT, LabelTextItems.CURRENCY_EQUIVALENT_COST,
    LabelTextItems.TEXT_EXPIRATION_DATE, LabelTextItems.TEXT_DATE_CREATE, LabelTextItems.TEXT_GROSS_WEIGHT, LabelTextItems.TEXT_GLOBAL_1,
    LabelTextItems.TEXT_GLOBAL_2, LabelTextItems.TEXT_GLOBAL_3, LabelTextItems.TEXT_GLOBAL_4, LabelTextItems.TEXT_GLOBAL_5,
    LabelTextItems.TEXT_LABEL_NUMBER, LabelTextItems.TEXT_SCALES_NUMBER, LabelTextItems.PACKER_NAME).forEach {
        val condition = labelSection.value.editedLabel.value.textItems.map { textLabel -> textLabel.type }.contains(it)
        val y = mutableStateOf(0)
        driverGetIntParam(it.yParam!!, y, result)
        if (y.value != 0) {
            if (condition) {
                val labelItem = labelSection.value.editedLabel.value.textItems.first { textItem -> textItem.type == it }
                labelItem.x.value = driverGetStringParam(it.xParam!!, result) ?: "0"
                labelItem.y.value = (y.value - 1).toString()
            } else
                labelSection.value.editedLabel.value.textItems.add(TextItem(it, mutableStateOf(driverGetStringParam(it.xParam!!, result) ?: "0"), mutableStateOf((y.value - 1).toString())))
        } else {
            if (condition)
                labelSection.value.editedLabel.value.textItems.removeAll { textItem -> textItem.type == it }
        }
    }

    // result is checked again here, so any nonzero value left by the text loop skips the image
    // merge.
    if (result.value == 0) listOf(LabelImageItems.IMAGE_3, LabelImageItems.IMAGE_4).forEach {
        val condition = labelSection.value.editedLabel.value.imageItems.map { imageItem -> imageItem.imageNumber }.contains(it.code)
        val y = mutableStateOf(0)
        driverGetIntParam(it.yParam!!, y, result)
        if (y.value != 0) {
            if(condition) {
                val labelItem = labelSection.value.editedLabel.value.imageItems.first { imageItem -> imageItem.imageNumber == it.code }
                labelItem.x.value = driverGetStringParam(it.xParam!!, result) ?: "0"
                labelItem.y.value = (y.value - 1).toString()
            } else
                labelSection.value.editedLabel.value.imageItems.add(ImageItem(it.code, mutableStateOf(driverGetStringParam(it.xParam!!, result) ?: "0"), mutableStateOf((y.value - 1).toString())))
        } else {
            if (condition)
                labelSection.value.editedLabel.value.imageItems.removeAll { imageItem -> imageItem.imageNumber == it.code }
        }
    }


    // This block has no success check and runs whenever the edited label holds a BARCODE item.
    listOf(LabelBarcodeItems.BARCODE).forEach {
        val condition = labelSection.value.editedLabel.value.barcodeItems.map { barcodeItem -> barcodeItem.type }.contains(it)
        if (condition) {
            val numToInt = mutableStateOf(0)
            driverGetIntParam(DriverParams.BC_TEST_LINE, numToInt, result)
            // The flag is copied to every barcode item, data matrix ones included, and only a
            // value of exactly 1 counts as on.
            labelSection.value.editedLabel.value.barcodeItems.forEach { item ->
                item.lineVerification.value = numToInt.value == 1
            }
        }
    }

    changeRequestResult(scope, connectData, resString.commandGetAddingParamsLabel,  result.value)
}

/**
 * Extended-set counterpart of setParamsLabel: it sends the 16 extra text types, images 3 and 4 and
 * the barcode line verification flag, zeroing whatever the edited label lacks, then runs
 * SET_ADDING_PARAMS_LABEL.
 */
fun setParamsLabelEx(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)

    val result = mutableStateOf(0)
    listOf(LabelTextItems.DATE_SHELF_LIFE_IN_DAYS, LabelTextItems.DATE_MANUFACTURING, LabelTextItems.GROSS_WEIGHT, LabelTextItems.CALCULATED_NET_WEIGHT, LabelTextItems.CURRENCY_EQUIVALENT_COST,
        LabelTextItems.TEXT_EXPIRATION_DATE, LabelTextItems.TEXT_DATE_CREATE, LabelTextItems.TEXT_GROSS_WEIGHT, LabelTextItems.TEXT_GLOBAL_1,
        LabelTextItems.TEXT_GLOBAL_2, LabelTextItems.TEXT_GLOBAL_3, LabelTextItems.TEXT_GLOBAL_4, LabelTextItems.TEXT_GLOBAL_5,
        LabelTextItems.TEXT_LABEL_NUMBER, LabelTextItems.TEXT_SCALES_NUMBER, LabelTextItems.PACKER_NAME).forEach {
        val condition = labelSection.value.editedLabel.value.textItems.map { textLabel -> textLabel.type }.contains(it)
        if(condition) {
            val labelItem = labelSection.value.editedLabel.value.textItems.first { textLabelItem -> textLabelItem.type == it }
            driver.setIntParam(it.xParam!!, if (labelItem.x.value.toIntOrNull() != null) labelItem.x.value.toInt() else 0)
            driver.setIntParam(it.yParam!!, if (labelItem.y.value.toIntOrNull() != null) (labelItem.y.value.toInt() + 1) else 0)
        } else {
            driver.setIntParam(it.xParam!!, 0)
            driver.setIntParam(it.yParam!!, 0)
        }
    }

    listOf(LabelImageItems.IMAGE_3, LabelImageItems.IMAGE_4).forEach {
        val condition = labelSection.value.editedLabel.value.imageItems.map { imageItem -> imageItem.imageNumber }.contains(it.code)
        if(condition) {
            val labelItem = labelSection.value.editedLabel.value.imageItems.first { imageLabelItem -> imageLabelItem.imageNumber == it.code }
            driver.setIntParam(it.xParam!!, if (labelItem.x.value.toIntOrNull() != null) labelItem.x.value.toInt() else 0)
            driver.setIntParam(it.yParam!!, if (labelItem.y.value.toIntOrNull() != null) (labelItem.y.value.toInt() + 1) else 0)
        } else {
            driver.setIntParam(it.xParam!!, 0)
            driver.setIntParam(it.yParam!!, 0)
        }
    }

    listOf(LabelBarcodeItems.BARCODE).forEach {
        val condition = labelSection.value.editedLabel.value.barcodeItems.map { barcodeItem -> barcodeItem.type }.contains(it)
        if (condition) {
            val labelItem = labelSection.value.editedLabel.value.barcodeItems.first { barcodeItem -> barcodeItem.type == it }
            // Only the flag is sent here; barcode position and height belong to setParamsLabel.
            driver.setIntParam(DriverParams.BC_TEST_LINE, if (labelItem.lineVerification.value) 1 else 0)
        } else {
            // With no barcode, the flag is sent as off.
            driver.setIntParam(DriverParams.BC_TEST_LINE, 0)
        }
    }

    driverExecuteCommand(DriverCommands.SET_ADDING_PARAMS_LABEL, result)

    changeRequestResult(scope, connectData, resString.commandSetAddingParamsLabel,  result.value)
}

/**
 * Reads the font number of each text item the edited label already holds, across all 37 types of
 * the base and extended sets. Types the label lacks are not added, so items must exist first, for
 * example through the layout getters.
 */
fun getFontsItems(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val result = mutableStateOf(0)
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)
    driverExecuteCommand(DriverCommands.GET_FONTS_ITEMS_LABEL, result)

    listOf(LabelTextItems.NAME_PRODUCT, LabelTextItems.NAME_SHOP, LabelTextItems.DATE, LabelTextItems.TIME, LabelTextItems.DATE_SHELF_LIFE, LabelTextItems.WEIGHT, LabelTextItems.TARE, LabelTextItems.PRICE_PRODUCT, LabelTextItems.NUMBER_LABEL,
        LabelTextItems.NUMBER_SCALES, LabelTextItems.GROUP_CODE, LabelTextItems.MESSAGES, LabelTextItems.COST, LabelTextItems.TEXT_PACKED, LabelTextItems.TEXT_DATE_SHELF_LIFE, LabelTextItems.TEXT_WEIGHT, LabelTextItems.TEXT_PRICE, LabelTextItems.TEXT_COST,
        LabelTextItems.NUMBER_PLU, LabelTextItems.CODE_PRODUCT, LabelTextItems.QUANTITY_OPERATIONS_SUM, LabelTextItems.DATE_SHELF_LIFE_IN_DAYS, LabelTextItems.DATE_MANUFACTURING, LabelTextItems.GROSS_WEIGHT, LabelTextItems.CALCULATED_NET_WEIGHT, LabelTextItems.CURRENCY_EQUIVALENT_COST,
        LabelTextItems.TEXT_EXPIRATION_DATE, LabelTextItems.TEXT_DATE_CREATE, LabelTextItems.TEXT_GROSS_WEIGHT, LabelTextItems.TEXT_GLOBAL_1,
        LabelTextItems.TEXT_GLOBAL_2, LabelTextItems.TEXT_GLOBAL_3, LabelTextItems.TEXT_GLOBAL_4, LabelTextItems.TEXT_GLOBAL_5,
        LabelTextItems.TEXT_LABEL_NUMBER, LabelTextItems.TEXT_SCALES_NUMBER, LabelTextItems.PACKER_NAME
    ).forEach {
        val condition = labelSection.value.editedLabel.value.textItems.map { textLabel -> textLabel.type }.contains(it)
        if (condition) {
            val labelItem = labelSection.value.editedLabel.value.textItems.first { textItem -> textItem.type == it }
            // The read targets the item's own font state, so no copying step follows.
            driverGetIntParam(it.fParam!!, labelItem.font, result)
        }
    }

    changeRequestResult(scope, connectData, resString.commandGetFontsItemsLabel,  result.value)
}

/**
 * Sends a font number for each of the 37 text types: the item's font when present, otherwise 0.
 * Unlike the layout setters, the value is an Int state and is sent without parsing.
 */
fun setFontsItems(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)
    listOf(LabelTextItems.NAME_PRODUCT, LabelTextItems.NAME_SHOP, LabelTextItems.DATE, LabelTextItems.TIME, LabelTextItems.DATE_SHELF_LIFE, LabelTextItems.WEIGHT, LabelTextItems.TARE, LabelTextItems.PRICE_PRODUCT, LabelTextItems.NUMBER_LABEL,
        LabelTextItems.NUMBER_SCALES, LabelTextItems.GROUP_CODE, LabelTextItems.MESSAGES, LabelTextItems.COST, LabelTextItems.TEXT_PACKED, LabelTextItems.TEXT_DATE_SHELF_LIFE, LabelTextItems.TEXT_WEIGHT, LabelTextItems.TEXT_PRICE, LabelTextItems.TEXT_COST,
        LabelTextItems.NUMBER_PLU, LabelTextItems.CODE_PRODUCT, LabelTextItems.QUANTITY_OPERATIONS_SUM, LabelTextItems.DATE_SHELF_LIFE_IN_DAYS, LabelTextItems.DATE_MANUFACTURING, LabelTextItems.GROSS_WEIGHT, LabelTextItems.CALCULATED_NET_WEIGHT, LabelTextItems.CURRENCY_EQUIVALENT_COST,
        LabelTextItems.TEXT_EXPIRATION_DATE, LabelTextItems.TEXT_DATE_CREATE, LabelTextItems.TEXT_GROSS_WEIGHT, LabelTextItems.TEXT_GLOBAL_1,
        LabelTextItems.TEXT_GLOBAL_2, LabelTextItems.TEXT_GLOBAL_3, LabelTextItems.TEXT_GLOBAL_4, LabelTextItems.TEXT_GLOBAL_5,
        LabelTextItems.TEXT_LABEL_NUMBER, LabelTextItems.TEXT_SCALES_NUMBER, LabelTextItems.PACKER_NAME
    ).forEach {
        val condition = labelSection.value.editedLabel.value.textItems.map { textLabel -> textLabel.type }.contains(it)
        if(condition) {
            val labelItem = labelSection.value.editedLabel.value.textItems.first { textLabelItem -> textLabelItem.type == it }
            driver.setIntParam(it.fParam!!, labelItem.font.value)
        } else
            driver.setIntParam(it.fParam!!, 0)
    }

    // result is created only here because the font setters above do not report into it.
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.SET_FONTS_ITEMS_LABEL, result)

    changeRequestResult(scope, connectData, resString.commandSetFontsItemsLabel,  result.value)
}

/**
 * Alignment counterpart of getFontsItems, using the EXT command: only items already in the edited
 * label receive an align value read through aParam.
 */
fun getAlignItems(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {  //EXT
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_GET_ALIGN_PARAMS_LABEL, result)

    listOf(LabelTextItems.NAME_PRODUCT, LabelTextItems.NAME_SHOP, LabelTextItems.DATE, LabelTextItems.TIME, LabelTextItems.DATE_SHELF_LIFE, LabelTextItems.WEIGHT, LabelTextItems.TARE, LabelTextItems.PRICE_PRODUCT, LabelTextItems.NUMBER_LABEL,
        LabelTextItems.NUMBER_SCALES, LabelTextItems.GROUP_CODE, LabelTextItems.MESSAGES, LabelTextItems.COST, LabelTextItems.TEXT_PACKED, LabelTextItems.TEXT_DATE_SHELF_LIFE, LabelTextItems.TEXT_WEIGHT, LabelTextItems.TEXT_PRICE, LabelTextItems.TEXT_COST,
        LabelTextItems.NUMBER_PLU, LabelTextItems.CODE_PRODUCT, LabelTextItems.QUANTITY_OPERATIONS_SUM, LabelTextItems.DATE_SHELF_LIFE_IN_DAYS, LabelTextItems.DATE_MANUFACTURING, LabelTextItems.GROSS_WEIGHT, LabelTextItems.CALCULATED_NET_WEIGHT, LabelTextItems.CURRENCY_EQUIVALENT_COST,
        LabelTextItems.TEXT_EXPIRATION_DATE, LabelTextItems.TEXT_DATE_CREATE, LabelTextItems.TEXT_GROSS_WEIGHT, LabelTextItems.TEXT_GLOBAL_1,
        LabelTextItems.TEXT_GLOBAL_2, LabelTextItems.TEXT_GLOBAL_3, LabelTextItems.TEXT_GLOBAL_4, LabelTextItems.TEXT_GLOBAL_5,
        LabelTextItems.TEXT_LABEL_NUMBER, LabelTextItems.TEXT_SCALES_NUMBER, LabelTextItems.PACKER_NAME
    ).forEach {
        val condition = labelSection.value.editedLabel.value.textItems.map { textLabel -> textLabel.type }.contains(it)
        if (condition) {
            val labelItem = labelSection.value.editedLabel.value.textItems.first { textItem -> textItem.type == it }
            driverGetIntParam(it.aParam!!, labelItem.align, result)
        }
    }

    changeRequestResult(scope, connectData, resString.commandExtGetAlignParamsLabel,  result.value)
}

/**
 * Alignment counterpart of setFontsItems: each of the 37 types gets its item's align value, or 0
 * when the item is absent.
 */
fun setAlignItems(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {  //EXT
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)

    listOf(LabelTextItems.NAME_PRODUCT, LabelTextItems.NAME_SHOP, LabelTextItems.DATE, LabelTextItems.TIME, LabelTextItems.DATE_SHELF_LIFE, LabelTextItems.WEIGHT, LabelTextItems.TARE, LabelTextItems.PRICE_PRODUCT, LabelTextItems.NUMBER_LABEL,
        LabelTextItems.NUMBER_SCALES, LabelTextItems.GROUP_CODE, LabelTextItems.MESSAGES, LabelTextItems.COST, LabelTextItems.TEXT_PACKED, LabelTextItems.TEXT_DATE_SHELF_LIFE, LabelTextItems.TEXT_WEIGHT, LabelTextItems.TEXT_PRICE, LabelTextItems.TEXT_COST,
        LabelTextItems.NUMBER_PLU, LabelTextItems.CODE_PRODUCT, LabelTextItems.QUANTITY_OPERATIONS_SUM, LabelTextItems.DATE_SHELF_LIFE_IN_DAYS, LabelTextItems.DATE_MANUFACTURING, LabelTextItems.GROSS_WEIGHT, LabelTextItems.CALCULATED_NET_WEIGHT, LabelTextItems.CURRENCY_EQUIVALENT_COST,
        LabelTextItems.TEXT_EXPIRATION_DATE, LabelTextItems.TEXT_DATE_CREATE, LabelTextItems.TEXT_GROSS_WEIGHT, LabelTextItems.TEXT_GLOBAL_1,
        LabelTextItems.TEXT_GLOBAL_2, LabelTextItems.TEXT_GLOBAL_3, LabelTextItems.TEXT_GLOBAL_4, LabelTextItems.TEXT_GLOBAL_5,
        LabelTextItems.TEXT_LABEL_NUMBER, LabelTextItems.TEXT_SCALES_NUMBER, LabelTextItems.PACKER_NAME
    ).forEach {
        val condition = labelSection.value.editedLabel.value.textItems.map { textLabel -> textLabel.type }.contains(it)
        if(condition) {
            val labelItem = labelSection.value.editedLabel.value.textItems.first { textLabelItem -> textLabelItem.type == it }
            driver.setIntParam(it.aParam!!, labelItem.align.value)
        } else
            driver.setIntParam(it.aParam!!, 0)
    }

    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_SET_ALIGN_PARAMS_LABEL, result)

    changeRequestResult(scope, connectData, resString.commandExtSetAlignParamsLabel,  result.value)
}

/**
 * Uploads picture data as image pictureNumber. The work is launched on Dispatchers.IO, so this
 * returns before the upload finishes, and the outcome arrives later through changeRequestResult.
 */
fun loadImage(lineData: ByteArray, pictureWidth: Int, pictureHeight: Int, pictureNumber: Int, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    scope.launch(Dispatchers.IO) {
        // Data and dimensions must all be set before LOAD_IMAGE; none of these setters affects
        // result.
        driver.setBytesArrayParam(DriverParams.LINE_DATA, lineData)
        driver.setIntParam(DriverParams.PICTURE_WIDTH, pictureWidth)
        driver.setIntParam(DriverParams.PICTURE_HEIGHT, pictureHeight)
        driver.setIntParam(DriverParams.PICTURE_NUMBER, pictureNumber)

        val result = mutableStateOf(0)
        driverExecuteCommand(DriverCommands.LOAD_IMAGE, result)
        changeRequestResult(scope, connectData, resString.commandLoadImage,  result.value)
    }
}

/**
 * Reads the stored size of picture imageNumber into width and height as strings.
 */
fun getImageSize(imageNumber: Int, width: MutableState<String>, height: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val result = mutableStateOf(0)
    // Setting the picture number through driverSetIntParam lets a failure at this step count
    // toward the reported result.
    driverSetIntParam(DriverParams.PICTURE_NUMBER, imageNumber, result)
    driverExecuteCommand(DriverCommands.GET_PICTURE_SIZE, result)

    // A null read falls back to "7" for each dimension, not to an empty string.
    width.value = driverGetStringParam(DriverParams.PICTURE_WIDTH, result) ?: 7.toString()
    height.value = driverGetStringParam(DriverParams.PICTURE_HEIGHT, result) ?: 7.toString()
    changeRequestResult(scope, connectData, resString.commandGetPictureSize,  result.value)
}

/**
 * Reads the data matrix placement for the edited label's format, then updates, adds or removes the
 * DATAMATRIX barcode item to match. Unlike the linear barcode, width and height are stored exactly
 * as read, with no offset.
 */
fun getDatamatrixParam(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val result = mutableStateOf(0)
    // Here the format is set through driverSetIntParam with result, unlike in the other label
    // getters.
    driverSetIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value, result)
    driverExecuteCommand(DriverCommands.EXT_GET_DATAMATRIX_LABEL_ITEM, result)

    if (result.value == 0) {
        val y = mutableStateOf(0)
        val x = mutableStateOf(0)
        val width = mutableStateOf(0)
        val height = mutableStateOf(0)
        driverGetIntParam(DriverParams.DATAMATRIX_Y_POS, y, result)

        // A y of 0 means no data matrix is on this label, so any data matrix item is removed.
        if(y.value != 0) {
            // X, width and height are read only when the data matrix is present.
            driverGetIntParam(DriverParams.DATAMATRIX_X_POS, x, result)
            driverGetIntParam(DriverParams.DATAMATRIX_WIDTH, width, result)
            driverGetIntParam(DriverParams.DATAMATRIX_HEIGHT, height, result)
            // firstOrNull means only the first DATAMATRIX item is updated if there are several.
            val existing = labelSection.value.editedLabel.value.barcodeItems.firstOrNull { barcodeItem -> barcodeItem.type == LabelBarcodeItems.DATAMATRIX }
            if (existing != null) {
                existing.x.value = x.value.toString()
                existing.y.value = (y.value - 1).toString()
                existing.width.value = width.value.toString()
                existing.height.value = height.value.toString()
            } else
                labelSection.value.editedLabel.value.barcodeItems.add(BarcodeItem(LabelBarcodeItems.DATAMATRIX, x = mutableStateOf(x.value.toString()), y = mutableStateOf((y.value - 1).toString()), width = mutableStateOf(width.value.toString()), height = mutableStateOf(height.value.toString())))
        } else
            labelSection.value.editedLabel.value.barcodeItems.removeAll { barcodeItem -> barcodeItem.type == LabelBarcodeItems.DATAMATRIX }
    }

    changeRequestResult(scope, connectData, resString.commandGetDatamatrixLabelItem, result.value)
}

/**
 * Writes the DATAMATRIX item's placement for the edited label's format, or zeros when there is
 * none, then runs the EXT set command; y gets the usual +1, while x, width and height are sent
 * unchanged.
 */
fun setDatamatrixParam(labelSection: MutableState<LabelSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    driver.setIntParam(DriverParams.LABEL_FORMAT, labelSection.value.editedLabel.value.labelFormatType.value)

    listOf(LabelBarcodeItems.DATAMATRIX).forEach {
        val condition = labelSection.value.editedLabel.value.barcodeItems.map { barcodeItem -> barcodeItem.type }.contains(it)
        if(condition) {
            val labelItem = labelSection.value.editedLabel.value.barcodeItems.first { barcodeItem -> barcodeItem.type == it }
            driver.setIntParam(DriverParams.DATAMATRIX_X_POS, if (labelItem.x.value.toIntOrNull() != null) labelItem.x.value.toInt() else 0)
            driver.setIntParam(DriverParams.DATAMATRIX_Y_POS, if (labelItem.y.value.toIntOrNull() != null) (labelItem.y.value.toInt() + 1) else 0)
            // Width and height are sent raw, so "20" stays 20; unparseable values become 0.
            driver.setIntParam(DriverParams.DATAMATRIX_WIDTH, if (labelItem.width.value.toIntOrNull() != null) labelItem.width.value.toInt() else 0)
            driver.setIntParam(DriverParams.DATAMATRIX_HEIGHT, if (labelItem.height.value.toIntOrNull() != null) labelItem.height.value.toInt() else 0)
        } else {
            // All zeros, matching the y of 0 that getDatamatrixParam reads as no data matrix.
            driver.setIntParam(DriverParams.DATAMATRIX_X_POS, 0)
            driver.setIntParam(DriverParams.DATAMATRIX_Y_POS, 0)
            driver.setIntParam(DriverParams.DATAMATRIX_WIDTH, 0)
            driver.setIntParam(DriverParams.DATAMATRIX_HEIGHT, 0)
        }
    }

    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_SET_DATAMATRIX_LABEL_ITEM, result)

    changeRequestResult(scope, connectData, resString.commandSetDatamatrixLabelItem, result.value)
}


/**
 * Prints a label on Dispatchers.IO; the call returns at once, and the coroutine reports the
 * result.
 */
fun printLabel(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    scope.launch(Dispatchers.IO) {
        val result = mutableStateOf(0)
        driverExecuteCommand(DriverCommands.PRINT_LABEL, result)
        changeRequestResult(scope, connectData, resString.commandPrintLabel,  result.value)
    }
}

/**
 * Prints the named file stored on the scale, optionally asking for it to be deleted afterwards;
 * runs on Dispatchers.IO and returns before printing completes.
 */
fun printFile(deleteAfterPrint: MutableState<Boolean>, fileOnScale: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    scope.launch(Dispatchers.IO) {
        // The delete flag is sent as 1 or 0 and the file name as UTF-8, both before PRINT_FILE.
        driver.setIntParam(DriverParams.DELETE_FILE_AFTER_PRINT, if (deleteAfterPrint.value) 1 else 0)
        driver.setUTF8StringParam(DriverParams.FILE_ON_SCALE, fileOnScale.value)
        val result = mutableStateOf(0)
        driverExecuteCommand(DriverCommands.PRINT_FILE, result)
        changeRequestResult(scope, connectData, resString.commandPrintFile,  result.value)
        // The flag is read again after the command, and fileOnScale is cleared whenever the flag
        // is set, whatever result the print returned.
        if (deleteAfterPrint.value)
            fileOnScale.value = ""
    }
}

fun getScaleNumber(number: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val result = mutableStateOf(0)
    // The scale number comes from the general state query rather than from a dedicated get
    // command.
    driverExecuteCommand(DriverCommands.QUERY_STATE_SCALES, result)

    number.value = driverGetStringParam(DriverParams.SCALE_NUMBER, result) ?: ""
    // A failed query shows the defTextLabelNumber placeholder instead of whatever was read.
    if (result.value != 0)
        number.value = resString.defTextLabelNumber
    changeRequestResult(scope, connectData, resString.commandGetScaleNumber,  result.value)
}

/**
 * Sends number as the scale number when it parses as an integer; non-numeric text skips the
 * parameter, but SET_SCALE_NUMBER still runs.
 */
fun setScaleNumber(number: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val scaleNumber = number.value.toIntOrNull()
    if(scaleNumber != null)
        driver.setIntParam(DriverParams.SCALE_NUMBER, scaleNumber)
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.SET_SCALE_NUMBER, result)

    changeRequestResult(scope, connectData, resString.commandSetScaleNumber,  result.value)
}



/**
 * Builds a label on the scale item by item, then commits it. For each text, barcode, image and
 * graphic item the fields are set and an ADD command queues that item; only after all items are
 * the format and size set and SEND_JSON_LABEL_DATA run. One result state is passed to every
 * command, and the value reported is the one it holds after the last.
 */
fun sendJsonLabelData(data: LabelTemplate, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val result = mutableStateOf(0)
    data.textItems.forEach {
        // The item type is sent by enum name, so LabelTextItems.NAME_PRODUCT goes as
        // "NAME_PRODUCT".
        driver.setStringParam(DriverParams.LABEL_ITEM_TYPE, it.type.name)
        // A coordinate that fails to parse is not set, so this item supplies no value for it; y
        // gets the same +1 as in the other setters, so a stored "0" becomes 1.
        if(it.x.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.X_COORDINATE, it.x.value.toInt())
        if(it.y.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.Y_COORDINATE, it.y.value.toInt() + 1)
        driver.setIntParam(DriverParams.FONT, it.font.value)
        driver.setIntParam(DriverParams.ALIGN, it.align.value)
        driver.setIntParam(DriverParams.ROTATE, it.orientation.value)
        driverExecuteCommand(DriverCommands.ADD_JSON_LABEL_TEXT_ITEM, result)
    }

    data.barcodeItems.forEach {
        driver.setStringParam(DriverParams.LABEL_ITEM_TYPE, it.type.name)
        driver.setIntParam(DriverParams.NUMBER, it.number.value)
        driver.setIntParam(DriverParams.ROTATE, it.orientation.value)
        if(it.x.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.X_COORDINATE, it.x.value.toInt())
        if(it.y.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.Y_COORDINATE, it.y.value.toInt() + 1)
        if(it.width.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.WIDTH, it.width.value.toInt())
        if(it.height.value.toIntOrNull() != null)
            // Only the linear BARCODE type gets 7 added to its height, undoing the -7 applied on
            // read; other barcode types send their height as stored.
            driver.setIntParam(DriverParams.HEIGHT, it.height.value.toInt() + (if (it.type == LabelBarcodeItems.BARCODE) 7 else 0))
        // The line verification flag is sent for every barcode item, as 1 or 0.
        driver.setIntParam(DriverParams.BC_TEST_LINE, if (it.lineVerification.value) 1 else 0)
        driverExecuteCommand(DriverCommands.ADD_JSON_LABEL_BARCODE_ITEM, result)
    }

    data.imageItems.forEach {
        // Images are identified by number instead of a type name.
        driver.setIntParam(DriverParams.PICTURE_NUMBER, it.imageNumber)
        driver.setIntParam(DriverParams.ROTATE, it.orientation.value)
        if(it.x.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.X_COORDINATE, it.x.value.toInt())
        if(it.y.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.Y_COORDINATE, it.y.value.toInt() + 1)
        driverExecuteCommand(DriverCommands.ADD_JSON_LABEL_IMAGE_ITEM, result)
    }

    // Graphic items carry two corners; both y values get +1, while the x values go unchanged.
    data.graphicItems.forEach {
        if(it.x.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.X_COORDINATE, it.x.value.toInt())
        if(it.y.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.Y_COORDINATE, it.y.value.toInt() + 1)

        if(it.xEnd.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.X2_COORDINATE, it.xEnd.value.toInt())
        if(it.yEnd.value.toIntOrNull() != null)
            driver.setIntParam(DriverParams.Y2_COORDINATE, it.yEnd.value.toInt() + 1)
        driverExecuteCommand(DriverCommands.ADD_JSON_LABEL_GRAPHIC_ITEM, result)
    }

    // Format and dimensions are set only after all items have been added, just before the send
    // command.
    driver.setIntParam(DriverParams.LABEL_FORMAT, data.labelFormatType.value)
    if(data.width.value.toIntOrNull() != null)
        // Width and height are sent as stored; the + 0 leaves them unchanged.
        driver.setIntParam(DriverParams.LABEL_WIDTH, data.width.value.toInt() + 0)
    if(data.height.value.toIntOrNull() != null)
        driver.setIntParam(DriverParams.LABEL_LENGTH, data.height.value.toInt() + 0)
    driverExecuteCommand(DriverCommands.SEND_JSON_LABEL_DATA, result)

    changeRequestResult(scope, connectData, resString.commandSendJsonLabelData,  result.value)
}

/**
 * Fetches the label template for data's format as JSON and parses it into data, returning the
 * driver result code so the caller can act on it.
 */
fun getJsonLabelData(data: MutableState<LabelTemplate>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>): Int {
    try {
        driver.setIntParam(DriverParams.LABEL_FORMAT, data.value.labelFormatType.value)
        val result = mutableStateOf(0)
        driverExecuteCommand(DriverCommands.GET_JSON_LABEL_DATA, result)
        val jsonString = driverGetStringParam(DriverParams.JSON_LABEL_DATA, result) ?: ""
        // Only a template the scale gave is parsed; an error code goes to the caller (195, 120).
        if (result.value == 0) parseJsonString(jsonString, data)

        changeRequestResult(scope, connectData, resString.commandGetJsonLabelData,  result.value)
        // The same code that was just reported is returned.
        return result.value
    } catch (e: Exception) {
        println(e.toString())
        return -1000
    }
}

/**
 * Reads the shop address after GET_SHOP_ADDRESS; a null read empties address.
 */
fun getShopAddress(address: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_SHOP_ADDRESS, result)

    address.value = driverGetStringParam(DriverParams.SHOP_ADDRESS, result) ?: ""
    changeRequestResult(scope, connectData, resString.commandGetShopAddress,  result.value)
}

/**
 * Sends address as a UTF-8 string before SET_SHOP_ADDRESS; this parameter setter does not feed
 * result.
 */
fun setShopAddress(address: MutableState<String>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    driver.setUTF8StringParam(DriverParams.SHOP_ADDRESS, address.value)
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.SET_SHOP_ADDRESS, result)
    changeRequestResult(scope, connectData, resString.commandSetShopAddress,  result.value)
}
