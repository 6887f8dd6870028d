package ru.obmenia.section.configs.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * A config file of the import or templates table. filename, ip and serialNumber come from the
 * import ("serialNumber-ip" folder of a config got from the scale); information is the text shown
 * in the table and kept for a template.
 */
data class ConfigFileInfo(
    val filePath: String,
    val information: MutableState<String> = mutableStateOf(""),
    val filename: MutableState<String> = mutableStateOf(""),
    val ip: MutableState<String> = mutableStateOf(""),
    val serialNumber: MutableState<String> = mutableStateOf("")
)
