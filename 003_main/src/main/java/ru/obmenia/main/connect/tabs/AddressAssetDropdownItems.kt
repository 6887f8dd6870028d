/*
 * Renders one dropdown row per address asset that tb.getAddressAssets returns for the current
 * region filter, giving each row a click handler built from the store-department and store filter
 * states plus that asset.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.modelData.connect.ThingsBoardConnectModel

internal class AddressAssetDropdownItems(
    private val tb: ThingsBoardConnectModel,
    private val filterRegion: MutableState<String>,
    private val filterStoreDepartment: MutableState<String>,
    private val filterStore: MutableState<String>
) {
    @Composable
    fun ColumnScope.Content(expanded: MutableState<Boolean>) {
        // Reading filterRegion.value here ties this composable to the region filter, so the rows
        // are rebuilt when the region changes.
        for (asset in tb.getAddressAssets(filterRegion.value)) {
            largeCustomDropdownMenuItem(
                text = asset.name,
                onClick = AddressAssetItemClick(
                    filterStoreDepartment,
                    filterStore,
                    asset
                ),
                expanded = expanded
            )
        }
    }
}
