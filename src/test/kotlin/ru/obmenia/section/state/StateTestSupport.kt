/*
 * Locates controls by where they are drawn relative to a text label, and answers Swing file
 * choosers, for Compose desktop tests whose buttons and fields have no text of their own. Both
 * position helpers read the label's bounds and keep nodes whose vertical centre lies within the
 * label's height and which start to its right. They then pick among those nodes by horizontal
 * position.
 */
package ru.obmenia.section.state

import ru.obmenia.main.click
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithText
import java.awt.Window
import javax.swing.JFileChooser
import javax.swing.SwingUtilities
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.connectToScale
import ru.obmenia.main.driverWrapper.getErrorDescription


/** The clickable node drawn on the same line right of [text]: the rightmost one (the row's request button), or [fromRight] places left of it. */
fun ComposeContentTestRule.buttonBeside(text: String, fromRight: Int = 0): SemanticsNodeInteraction {
    val label = onNodeWithText(text).fetchSemanticsNode().boundsInRoot
    val buttons = onAllNodes(hasClickAction())
    // Indices are kept so the chosen node can be taken from the same collection. Sorting rightmost
    // first makes fromRight 0 the last button on the line and 1 the one before it. A fromRight
    // beyond the number of buttons throws.
    val index = buttons.fetchSemanticsNodes().withIndex()
        .filter { (_, it) -> it.boundsInRoot.center.y in label.top..label.bottom && it.boundsInRoot.left > label.left }
        .sortedByDescending { (_, it) -> it.boundsInRoot.left }[fromRight].index
    return buttons[index]
}

fun ComposeContentTestRule.clickButtonBeside(text: String, fromRight: Int = 0) {
    buttonBeside(text, fromRight).click()
}

/** Replaces the text of the first text field drawn on the same line right of [text]. */
fun ComposeContentTestRule.typeBeside(text: String, value: String) {
    // Only the first node with this text is used, so a label repeated elsewhere resolves to its
    // first occurrence.
    val label = onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot
    val fields = onAllNodes(hasSetTextAction())
    val index = fields.fetchSemanticsNodes().withIndex()
        .filter { (_, it) -> it.boundsInRoot.center.y in label.top..label.bottom && it.boundsInRoot.left > label.left }
        .minBy { (_, it) -> it.boundsInRoot.left }.index
    fields[index].performTextReplacement(value)
}

/** Answers the open file chooser with [file], as a user picking it would. */
fun chooseFile(file: File) {
    var chooser: JFileChooser? = null
    // Polls up to 100 times at 100 ms, about ten seconds in all, because the chooser may open only
    // after this function has started.
    repeat(100) {
        chooser = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { findChooser(it) }
        if (chooser != null) {
            // Selection and approval run on the Swing event thread, and invokeAndWait returns only
            // after both are done.
            SwingUtilities.invokeAndWait { chooser!!.selectedFile = file; chooser!!.approveSelection() }
            return
        }
        Thread.sleep(100)
    }
    error("no file chooser opened")
}

/**
 * Searches the component tree depth first, descending into each container until a JFileChooser is
 * found.
 */
private fun findChooser(c: java.awt.Container): JFileChooser? =
    c.components.firstNotNullOfOrNull { if (it is JFileChooser) it else (it as? java.awt.Container)?.let(::findChooser) }
