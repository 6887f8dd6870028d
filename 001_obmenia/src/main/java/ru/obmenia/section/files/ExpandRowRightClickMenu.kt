/*
 * Opens a row's right-click menu by setting its shared expanded state to true.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState

private class ExpandRowRightClickMenu(
    private val rowRightClickExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        rowRightClickExpanded.value = true
    }
}
