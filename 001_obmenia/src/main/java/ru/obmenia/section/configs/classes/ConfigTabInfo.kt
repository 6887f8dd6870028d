package ru.obmenia.section.configs.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Table of one configs tab and its page, pages start at 1.
 */
data class ConfigTabInfo(
    val configFileList: SnapshotStateList<ConfigFileInfo> = mutableStateListOf(),
    val selectedPage: MutableState<Int> = mutableStateOf(1)
)
