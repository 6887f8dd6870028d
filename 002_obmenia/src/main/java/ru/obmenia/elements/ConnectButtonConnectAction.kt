/*
 * Click handler that connects to the scale entry selected by index and collapses the address list.
 * The connection runs on Dispatchers.IO. When no driver state is given, the shared
 * main.driverWrapper is used. Because it is a plain function type, it can be passed directly as an
 * onClick.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ConnectButtonConnectAction(
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>,
    private val driver: MutableState<MertechPrintScalesDriver>?, // null: Obmenia (драйвер из main.driverWrapper)
    private val index: Int,
    private val ipListExpanded: MutableState<Boolean>,
) : () -> Unit {
    fun connectAndCollapse() {
        scope.launch(Dispatchers.IO) {
            if (driver != null) connectToScale(
                connectData,
                driver,
                scope,
                index,
            ) else ru.obmenia.main.driverWrapper.connectToScale(connectData, scope, index)
        }
        // launch returns at once, so the list closes before the connection attempt finishes.
        ipListExpanded.value = false
    }

    override fun invoke() = connectAndCollapse()
}
