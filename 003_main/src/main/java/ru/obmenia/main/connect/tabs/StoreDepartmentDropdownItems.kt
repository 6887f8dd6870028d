/*
 * Renders one dropdown row per entry of tb.assetsStoreDepartment, giving each row a click handler
 * built from the store-department filter state and that asset; all rows share the caller's
 * expanded state.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.modelData.connect.ThingsBoardConnectModel

internal class StoreDepartmentDropdownItems(
    private val tb: ThingsBoardConnectModel,
    private val filterStoreDepartment: MutableState<String>
) {
    @Composable
    fun ColumnScope.Content(expanded: MutableState<Boolean>) {
        // An empty asset list renders no rows.
        for (asset in tb.assetsStoreDepartment) {
            largeCustomDropdownMenuItem(
                text = asset.name,
                onClick = StoreDepartmentItemClick(
                    filterStoreDepartment,
                    asset
                ),
                expanded = expanded
            )
        }
    }
}
