/*
 * Closes the dialog by setting its state to false, but does nothing while isLoading is true.
 */
package ru.obmenia.main.settings

import androidx.compose.runtime.MutableState

class CloseDialogUnlessLoading(
    private val isLoading: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!isLoading.value) {
            dialogState.value = false
        }
    }
}
