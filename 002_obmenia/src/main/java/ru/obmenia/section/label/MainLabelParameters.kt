/*
 * Holds one observable Compose state cell for each label element, twenty-six in all. Each cell
 * starts as a LabelParametersValue whose position comes from the matching constant in
 * LabelParameters. Every property is a MutableState, so a composable that reads a property's value
 * is recomposed when a new LabelParametersValue is written into that cell. The properties are val,
 * so a setting changes by assigning the cell's value, not by replacing the property, and the other
 * cells stay as they were. The defaults run again on every constructor call, so each new instance
 * gets its own separate set of state cells.
 */
package ru.obmenia.section.label

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.LabelParameters

/**
 * As a data class, copy() passes the same MutableState references into the new object. A copy and
 * its source therefore share every cell, and a write through one shows through the other. To get
 * settings that change on their own, build a new instance or pass fresh states. Only position is
 * given to each LabelParametersValue, so its other fields take whatever defaults that class
 * declares.
 */
data class MainLabelParameters(
    val ItemNamePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.ITEM_NAME_POSITION)),
    val StoreNamePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.STORE_NAME_POSITION)),
    val DatePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.DATE_POSITION)),
    val TimePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.TIME_POSITION)),
    val ExpirationDatePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.EXPIRATION_DATE_POSITION)),
    val MassPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.MASS_POSITION)),
    val TarePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.TARE_POSITION)),
    val PricePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.PRICE_POSITION)),
    val LabelNumberPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.LABEL_NUMBER_POSITION)),
    val ScaleNumberPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.SCALE_NUMBER_POSITION)),
    val GroupCodePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.GROUP_CODE_POSITION)),
    val MessagePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.MESSAGE_POSITION)),
    val CostPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.COST_POSITION)),
    val EAN13Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.EAN13_POSITION)),
    val LabelPackedPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.LABEL_PACKED_POSITION)),
    val LabelSellByPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.LABEL_SELL_BY_POSITION)),
    val LabelMassPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.LABEL_MASS_POSITION)),
    val LabelPricePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.LABEL_PRICE_POSITION)),
    val LabelCostPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.LABEL_COST_POSITION)),
    val Image1Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.IMAGE1_POSITION)),
    val Image2Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.IMAGE2_POSITION)),
    val RectUpperLeftCornerPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.RECT_UPPER_LEFT_CORNER_POSITION)),
    val RectLowerRightCornerPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.RECT_LOWER_RIGHT_CORNER_POSITION)),
    val PLUPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.PLU_POSITION)),
    val CodePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.CODE_POSITION)),
    val SumOperationsAmountPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(position = LabelParameters.SUM_OPERATIONS_AMOUNT_POSITION))
)
