/*
 * Fills a dropdown with one row per entry of tb.assetsRegion, each wired to a click handler that
 * receives all four filter states and the chosen asset. Content runs in a ColumnScope, and every
 * row shares the caller's expanded state.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.modelData.connect.ThingsBoardConnectModel

/** Элементы выпадающего списка «Регион». */
internal class AssetRegionDropdownItems(
    private val tb: ThingsBoardConnectModel,
    private val filterStoreDepartment: MutableState<String>,
    private val filterStore: MutableState<String>,
    private val filterStoreFormat: MutableState<String>,
    private val filterRegion: MutableState<String>
) {
    @Composable
    fun ColumnScope.Content(expanded: MutableState<Boolean>) {
        // Rows follow the order of tb.assetsRegion; if it is empty, the menu shows no rows.
        for (asset in tb.assetsRegion) {
            largeCustomDropdownMenuItem(
                text = asset.name,
                onClick = AssetRegionItemClick(
                    filterStoreDepartment,
                    filterStore,
                    filterStoreFormat,
                    filterRegion,
                    asset
                ),
                expanded = expanded
            )
        }
    }
}
