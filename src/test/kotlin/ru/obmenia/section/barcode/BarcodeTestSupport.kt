package ru.obmenia.section.barcode

import ru.obmenia.main.click
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.connectToScale
import ru.obmenia.main.driverWrapper.getErrorDescription

/** A connection to the stand-in at 127.0.0.1, made by the program's own connect code. */
fun connectedScale(): MutableState<ScaleConnectData> {
    val connectData = mutableStateOf(ScaleConnectData(ipList = mutableStateListOf(ConnectInfo("127.0.0.1", "1111"))))
    connectToScale(connectData, CoroutineScope(Dispatchers.IO))
    check(connectData.value.isConnected.value) { connectData.value.commandResults.value }
    return connectData
}

/** Clicks the rightmost clickable node drawn on the same line as [text] (the row's menu button). */
fun ComposeContentTestRule.clickButtonBeside(text: String) {
    val label = onNodeWithText(text).fetchSemanticsNode().boundsInRoot
    val buttons = onAllNodes(hasClickAction())
    val index = buttons.fetchSemanticsNodes().withIndex()
        .filter { (_, it) -> it.boundsInRoot.center.y in label.top..label.bottom && it.boundsInRoot.left > label.left }
        .maxBy { (_, it) -> it.boundsInRoot.left }.index
    buttons[index].click()
}

/** Waits until the status bar reports [command] with the result text of [code]. */
fun ComposeContentTestRule.waitForStatus(connectData: MutableState<ScaleConnectData>, command: String, code: Int = 0) {
    val text = getErrorDescription(code)
    waitUntil(5000) {
        connectData.value.executableCommand.value == command && connectData.value.commandResults.value == text
    }
}
