/*
 * Shared setup for the section tests: connectedScale connects a new driver and its connection data
 * through connectToScale, and scaleFolder gives the folder whose files the scale lists and serves.
 */
package ru.obmenia.sdt.section

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import driver.MertechPrintScalesDriver
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.connectToScale

/** A stand-in driver connected through Scale Driver Test's own connectToScale (one address per ip given). */
fun connectedScale(vararg ips: String = arrayOf("127.0.0.1")): Pair<MutableState<MertechPrintScalesDriver>, MutableState<ScaleConnectData>> {
    val driver = mutableStateOf(MertechPrintScalesDriver())
    // One ConnectInfo per given address, each with "1111"; passing two addresses sets up the
    // several-scales case.
    val connectData = mutableStateOf(ScaleConnectData(ipList = mutableStateListOf(*ips.map { ConnectInfo(it, "1111") }.toTypedArray())))
    connectToScale(connectData, driver, CoroutineScope(Dispatchers.IO))
    // Stops the test at once if connectToScale left isConnected false.
    check(connectData.value.isConnected.value) { "stand-in did not connect" }
    return driver to connectData
}

/** The stand-in scale's browsable folder (ObmeniaScale/ under obmenia.scale.dir). */
fun scaleFolder(): File = File(System.getProperty("obmenia.scale.dir") ?: "${System.getProperty("user.home")}/.obmenia-scale", "ObmeniaScale")
