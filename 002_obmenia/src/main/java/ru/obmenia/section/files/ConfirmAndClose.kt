/*
 * Confirm-button callable that hands the live selection list, not a copy, to confirmClick, then
 * sets the dialog flag false.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ConfirmAndClose(
	private val confirmClick: (List<String>) -> Unit,
	private val dataList: SnapshotStateList<String>,
	private val dialogState: MutableState<Boolean>
) : () -> Unit {
	override fun invoke() {
		confirmClick(dataList)
		dialogState.value = false
	}
}
