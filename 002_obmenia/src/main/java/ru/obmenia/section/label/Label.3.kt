package ru.obmenia.section.label

import androidx.compose.runtime.MutableState

// Checks that decide whether the label parameter groups (main and extra label positions)
// are filled in correctly.
fun checkFilingLabelParam(param: LabelParametersValue, withH: Boolean = false): Boolean {
    // && binds tighter than ||, so this reads (enabled and all fields filled) or not enabled. Any
    // group whose enabled is not exactly true passes without looking at its fields. Only the empty
    // string counts as unfilled, so a value of spaces passes. When withH is false, h is ignored.
    return param.enabled.value == true
            && param.x.value != ""
            && param.y.value != ""
            && (withH && param.h.value != "" || !withH)
            || param.enabled.value != true
}

/**
 * Passes only if every main group passes. The && chain stops at the first failing group. Only
 * EAN13Position is checked with withH = true, so it is the one group that also needs h. A new
 * group added to MainLabelParameters is not checked until it is added here.
 */
fun checkFillingMainLabelParam(mainLabelParameters: MutableState<MainLabelParameters>): Boolean {
    return checkFilingLabelParam(mainLabelParameters.value.itemNamePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.storeNamePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.datePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.timePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.expirationDatePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.massPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.tarePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.pricePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.scaleNumberPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.groupCodePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.messagePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.costPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.EAN13Position.value, true)
            && checkFilingLabelParam(mainLabelParameters.value.labelPackedPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelSellByPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelMassPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelPricePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelCostPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.image1Position.value)
            && checkFilingLabelParam(mainLabelParameters.value.image2Position.value)
            && checkFilingLabelParam(mainLabelParameters.value.rectUpperLeftCornerPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.rectLowerRightCornerPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.PLUPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.codePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.sumOperationsAmountPosition.value)
}

/**
 * Same rule as the main check: every extra group must pass, and none of them needs h. The inscr*
 * entries are checked as positions like the rest.
 */
fun checkFillingExtraLabelParam(extraLabelParameters: MutableState<ExtraLabelParameters>): Boolean {
    return checkFilingLabelParam(extraLabelParameters.value.image3Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.image4Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.expirationDaysPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.manufacturingDatePosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.grossWeightPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.netWeightPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.grossEquivalentValuePosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.labelExpirationDaysPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.labelManufacturingDatePosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.labelGrossWeightPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.text1Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.text2Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.text3Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.text4Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.text5Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.inscrLabelNumber.value)
            && checkFilingLabelParam(extraLabelParameters.value.inscrScalesNumber.value)
}
