/*
 * Function object that binds one item and the single- or multiple-choice mode, so that a click can
 * call selectItems on the shared content list and selected-path list.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.snapshots.SnapshotStateList

private class SelectItemsAction(
    private val list: MutableList<ContentType>,
    private val dataList: SnapshotStateList<String>,
    private val item: ContentType,
    private val multipleChoice: Boolean
) : () -> Unit {
    override fun invoke() {
        selectItems(list = list, filePathList = dataList, content = item, multipleChoice = multipleChoice)
    }
}
