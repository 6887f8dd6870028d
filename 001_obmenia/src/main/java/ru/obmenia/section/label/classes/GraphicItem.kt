package ru.obmenia.section.label.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

//Рамка шаблона: верхний левый (x, y) и нижний правый (xEnd, yEnd) углы
data class GraphicItem(
    val x: MutableState<String>,
    val y: MutableState<String>,
    val xEnd: MutableState<String>,
    val yEnd: MutableState<String>,
    val width: MutableState<String> = mutableStateOf("0"),
    val height: MutableState<String> = mutableStateOf("0"),
    val isPressed: MutableState<Boolean> = mutableStateOf(false),
    val isHover: MutableState<Boolean> = mutableStateOf(false),
)
