/*
 * Fills a dropdown column with one item per ComparisonProductImageType entry; clicking one sets
 * comparisonProductImageBy and stores the entry's enum name under COMPARISON_PRODUCT_IMAGE_BY.
 */
package ru.obmenia.main.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.comparisonProductImageBy
import ru.obmenia.main.enums.ComparisonProductImageType
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.setProgramParam

@Composable
fun ColumnScope.ComparisonMenuItems(expanded: MutableState<Boolean>) {
    for (localization in ComparisonProductImageType.values()) {
        // Every item shares one expanded state, and clicking the current entry again rewrites the
        // same value without any check.
        largeCustomDropdownMenuItem(
            str = localization.title,
            expanded = expanded,
            onClick = {
                comparisonProductImageBy.value = localization
                setProgramParam(ProgramParams.COMPARISON_PRODUCT_IMAGE_BY, localization.name)
            }
        )
    }
}
