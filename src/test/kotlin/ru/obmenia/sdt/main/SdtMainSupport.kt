package ru.obmenia.sdt.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import driver.MertechPrintScalesDriver
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.connectToScale

/** A fresh stand-in driver with the given addresses (port 1111, the stand-in's empty password), not connected. */
fun scaleWith(vararg ips: String): Pair<MutableState<MertechPrintScalesDriver>, MutableState<ScaleConnectData>> =
    mutableStateOf(MertechPrintScalesDriver()) to
            mutableStateOf(ScaleConnectData(ipList = mutableStateListOf(*ips.map { ConnectInfo(it, "1111") }.toTypedArray())))

/** Same, connected through Scale Driver Test's own connectToScale over every address in use. */
fun connectedTo(vararg ips: String = arrayOf("127.0.0.1")) = scaleWith(*ips).also { (driver, connectData) ->
    connectToScale(connectData, driver, CoroutineScope(Dispatchers.IO))
    check(connectData.value.isConnected.value) { "stand-in did not connect" }
}

/** Lines the stand-in scale wrote to its log ("date time COMMAND code"). */
fun scaleLog(): List<String> =
    File(System.getProperty("obmenia.scale.dir") ?: "${System.getProperty("user.home")}/.obmenia-scale", "scale.log")
        .let { if (it.exists()) it.readLines() else listOf() }

/** Buttons that show only an icon (request buttons, menu buttons). */
val iconButton = SemanticsMatcher("icon-only button") {
    it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.config.getOrNull(SemanticsProperties.Text) == null
}

/** Clickable nodes without a role or text (the program's check boxes and table icon buttons). */
val checkBox = SemanticsMatcher("check box") {
    it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Role) &&
            it.config.getOrNull(SemanticsProperties.Text) == null
}

/** Waits on the wall clock (waitUntil counts rendered frames, which are slow under software rendering). */
fun ComposeContentTestRule.waitFor(ms: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met within $ms ms" }
        Thread.sleep(20)
    }
}
fun ComposeContentTestRule.shown(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
