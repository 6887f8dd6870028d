/*
 * Keeps one label parameter's editable settings in Compose mutable states, so UI bound to them
 * recomposes when they change.
 */
package ru.obmenia.section.label

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.LabelParameters

/**
 * Only type lacks a default, so each instance must name its LabelParameters entry.
 */
data class LabelParametersValue(
    val x: MutableState<String> = mutableStateOf("0"),
    val y: MutableState<String> = mutableStateOf("0"),
    val h: MutableState<String> = mutableStateOf("0"),
    val fontNumber: MutableState<Int> = mutableStateOf(0),
    val type: LabelParameters,
    val align: MutableState<Int> = mutableStateOf(0),
    val enabled: MutableState<Boolean> = mutableStateOf(false),
)
