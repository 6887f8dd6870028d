/*
 * Builds the three entries of the import dropdown: from a JSON file, from the device, and image
 * availability data. Each entry gets a Launch* callback that starts its work on Dispatchers.IO,
 * and each receives the shared expanded state.
 */
package ru.obmenia.section.products

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.resString
import ru.obmenia.section.products.classes.ProductSectionInfo

/**
 * This is an extension on ColumnScope, so it must be called inside a column such as the dropdown's
 * content.
 */
@Composable
internal fun ColumnScope.importMenuContent(
    importButtonExpanded: MutableState<Boolean>,
    connectData: MutableState<ScaleConnectData>,
    scope: CoroutineScope,
    productSection: MutableState<ProductSectionInfo>
) {
    // run only groups the items here, and its result is discarded.
    run {
        largeCustomDropdownMenuItem(
            text = resString.fromFile,
            onClick = LaunchImportJson(scope, productSection, connectData),
            expanded = importButtonExpanded
        )
        // The device import is enabled only while notBroadcastModeCheck on the current connection
        // data returns true.
        largeCustomDropdownMenuItem(
            text = resString.fromDevice,
            enabled = connectData.value.notBroadcastModeCheck(),
            onClick = LaunchImportFromScale(
                scope,
                productSection,
                connectData
            ),
            expanded = importButtonExpanded
        )
        // Image-availability import uses the same broadcast-mode gate as device import.
        largeCustomDropdownMenuItem(
            text = resString.importImageAvailabilityData,
            enabled = connectData.value.notBroadcastModeCheck(),
            onClick = LaunchFillProductImage(
                scope, connectData, productSection
            ),
            expanded = importButtonExpanded
        )
    }

}
