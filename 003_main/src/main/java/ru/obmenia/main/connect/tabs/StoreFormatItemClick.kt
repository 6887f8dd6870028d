/*
 * Item action for a store-format entry. It writes the asset name into the format filter and clears
 * store and department, leaving the region filter as it is.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.runtime.MutableState
import thingsboard.ThingsBoardAssetRecord

/** Выбор формата магазина: сбрасывает магазин и отдел. */
internal class StoreFormatItemClick(
    private val filterStoreDepartment: MutableState<String>,
    private val filterStore: MutableState<String>,
    private val filterStoreFormat: MutableState<String>,
    private val asset: ThingsBoardAssetRecord
) : () -> Unit {
    override fun invoke() {
        filterStoreFormat.value = asset.name
        filterStore.value = ""
        filterStoreDepartment.value = ""
    }
}
