package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.enums.FileType

/**
 * An entry of the scale storage: name holds the full path on the scale. Default arguments give each
 * instance its own state and an empty observable list of a folder's entries.
 */
data class ContentType(
    val type: MutableState<FileType>,
    val name: MutableState<String>,
    val selected: MutableState<Boolean> = mutableStateOf(false),
    val folderContent: MutableList<ContentType> = mutableStateListOf()
)
