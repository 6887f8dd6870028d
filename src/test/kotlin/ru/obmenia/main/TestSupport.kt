package ru.obmenia.main

import java.awt.Frame
import java.io.File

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
