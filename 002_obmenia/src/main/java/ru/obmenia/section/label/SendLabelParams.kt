/*
 * Pushes the label layout held in LabelSectionInfo to the scale through the driver, for the label
 * format number stored in labelFormat. sendLabelParams runs four steps in a fixed order: item
 * positions, extra item positions, font numbers and alignment values. Each step packs its values
 * into a parameter object and sends it with setParamsLabel, setParamsLabelEx, setFontsItems or
 * setAlignItems. It then hands the result, with its CommandType name, the scope and connectData,
 * to changeRequestResult. Every value is read from Compose MutableState holders at call time, so
 * the function sends whatever the UI holds when it is invoked.
 */
package ru.obmenia.section.label

import androidx.compose.runtime.MutableState

import driver.CommandType
import driver.MertechPrintScalesDriver

import kotlinx.coroutines.CoroutineScope

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.LabelParams
import ru.obmenia.main.LabelParamsEx
import ru.obmenia.main.LabelParamsIntValue
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.setAlignItems
import ru.obmenia.main.setFontsItems
import ru.obmenia.main.setParamsLabel
import ru.obmenia.main.setParamsLabelEx

/**
 * sendLabelParams is not a suspend function and launches nothing itself; the scope is only passed
 * on to changeRequestResult. It has several preconditions: every enabled flag read below must be
 * non-null, labelFormat must parse as an Int, and each enabled element needs numeric x and y text.
 * Otherwise !! or toInt throws, and the commands not yet sent are skipped. paperLength, the first
 * argument, is the only value parsed with toIntOrNull, so "60" gives 60 while "" or "abc" gives
 * null instead of throwing.
 */
