/*
 * Callable that closes a dialog by setting its shared flag false.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState

internal class CloseDialog(private val dialogState: MutableState<Boolean>) : () -> Unit {
	override fun invoke() {
		dialogState.value = false
	}
}
