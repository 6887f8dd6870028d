/*
 * Callable that binds a list, a selection list, the clicked item and a multiple-choice flag, then
 * forwards them unchanged to selectItems.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.obmenia.main.ContentType

internal class SelectItemsAction(
	private val list: List<ContentType>,
	private val dataList: SnapshotStateList<String>,
	private val item: ContentType,
	private val multipleChoice: Boolean
) : () -> Unit {
	override fun invoke() {
		selectItems(
			list,
			dataList,
			item,
			multipleChoice
		)
	}
}
