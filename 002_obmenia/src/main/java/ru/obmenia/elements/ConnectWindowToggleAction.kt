/*
 * Suspend handler for the connect window's toggle, with the branch chosen by isConnected. When
 * disconnected, it calls connectToScale and passes windowState along. When connected, it marks the
 * scale disconnected and blanks each address's error fields.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope

internal class ConnectWindowToggleAction(
    private val connectData: MutableState<ScaleConnectData>,
    private val driver: MutableState<MertechPrintScalesDriver>?, // null: Obmenia (драйвер из main.driverWrapper)
    private val scope: CoroutineScope,
    private val windowState: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (!connectData.value.isConnected.value) {
            // This runs in the caller's coroutine. Unlike the button actions, it does not launch
            // on Dispatchers.IO.
            if (driver != null) connectToScale(connectData, driver, scope, windowState = windowState)
            else ru.obmenia.main.driverWrapper.connectToScale(connectData, scope, windowState = windowState)
        } else {
            // Disconnect and clear any error state shown for the known addresses
            connectData.value.isConnected.value = false
            connectData.value.ipList.forEach { conn ->
                conn.errorCode.value = ""
                conn.errorDescription.value = ""
            }
        }
    }
}
