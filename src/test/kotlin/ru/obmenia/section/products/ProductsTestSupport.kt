package ru.obmenia.section.products

import ru.obmenia.main.click
import ru.obmenia.main.mouseInput
import ru.obmenia.main.onAwtThread
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertTrue
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.connectToScale
import ru.obmenia.section.products.classes.CategoryData
import ru.obmenia.section.products.classes.LotOfProductData
import ru.obmenia.section.products.classes.MessageData
import ru.obmenia.section.products.classes.ProductData
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.JFileChooser
import javax.swing.SwingUtilities

val testScope = CoroutineScope(Dispatchers.IO)

/** Connects the program's driver (the stand-in) the way the connection dialog does. */
fun connectedScale(): MutableState<ScaleConnectData> {
    val data = mutableStateOf(ScaleConnectData(ipList = mutableStateListOf(ConnectInfo("127.0.0.1", "1111"))))
    connectToScale(data, testScope)
    assertTrue(data.value.isConnected.value)
    return data
}

/** The scale stand-in's storage folder (set by surefire). */
val scaleDir get() = File(System.getProperty("obmenia.scale.dir"))

fun product(code: String, name: String, price: String = "10.5", category: String = "", message: String = "") =
    ProductData(id = mutableStateOf(code.toInt()), code = mutableStateOf(code), pluNumber = mutableStateOf(code),
        name = mutableStateOf(name), price = mutableStateOf(price), category = mutableStateOf(category),
        message = mutableStateOf(message))

fun category(id: String, name: String) = CategoryData(mutableStateOf(id), mutableStateOf(name))
fun message(id: String, text: String) = MessageData(mutableStateOf(id), mutableStateOf(text))
fun lot(code: String, made: String) = LotOfProductData(productCode = mutableStateOf(code), manufactureDate = mutableStateOf(made))

private fun findChooser(c: Component): JFileChooser? = when (c) {
    is JFileChooser -> c
    is Container -> c.components.firstNotNullOfOrNull { findChooser(it) }
    else -> null
}

/** Waits (on its own thread) for the program's file dialog and picks the given file in it. */
fun answerFileChooser(file: File): Thread = Thread {
    repeat(300) {
        val chooser = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { findChooser(it) }
        if (chooser != null) {
            SwingUtilities.invokeAndWait { chooser.selectedFile = file; chooser.approveSelection() }
            return@Thread
        }
        Thread.sleep(50)
    }
}.apply { isDaemon = true; start() }

/** Icon buttons show their text only while hovered: hovers each until the text shows, then clicks it. */
@OptIn(ExperimentalTestApi::class)
fun ComposeContentTestRule.clickMenuButton(text: String) {
    if (onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) {
        onAllNodesWithText(text).onFirst().click(); waitForIdle(); return
    }
    val buttons = onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
    for (i in 0 until buttons.fetchSemanticsNodes().size) {
        buttons[i].mouseInput { moveTo(center) }
        waitForIdle()
        if (onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) {
            buttons[i].click(); settle(); return
        }
    }
    throw AssertionError("no button $text")
}

/**
 * Card windows are real windows drawn on the AWT thread: let it finish its frame before the test
 * thread reads or changes their nodes (one owner must not be laid out on two threads at once).
 */
fun ComposeContentTestRule.settle() {
    repeat(3) { SwingUtilities.invokeAndWait {}; Thread.sleep(30) }
    waitForIdle()
    SwingUtilities.invokeAndWait {}
}

fun ComposeContentTestRule.rightOf(text: String, matcher: SemanticsMatcher, n: Int = 0): SemanticsNodeInteraction {
    settle()
    return onAwtThread { nodeRightOf(text, matcher, n) }
}

private fun ComposeContentTestRule.nodeRightOf(text: String, matcher: SemanticsMatcher, n: Int): SemanticsNodeInteraction {
    val all = onAllNodes(matcher)
    val nodes = all.fetchSemanticsNodes()
    // the last title wins: a card window is composed after the table behind it
    onAllNodesWithText(text).fetchSemanticsNodes().reversed().forEach { t ->
        val title: Rect = t.boundsInWindow
        val i = nodes.indices.filter {
            val b = nodes[it].boundsInWindow
            b.left >= title.right - 1 && b.center.y > title.top && b.center.y < title.bottom
        }.sortedBy { nodes[it].boundsInWindow.left }.getOrNull(n)
        if (i != null) return all[i]
    }
    throw AssertionError("nothing right of $text")
}

/** Types into the value field of the card row titled [title]. */
fun ComposeContentTestRule.typeInRow(title: String, value: String) {
    val field = rightOf(title, SemanticsMatcher.keyIsDefined(SemanticsActions.SetText))
    onAwtThread { field.performTextReplacement(value) }
    settle()
}

/** Clicks the row button (delete) of the table row that shows [text]. */
fun ComposeContentTestRule.clickRowButton(text: String) {
    rightOf(text, hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)).click()
    settle()
}

/** Opens the drop-down of the card row titled [title] and picks [item]. */
fun ComposeContentTestRule.pickInRow(title: String, item: String) {
    val row = rightOf(title, hasClickAction())
    onAwtThread { row.performSemanticsAction(SemanticsActions.OnClick) }
    // the menu opens on the card's own thread: click its item as soon as it shows
    waitUntil(3000) {
        settle()
        onAwtThread { runCatching { onAllNodesWithText(item).onLast().performSemanticsAction(SemanticsActions.OnClick) }.isSuccess }
    }
    settle()
}

/** Opens the menu button showing [button] (in a card or dialog window) and picks [item]. */
fun ComposeContentTestRule.pickMenu(button: String, item: String) {
    settle()
    onAwtThread { onAllNodesWithText(button).onLast().performSemanticsAction(SemanticsActions.OnClick) }
    waitUntil(3000) {
        settle()
        onAwtThread { runCatching { onAllNodesWithText(item).onLast().performSemanticsAction(SemanticsActions.OnClick) }.isSuccess }
    }
    settle()
}

/**
 * Presses a button of a card or dialog window. Those windows are laid out and drawn on the AWT thread,
 * so their nodes are read and pressed there.
 */
fun ComposeContentTestRule.press(text: String) {
    settle()
    onAwtThread { onAllNodesWithText(text).onLast().performSemanticsAction(SemanticsActions.OnClick) }
    settle()
}
