package ru.obmenia.section.configs.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.enums.ConfigsSectionTabs

/**
 * State of the configs section: the selected tab, the loading flag and the tables of the import
 * and templates tabs.
 */
data class ConfigsSectionInfo(
    val selectedTab: MutableState<ConfigsSectionTabs> = mutableStateOf(ConfigsSectionTabs.IMPORT),
    val isLoading: MutableState<Boolean> = mutableStateOf(false),
    val importTab: MutableState<ConfigTabInfo> = mutableStateOf(ConfigTabInfo()),
    val templateTab: MutableState<ConfigTabInfo> = mutableStateOf(ConfigTabInfo())
)
