/*
 * Confirm handler that hands the selected-path list to the callback and then hides the dialog.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class ConfirmAction(
    private val confirmClick: (List<String>) -> Unit,
    private val dataList: SnapshotStateList<String>,
    private val dialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The live snapshot list object itself is passed, not a copy.
        confirmClick(dataList)
        dialogState.value = false
    }
}
