/*
 * Holds IP entries in a Compose state list and a dialog-close flag.
 */
package ru.obmenia.elements

import androidx.compose.runtime.mutableStateListOf

data class ScaleProgramDataJson(
    var ipList: MutableList<IPData> = mutableStateListOf(),
    var closeDialogAfterConnecting: Boolean = false
)
