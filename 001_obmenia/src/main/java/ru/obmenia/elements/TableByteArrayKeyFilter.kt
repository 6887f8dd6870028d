/*
 * A key-event predicate that returns false for every event.
 */
package ru.obmenia.elements

import androidx.compose.ui.input.key.KeyEvent

private object TableByteArrayKeyFilter : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = false
}
