/*
 * Holds the observable Compose state for connecting to scales: a snapshot list of ConnectInfo
 * endpoints, a text timeout defaulting to "2", and the command and broadcast result texts.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf

/**
 * notBroadcastModeCheck first requires isConnected, then passes with exactly one in-use entry or
 * any single-mode flag, so two in-use entries without single mode give false.
 */
data class ScaleConnectData(
    val ipList: MutableList<ConnectInfo> = mutableStateListOf(),
    val timeOut: MutableState<String> = mutableStateOf("2"),
    val isConnected: MutableState<Boolean> = mutableStateOf(false),
    val commandResults: MutableState<String> = mutableStateOf(""),
    val executableCommand: MutableState<String> = mutableStateOf(""),
    val connectedDataTake: MutableState<Boolean> = mutableStateOf(false),
    val closeDialogAfterConnecting: MutableState<Boolean> = mutableStateOf(false),
    val broadcastResults: MutableState<String> = mutableStateOf(""),
) {
    //Проверка: весы подключены и используется одно устройство или одиночный режим
    fun notBroadcastModeCheck(): Boolean = isConnected.value &&
            (ipList.count { it.inUsing.value } == 1 || ipList.any { it.usingInSingleMode.value })
}
