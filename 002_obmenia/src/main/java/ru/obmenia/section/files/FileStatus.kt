package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File

/**
 * Every field is a MutableState, so Compose recomposes readers when a value changes. Status starts
 * as null.
 */
data class FileStatus(
    val Status: MutableState<Int?> = mutableStateOf(null),
    val StatusDescription: MutableState<String> = mutableStateOf(""),
    val File: MutableState<File> = mutableStateOf(File("")),
    val FileStatusList: MutableState<String> = mutableStateOf("")
)
