/*
 * Item action usable as a plain () -> Unit. It writes the asset name into the region filter and
 * empties format, store and department, so every choice made under the old region is dropped.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.runtime.MutableState
import thingsboard.ThingsBoardAssetRecord

/** Выбор региона: сбрасывает формат, магазин и отдел. */
internal class AssetRegionItemClick(
    private val filterStoreDepartment: MutableState<String>,
    private val filterStore: MutableState<String>,
    private val filterStoreFormat: MutableState<String>,
    private val filterRegion: MutableState<String>,
    private val asset: ThingsBoardAssetRecord
) : () -> Unit {
    override fun invoke() {
        filterRegion.value = asset.name
        filterStoreFormat.value = ""
        filterStore.value = ""
        filterStoreDepartment.value = ""
    }
}
