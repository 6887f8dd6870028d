/*
 * Function object that binds one content item, so that a right-click records it in the shared
 * selected path through rightClickSelect.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState

private class RightClickSelectAction(
    private val selectedPathForRightClick: MutableState<String>,
    private val item: ContentType
) : () -> Unit {
    override fun invoke() {
        rightClickSelect(selectedPathForRightClick, item)
    }
}
