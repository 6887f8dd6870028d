/*
 * Describes one connection endpoint, keeping its usage flags and error texts as observable Compose
 * state.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.ProtocolType

/**
 * Defaults give a UDP endpoint that is in use, not in single mode, with empty error strings.
 */
data class ConnectInfo(
    val address: String = "",
    val port: String = "",
    val password: String = "",
    val protocol: ProtocolType = ProtocolType.UDP,
    val inUsing: MutableState<Boolean> = mutableStateOf(true),
    val usingInSingleMode: MutableState<Boolean> = mutableStateOf(false),
    val errorCode: MutableState<String> = mutableStateOf(""),
    val errorDescription: MutableState<String> = mutableStateOf("")
)
