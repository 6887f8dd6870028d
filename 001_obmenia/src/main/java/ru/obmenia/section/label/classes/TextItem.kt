package ru.obmenia.section.label.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.enums.LabelTextItems

//Текстовый элемент шаблона; defText, width, height, isPressed, isHover служат предпросмотру
data class TextItem(
    val type: LabelTextItems,
    val x: MutableState<String>,
    val y: MutableState<String>,
    val align: MutableState<Int> = mutableStateOf(0),
    val font: MutableState<Int> = mutableStateOf(0),
    val orientation: MutableState<Int> = mutableStateOf(0),
    val defText: MutableState<String> = mutableStateOf(""),
    val width: MutableState<String> = mutableStateOf("0"),
    val height: MutableState<String> = mutableStateOf("0"),
    val isPressed: MutableState<Boolean> = mutableStateOf(false),
    val isHover: MutableState<Boolean> = mutableStateOf(false),
)
