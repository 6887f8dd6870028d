/*
 * Does the same as the indexed connect action, but calls connectToScale without an index argument.
 * The call runs on Dispatchers.IO. When no driver state is given, it falls back to
 * main.driverWrapper.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ConnectButtonDefaultConnectAction(
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>,
    private val driver: MutableState<MertechPrintScalesDriver>?, // null: Obmenia (драйвер из main.driverWrapper)
    private val ipListExpanded: MutableState<Boolean>,
) : () -> Unit {
    fun connectAndCollapse() {
        scope.launch(Dispatchers.IO) {
            if (driver != null) connectToScale(connectData, driver, scope)
            else ru.obmenia.main.driverWrapper.connectToScale(connectData, scope)
        }
        // This runs right after the launch is queued, so the dropdown collapses without waiting
        // for the connection result.
        ipListExpanded.value = false
    }

    override fun invoke() = connectAndCollapse()
}
