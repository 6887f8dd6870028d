package ru.obmenia.section

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * LoggingType starts at 10, unlike DateFormat's 0. Copies share the same state holders.
 * One class for both programs (Scale Driver Test and Obmenia's system section).
 */
data class SystemSectionInfo (
    val newPassword : MutableState<String> = mutableStateOf(""),
    val time : MutableState<String> = mutableStateOf(""),
    val date : MutableState<String> = mutableStateOf(""),
    val dateFormat : MutableState<Int> = mutableStateOf(0),
    val loggingType : MutableState<Int> = mutableStateOf(10),
    val timeFormat : MutableState<Int> = mutableStateOf(1),
    val dateSeparator : MutableState<Char> = mutableStateOf('.')
) {
    /**
     * Takes the date and time read from the scales into this state; empty texts leave the fields as they are.
     */
    fun patch(info: SystemSectionInfo) {
        if (info.time.value != "") time.value = info.time.value
        if (info.date.value != "") date.value = info.date.value
    }
}
