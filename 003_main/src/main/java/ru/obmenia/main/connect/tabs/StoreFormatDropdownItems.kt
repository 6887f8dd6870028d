/*
 * Renders one dropdown row per entry of tb.assetsStoreFormat, each with a click handler built from
 * the store-department, store and store-format filter states plus that asset.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.modelData.connect.ThingsBoardConnectModel

internal class StoreFormatDropdownItems(
    private val tb: ThingsBoardConnectModel,
    private val filterStoreDepartment: MutableState<String>,
    private val filterStore: MutableState<String>,
    private val filterStoreFormat: MutableState<String>
) {
    @Composable
    fun ColumnScope.Content(expanded: MutableState<Boolean>) {
        for (asset in tb.assetsStoreFormat) {
            // All rows share the one expanded state passed to Content; an empty asset list renders
            // no rows.
            largeCustomDropdownMenuItem(
                text = asset.name,
                onClick = StoreFormatItemClick(
                    filterStoreDepartment,
                    filterStore,
                    filterStoreFormat,
                    asset
                ),
                expanded = expanded
            )
        }
    }
}
