/*
 * Holds barcode settings as Compose state holders, so a UI reading them recomposes when any field
 * changes.
 */
package ru.obmenia.section

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * A data-class copy keeps the same holders, so edits through either instance show in both.
 */
data class BarcodeSectionInfo (
    val prefixType : MutableState<Int> = mutableStateOf(0),
    val structure : MutableState<Int> = mutableStateOf(0),
    val prefixBCWeightGoods : MutableState<String> = mutableStateOf(""),
    val prefixBCPieceGoods : MutableState<String> = mutableStateOf(""),
    val prefixBCTotalLabel : MutableState<String> = mutableStateOf("")
)
