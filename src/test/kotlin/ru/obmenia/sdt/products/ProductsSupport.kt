package ru.obmenia.sdt.products

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.connectToScale
import java.io.File

/** Scale Driver Test's own driver, connected to the stand-in through the program's connectToScale. */
class Connected {
    val scope = CoroutineScope(Dispatchers.IO)
    val driver: MutableState<MertechPrintScalesDriver> = mutableStateOf(MertechPrintScalesDriver())
    val connectData = mutableStateOf(ScaleConnectData().apply { ipList.add(ConnectInfo("127.0.0.1", "1111")) })

    init {
        // the scale's product database is a file: every test starts with an empty one
        File(System.getProperty("obmenia.scale.dir"), "items.json").delete()
        connectToScale(connectData, driver, scope)
        check(connectData.value.isConnected.value)
    }

    val result get() = connectData.value.commandResults.value
}
