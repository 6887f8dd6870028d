package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf

/**
 * TimeOut is kept as text with a default of "2". copy() reuses the same state holders, so changing
 * a copy's values changes the original too.
 */
data class ScaleConnectData(
    val IpList: List<ConnectInfo> = mutableStateListOf(),
    val TimeOut: MutableState<String> = mutableStateOf("2"),
    val IsConnected: MutableState<Boolean> = mutableStateOf(false),
    val CommandResults: MutableState<String> = mutableStateOf(""),
    val ExecutableCommand: MutableState<String> = mutableStateOf(""),
    val ConnectedDataTake: MutableState<Boolean> = mutableStateOf(false),
    val CloseDialogAfterConnecting: MutableState<Boolean> = mutableStateOf(false),

    )
