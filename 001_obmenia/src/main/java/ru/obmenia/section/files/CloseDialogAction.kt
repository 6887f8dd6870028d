/*
 * Closes a dialog by writing false to the visibility state it shares with the dialog.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState

private class CloseDialogAction(
    private val dialogState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        dialogState.value = false
    }
}
