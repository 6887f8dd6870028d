package ru.obmenia.section.label.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.enums.LabelBarcodeItems
import ru.obmenia.main.enums.SupportedBarcodeType

//Элемент штрихкода шаблона; number - номер структуры штрихкода, previewType - тип для предпросмотра
data class BarcodeItem(
    val type: LabelBarcodeItems,
    val x: MutableState<String>,
    val y: MutableState<String>,
    val number: MutableState<Int> = mutableStateOf(1),
    val width: MutableState<String>,
    val height: MutableState<String>,
    val lineVerification: MutableState<Boolean> = mutableStateOf(false),
    val orientation: MutableState<Int> = mutableStateOf(0),
    val previewType: MutableState<SupportedBarcodeType> = mutableStateOf(SupportedBarcodeType.EAN_13),
    val defText: MutableState<String> = mutableStateOf(""),
    val isPressed: MutableState<Boolean> = mutableStateOf(false),
    val isHover: MutableState<Boolean> = mutableStateOf(false),
)
