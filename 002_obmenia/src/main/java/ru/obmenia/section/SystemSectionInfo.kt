package ru.obmenia.section

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * LoggingType starts at 10, unlike DateFormat's 0. Copies share the same state holders.
 */
data class SystemSectionInfo (
    val NewPassword : MutableState<String> = mutableStateOf(""),
    val Time : MutableState<String> = mutableStateOf(""),
    val Date : MutableState<String> = mutableStateOf(""),
    val DateFormat : MutableState<Int> = mutableStateOf(0),
    val LoggingType : MutableState<Int> = mutableStateOf(10)
)