fun sendLabelParams(
    labelSection: MutableState<LabelSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
){

    // Y coordinates are sent one higher than entered; the EAN13 height gets 8 added.
    val params = LabelParams(
        labelSection.value.paperLength.value.toIntOrNull(),
        labelSection.value.mainLabelParameters.value.itemNamePosition.value.let {
            // Every element below follows the same x rule. A disabled element with empty x text
            // sends 0. In any other case x is parsed, so a disabled element that still holds "15"
            // sends 15, and an enabled element with empty or non-numeric x throws
            // NumberFormatException.
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.itemNamePosition.value.let {
            // Unlike x, a disabled element's y is always 0 whatever its text. An enabled element
            // sends y + 1, so "30" gives 31 and "0" gives 1. For non-negative entries, a 0 in any
            // y slot therefore comes only from a disabled element.
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.storeNamePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.storeNamePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.datePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.datePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.timePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.timePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.expirationDatePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.expirationDatePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.massPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.massPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.tarePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.tarePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.pricePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.pricePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.labelNumberPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.labelNumberPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.scaleNumberPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.scaleNumberPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.groupCodePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.groupCodePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.messagePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.messagePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.costPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.costPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.EAN13Position.value.let {
            // EAN13 is the only element with a third value, its height, which sits between its y
            // and the labelPacked pair.
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.EAN13Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.EAN13Position.value.let {
            // Height follows the x-style rule, not the y-style one. Disabled with empty h sends 8,
            // and otherwise h + 8 is sent, so "40" gives 48 even when the element is disabled. An
            // enabled EAN13 with empty h throws.
            if (!it.enabled.value!! && it.h.value.isEmpty()) 8 else it.h.value.toInt() + 8
        },
        labelSection.value.mainLabelParameters.value.labelPackedPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.labelPackedPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.labelSellByPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.labelSellByPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.labelMassPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.labelMassPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.labelPricePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.labelPricePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.labelCostPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.labelCostPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.image1Position.value.let {
            // The images and the rectangle corners get positions here, but they have no entries in
            // the font and alignment lists further down.
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.image1Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.image2Position.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.image2Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.rectUpperLeftCornerPosition.value.let {
            // The rectangle is sent as two separate corner points, each with its own enabled flag
            // and the same x and y rules. Disabling only one corner sends that corner's y as 0
            // while the other keeps its entered values.
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.rectUpperLeftCornerPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.rectLowerRightCornerPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.rectLowerRightCornerPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.PLUPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.PLUPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.codePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.codePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.mainLabelParameters.value.sumOperationsAmountPosition.value.let {
            // This is the last pair, so params holds 26 x/y pairs plus paper length and EAN13
            // height, 54 positional values in all. Reordering any of these lines shifts every
            // later value into a different constructor parameter.
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.mainLabelParameters.value.sumOperationsAmountPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        }
    )
    // labelFormat is parsed with toInt again for each of the four commands rather than once. A
    // non-numeric format therefore throws here, after params is built but before anything is sent.
    val setParamResult =
        setParamsLabel(
            driver,
            labelSection.value.labelFormat.value.toInt(),
            params
        )
    // The CommandType string names the request that setParamResult belongs to when both reach
    // changeRequestResult.
    val command = CommandType.SET_PARAMS_LABEL.str
    // Whatever changeRequestResult returns is not used, so the function moves on to the extra
    // parameters regardless of the outcome of this first command.
    changeRequestResult(
        scope = scope,
        driver = driver,
        connectData = connectData,
        command = command,
        setParamResult
    )

    // This block is built only after the main parameters have been sent. A parse failure here
    // leaves the extra, font and alignment commands unsent while the first one has already gone
    // out. The arguments are positional: 15 x/y pairs, then printingEAN13 as 1 or 0, then two more
    // pairs, 35 values in all.
    val extraParams = LabelParamsEx(
        labelSection.value.extraLabelParameters.value.image3Position.value.let {
            // The x and y rules for these elements match the main block exactly: disabled with
            // empty x gives 0, a disabled y is always 0, and an enabled y gets + 1.
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.image3Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.image4Position.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.image4Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.expirationDaysPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.expirationDaysPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.manufacturingDatePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.manufacturingDatePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.grossWeightPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.grossWeightPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.netWeightPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.netWeightPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.grossEquivalentValuePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.grossEquivalentValuePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.labelExpirationDaysPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.labelExpirationDaysPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.labelManufacturingDatePosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.labelManufacturingDatePosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.labelGrossWeightPosition.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.labelGrossWeightPosition.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.text1Position.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.text1Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.text2Position.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.text2Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.text3Position.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.text3Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.text4Position.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.text4Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.text5Position.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.text5Position.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        if (labelSection.value.printingEAN13.value) 1 else 0,
        labelSection.value.extraLabelParameters.value.inscrLabelNumber.value.let {
            // The two inscription pairs come after the printingEAN13 flag, not with the other
            // pairs, so a new pair added to the list must go in the right place relative to that
            // flag.
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.inscrLabelNumber.value.let {
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        },
        labelSection.value.extraLabelParameters.value.inscrScalesNumber.value.let {
            if (!it.enabled.value!! && it.x.value.isEmpty()) 0 else it.x.value.toInt()
        },
        labelSection.value.extraLabelParameters.value.inscrScalesNumber.value.let {
            // This is the last of the 35 extra values. Like the main block, there is no height
            // entry here and no element gets a +8 offset.
            if (!it.enabled.value!!) 0 else it.y.value.toInt() + 1
        }
    )
    // The same labelFormat as the main command is used, so both position sets apply to one format
    // number.
    val setExtraParamsResult =
        setParamsLabelEx(
            driver,
            labelSection.value.labelFormat.value.toInt(),
            extraParams
        )
    // SET_ADDING_PARAMS_LABEL names this second request for changeRequestResult.
    val extraCommand = CommandType.SET_ADDING_PARAMS_LABEL.str
    // As with the first command, the outcome is not checked before the font step begins.
    changeRequestResult(
        scope = scope,
        driver = driver,
        connectData = connectData,
        command = extraCommand,
        setExtraParamsResult
    )

    // Font numbers are taken as stored, with no enabled check and no offset, so a disabled element
    // still sends its font number. The 36 entries cover 21 main elements and 15 extra ones. EAN13,
    // the four images and the two rectangle corners have no font entry.
    val fontParams = LabelParamsIntValue(
        labelSection.value.mainLabelParameters.value.itemNamePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.storeNamePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.datePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.timePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.expirationDatePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.massPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.tarePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.pricePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.labelNumberPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.scaleNumberPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.groupCodePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.messagePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.costPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.labelPackedPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.labelSellByPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.labelMassPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.labelPricePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.labelCostPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.PLUPosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.codePosition.value.fontNumber.value,
        labelSection.value.mainLabelParameters.value.sumOperationsAmountPosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.expirationDaysPosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.manufacturingDatePosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.grossWeightPosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.netWeightPosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.grossEquivalentValuePosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.labelExpirationDaysPosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.labelManufacturingDatePosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.labelGrossWeightPosition.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.text1Position.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.text2Position.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.text3Position.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.text4Position.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.text5Position.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.inscrLabelNumber.value.fontNumber.value,
        labelSection.value.extraLabelParameters.value.inscrScalesNumber.value.fontNumber.value
    )
    // This is the third send. It runs whatever the results of the two position commands were, for
    // the same parsed labelFormat.
    val setFontResult =
        setFontsItems(
            driver,
            labelSection.value.labelFormat.value.toInt(),
            fontParams
        )
    // SET_FONTS_ITEMS_LABEL labels the font result passed on below.
    val fontCommand = CommandType.SET_FONTS_ITEMS_LABEL.str
    // The font command's outcome is likewise not inspected before the alignment values are built.
    changeRequestResult(
        scope = scope,
        driver = driver,
        connectData = connectData,
        command = fontCommand,
        setFontResult
    )

    // This uses the same LabelParamsIntValue type and the same 36 elements in the same order as
    // fontParams. An element added to one list must be added at the same place in the other to
    // keep font and alignment matched per element. Alignment is also read with no enabled check.
    val alignParams = LabelParamsIntValue(
        labelSection.value.mainLabelParameters.value.itemNamePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.storeNamePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.datePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.timePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.expirationDatePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.massPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.tarePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.pricePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.labelNumberPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.scaleNumberPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.groupCodePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.messagePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.costPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.labelPackedPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.labelSellByPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.labelMassPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.labelPricePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.labelCostPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.PLUPosition.value.align.value,
        labelSection.value.mainLabelParameters.value.codePosition.value.align.value,
        labelSection.value.mainLabelParameters.value.sumOperationsAmountPosition.value.align.value,
        labelSection.value.extraLabelParameters.value.expirationDaysPosition.value.align.value,
        labelSection.value.extraLabelParameters.value.manufacturingDatePosition.value.align.value,
        labelSection.value.extraLabelParameters.value.grossWeightPosition.value.align.value,
        labelSection.value.extraLabelParameters.value.netWeightPosition.value.align.value,
        labelSection.value.extraLabelParameters.value.grossEquivalentValuePosition.value.align.value,
        labelSection.value.extraLabelParameters.value.labelExpirationDaysPosition.value.align.value,
        labelSection.value.extraLabelParameters.value.labelManufacturingDatePosition.value.align.value,
        labelSection.value.extraLabelParameters.value.labelGrossWeightPosition.value.align.value,
        labelSection.value.extraLabelParameters.value.text1Position.value.align.value,
        labelSection.value.extraLabelParameters.value.text2Position.value.align.value,
        labelSection.value.extraLabelParameters.value.text3Position.value.align.value,
        labelSection.value.extraLabelParameters.value.text4Position.value.align.value,
        labelSection.value.extraLabelParameters.value.text5Position.value.align.value,
        labelSection.value.extraLabelParameters.value.inscrLabelNumber.value.align.value,
        labelSection.value.extraLabelParameters.value.inscrScalesNumber.value.align.value
    )
    // This is the last of the four sends, again for the same parsed labelFormat and with the
    // alignment list positioned like the font list.
    val setAlignResult =
        setAlignItems(
            driver,
            labelSection.value.labelFormat.value.toInt(),
            alignParams
        )
    val alignCommand = CommandType.EXT_SET_ALIGN_PARAMS_LABEL.str
    // Nothing follows this call, so the function returns without waiting on or combining the four
    // results.
    changeRequestResult(
        scope = scope,
        driver = driver,
        connectData = connectData,
        command = alignCommand,
        setAlignResult
    )
}
