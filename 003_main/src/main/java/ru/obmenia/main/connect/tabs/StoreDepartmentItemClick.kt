/*
 * Item action for a department entry. It only writes the asset name into the department filter,
 * since no filter below it needs clearing.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.runtime.MutableState
import thingsboard.ThingsBoardAssetRecord

/** Выбор отдела магазина. */
internal class StoreDepartmentItemClick(
    private val filterStoreDepartment: MutableState<String>,
    private val asset: ThingsBoardAssetRecord
) : () -> Unit {
    override fun invoke() {
        filterStoreDepartment.value = asset.name
    }
}
