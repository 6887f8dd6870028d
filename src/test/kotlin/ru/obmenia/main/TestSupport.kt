package ru.obmenia.main

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.MouseInjectionScope
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import java.awt.Frame
import java.io.File
import javax.swing.SwingUtilities

/**
 * Starts a program's main() (by its JVM class: both programs' main() stand in one package) on its own
 * thread and waits for its window with the given title.
 */
fun startProgramAndFindWindow(title: String, mainClass: String): Frame? {
    Thread { Class.forName(mainClass).getMethod("main", Array<String>::class.java).invoke(null, arrayOf<String>()) }
        .apply { isDaemon = true }.start()
    repeat(300) {
        Frame.getFrames().firstOrNull { it.isShowing && it.title == title }?.let { return it }
        Thread.sleep(100)
    }
    return null
}

/** A fresh empty folder under target/ for one test. */
fun testFolder(name: String): File = File("target/test-work/$name").apply { deleteRecursively(); mkdirs() }

/**
 * Runs [block] on the AWT thread. Injected pointer input reaches its root on the calling thread, and
 * the program's dialogs are windows laid out and drawn on the AWT thread: one owner must not be laid
 * out on two threads at once.
 */
fun <T> onAwtThread(block: () -> T): T {
    if (SwingUtilities.isEventDispatchThread()) return block()
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}

fun SemanticsNodeInteraction.click() = onAwtThread { performClick() }
@OptIn(ExperimentalTestApi::class)
fun SemanticsNodeInteraction.mouseInput(block: MouseInjectionScope.() -> Unit) = onAwtThread { performMouseInput(block) }
fun SemanticsNodeInteraction.touchInput(block: TouchInjectionScope.() -> Unit) = onAwtThread { performTouchInput(block) }
