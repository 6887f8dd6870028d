package ru.obmenia.section.label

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


/** Clicks the rightmost clickable node of the (56 dp high) row that shows [text] (the row's menu or delete button). */
fun ComposeContentTestRule.clickButtonBeside(text: String) {
    val label = onNodeWithText(text).fetchSemanticsNode().boundsInRoot
    val half = 25 * density.density
    val buttons = onAllNodes(hasClickAction())
    val index = buttons.fetchSemanticsNodes().withIndex()
        .filter { (_, it) -> it.boundsInRoot.center.y in label.center.y - half..label.center.y + half && it.boundsInRoot.left > label.left }
        .maxBy { (_, it) -> it.boundsInRoot.left }.index
    buttons[index].click()
}

/** Clicks the [index]-th button (left to right) of the parameters tab's top row: get, send, open, save, to tasks, preview. */
fun ComposeContentTestRule.clickToolbarButton(index: Int) {
    toolbarButton(index).click()
}

fun ComposeContentTestRule.toolbarButton(index: Int): SemanticsNodeInteraction {
    val buttons = onAllNodes(hasClickAction())
    val nodes = buttons.fetchSemanticsNodes().withIndex()
    val top = nodes.minOf { it.value.boundsInRoot.top }
    return buttons[nodes.filter { it.value.boundsInRoot.top < top + 5 }.sortedBy { it.value.boundsInRoot.left }[index].index]
}

/** Answers the open file chooser with [file], as a user picking it would. */
fun chooseFile(file: File) {
    repeat(100) {
        val chooser = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { findChooser(it) }
        if (chooser != null) {
            SwingUtilities.invokeAndWait { chooser.selectedFile = file; chooser.approveSelection() }
            return
        }
        Thread.sleep(100)
    }
    error("no file chooser opened")
}

private fun findChooser(c: Container): JFileChooser? =
    c.components.firstNotNullOfOrNull { if (it is JFileChooser) it else (it as? Container)?.let(::findChooser) }
