/*
 * Click handler that opens the connect window and closes the address dropdown in a single step.
 */
package ru.obmenia.elements

import androidx.compose.runtime.MutableState

internal class ConnectButtonShowWindowAction(
    private val connectWindowState: MutableState<Boolean>,
    private val ipListExpanded: MutableState<Boolean>,
) : () -> Unit {
    fun showWindow() {
        connectWindowState.value = true
        ipListExpanded.value = false
    }

    override fun invoke() = showWindow()
}
