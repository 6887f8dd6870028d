package ru.obmenia.section.files

import ru.obmenia.main.click
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithText
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.JFileChooser
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.connectToScale
import ru.obmenia.main.driverWrapper.getErrorDescription

/** The stand-in scale's browsable storage (obmenia.scale.dir/ObmeniaScale). */
val scaleStorage: File get() = File(System.getProperty("obmenia.scale.dir"), "ObmeniaScale")

/** A connection to the stand-in at 127.0.0.1 (with [password]), made by the program's own connect code. */
fun connectedScale(password: String = ""): MutableState<ScaleConnectData> {
    val connectData = mutableStateOf(ScaleConnectData(ipList = mutableStateListOf(ConnectInfo("127.0.0.1", "1111", password))))
    connectToScale(connectData, CoroutineScope(Dispatchers.IO))
    return connectData
}

/** The rightmost clickable node on the same line as [text] (the row's button). */
fun ComposeContentTestRule.buttonBeside(text: String): SemanticsNodeInteraction {
    val label = onNodeWithText(text).fetchSemanticsNode().boundsInRoot
    val buttons = onAllNodes(hasClickAction())
    val index = buttons.fetchSemanticsNodes().withIndex()
        .filter { (_, it) -> it.boundsInRoot.center.y in label.top..label.bottom && it.boundsInRoot.left > label.left }
        .maxBy { (_, it) -> it.boundsInRoot.left }.index
    return buttons[index]
}

fun ComposeContentTestRule.clickButtonBeside(text: String) {
    buttonBeside(text).click()
}

/** Waits until the status bar shows [command] with the text of result [code]. */
fun ComposeContentTestRule.waitForStatus(connectData: MutableState<ScaleConnectData>, command: String, code: Int = 0) {
    val text = getErrorDescription(code)
    waitUntil(5000) { connectData.value.executableCommand.value == command && connectData.value.commandResults.value == text }
}

/** Answers the open file chooser with [files], as a user picking them would. */
fun chooseFiles(vararg files: File) {
    repeat(100) {
        val chooser = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { findChooser(it) }
        if (chooser != null) {
            SwingUtilities.invokeAndWait {
                if (chooser.isMultiSelectionEnabled) chooser.selectedFiles = arrayOf(*files) else chooser.selectedFile = files.first()
                chooser.approveSelection()
            }
            return
        }
        Thread.sleep(100)
    }
    error("no file chooser opened")
}

private fun findChooser(c: Container): JFileChooser? =
    c.components.firstNotNullOfOrNull { if (it is JFileChooser) it else (it as? Container)?.let(::findChooser) }
