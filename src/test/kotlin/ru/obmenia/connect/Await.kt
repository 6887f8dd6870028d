package ru.obmenia.connect

/** Waits (polling, off the UI thread) until cond holds; fails after ms. */
fun await(ms: Long = 5000, what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}
