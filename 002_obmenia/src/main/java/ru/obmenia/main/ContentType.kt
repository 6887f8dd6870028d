/*
 * Describes one file-tree entry as Compose state, so changes to its type, name, selection or
 * nested folder entries trigger recomposition.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

data class ContentType(
    val type: MutableState<FileType>,
    val name: MutableState<String>,
    val selected: MutableState<Boolean> = mutableStateOf(false),
    val folderContent: MutableList<ContentType> = mutableStateListOf()
)
