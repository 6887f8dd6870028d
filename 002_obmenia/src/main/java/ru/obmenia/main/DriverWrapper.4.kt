package ru.obmenia.main

import androidx.compose.runtime.MutableState
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.ParamType

// These functions read and write the font and alignment label parameters
// on the printer driver held in a mutable state.

fun getFontsItems(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int,
): LabelParamsIntValue {
    // Reads the font of every label field for one label format. The format goes in first because
    // the command below works on the format the driver holds at that moment. Each step re-reads
    // driver.value, so if the state gets a new driver during the call, later steps go to that one.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // The command must run before the reads, or they would return whatever the driver held from
    // earlier calls. Its result is not checked here: every field is read anyway and the result
    // goes out as errorCode, so callers should check errorCode before trusting the fonts.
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
    // Each font read above maps to the field of the same name; errorCode carries the command
    // result, not a font.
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

/**
 * Writes fonts for one label format and returns the set command's result unchanged.
 */
fun setFontsItems(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int,
    params: LabelParamsIntValue,
): Int {
    // The format must be set first so that the fonts below and the set command apply to this
    // format.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // A null field makes no setIntParam call, so that font param stays as the driver already holds
    // it. Only non-null fields are written before the command.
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
    // Runs only after every font has been set; a setIntParam made after this point would not be
    // part of this command.
    val commandResult = driver.value.executeCommand(CommandType.SET_FONTS_ITEMS_LABEL)
    return commandResult
}

/**
 * Follows the same sequence as getFontsItems, but for alignment. The command is
 * EXT_GET_ALIGN_PARAMS_LABEL, and the returned LabelParamsIntValue holds alignment values under
 * the field names that getFontsItems uses for fonts.
 */
fun getAlignItems(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int,
): LabelParamsIntValue {
    // As in getFontsItems, the format goes in before the command, and the reads come after it.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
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
    // errorCode holds the command result, and the other fields hold alignment values. Passing this
    // object to setFontsItems would write those alignment values as fonts, since both use the same
    // field names.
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
