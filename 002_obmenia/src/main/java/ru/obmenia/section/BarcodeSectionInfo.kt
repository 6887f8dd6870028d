package ru.obmenia.section

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * copy() is shallow: copies share these MutableState holders, so an edit through one shows in
 * both.
 */
data class BarcodeSectionInfo (
    val PrefixType : MutableState<Int> = mutableStateOf(0),
    val Structure : MutableState<Int> = mutableStateOf(0),
    val PrefixBCWeightGoods : MutableState<String> = mutableStateOf(""),
    val PrefixBCPieceGoods : MutableState<String> = mutableStateOf(""),
    val PrefixBCTotalLabel : MutableState<String> = mutableStateOf("")
)
