package ru.obmenia.connect

/**
 * Waits (polling, off the UI thread) until cond holds; fails after ms. A condition that walks a list
 * while the program's thread changes it can throw; it is polled again.
 */
fun await(ms: Long = 5000, what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!runCatching(cond).getOrDefault(false)) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}
