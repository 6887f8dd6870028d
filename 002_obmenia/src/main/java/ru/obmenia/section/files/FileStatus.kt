/*
 * Holds the observable state of one file entry, as kept in the getting and sending lists of
 * FilesSectionInfo.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File

/**
 * Each field is its own MutableState, so a listed entry can be updated in place.
 */
data class FileStatus(
    val status: MutableState<Int?> = mutableStateOf(null),
    val statusDescription: MutableState<String> = mutableStateOf(""),
    val file: MutableState<File> = mutableStateOf(File("")),
    val fileStatusList: MutableState<String> = mutableStateOf("")
)
