package ru.obmenia.section.label.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

//Элемент изображения шаблона (номер картинки в весах)
data class ImageItem(
    val imageNumber: Int,
    val x: MutableState<String>,
    val y: MutableState<String>,
    val width: MutableState<String> = mutableStateOf("7"),
    val height: MutableState<String> = mutableStateOf("7"),
    val orientation: MutableState<Int> = mutableStateOf(0),
    val isPressed: MutableState<Boolean> = mutableStateOf(false),
    val isHover: MutableState<Boolean> = mutableStateOf(false),
)
