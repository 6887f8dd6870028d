/*
 * Suspend action that builds a ConnectInfo from the current address, port and password field text
 * and appends it to ipList. The protocol is UDP unless the caller passes another.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import driver.ProtocolType

internal class ConnectWindowAddIpAction(
    private val address: MutableState<String>,
    private val port: MutableState<String>,
    private val password: MutableState<String>,
    private val connectData: MutableState<ScaleConnectData>,
    private val protocol: ProtocolType = ProtocolType.UDP,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val data = ConnectInfo(address.value, port.value, password.value, protocol)
        // Nothing here checks for duplicates or blank fields, so the same address can be appended
        // twice.
        connectData.value.ipList.add(data)
    }
}
