/*
 * Groups seventeen Compose state holders, each wrapping a LabelParametersValue that is tagged with
 * a LabelParameters constant as its index, so every field knows which label parameter it stands
 * for. Composables that read a field's value are recomposed when that value is replaced, which
 * lets the screen follow edits to positions and inscriptions.
 */
package ru.obmenia.section.label

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.LabelParameters

/**
 * Defaults run on every constructor call, so each instance gets its own fresh holders unless
 * callers pass existing ones. Because the properties are MutableState references, copy() hands the
 * same holders to the new object, so a write through one object's field shows up in the other;
 * replace a field with a new mutableStateOf if the copy must change on its own.
 */
data class ExtraLabelParameters(
    val Image3Position: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.IMAGE3_POSITION)
    ),
    val Image4Position: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.IMAGE4_POSITION)
    ),
    val ExpirationDaysPosition: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.EXPIRATION_DAYS_POSITION)
    ),
    val ManufacturingDatePosition: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.MANUFACTURING_DATE_POSITION)
    ),
    val GrossWeightPosition: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.GROSS_WEIGHT_POSITION)
    ),
    val NetWeightPosition: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.NET_WEIGHT_POSITION)
    ),
    val GrossEquivalentValuePosition: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.GROSS_EQUIVALENT_VALUE_POSITION)
    ),
    val LabelExpirationDaysPosition: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.LABEL_EXPIRATION_DAYS_POSITION)
    ),
    val LabelManufacturingDatePosition: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.LABEL_MANUFACTURING_DATE_POSITION)
    ),
    val LabelGrossWeightPosition: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.LABEL_GROSS_WEIGHT_POSITION)
    ),
    val Text1Position: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.TEXT1_POSITION)
    ),
    val Text2Position: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.TEXT2_POSITION)
    ),
    val Text3Position: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.TEXT3_POSITION)
    ),
    val Text4Position: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.TEXT4_POSITION)
    ),
    val Text5Position: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.TEXT5_POSITION)
    ),
    val InscrLabelNumber: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.LABEL_LABEL_NUMBER)
    ),
    val InscrScalesNumber: MutableState<LabelParametersValue> = mutableStateOf(
        LabelParametersValue(index = LabelParameters.LABEL_SCALE_NUMBER)
    ),
)
