/*
 * Builds one dropdown entry per ComparisonProductImageType constant, labelled with its title.
 * Clicking an entry stores that constant in the shared comparisonProductImageBy state.
 */
package ru.obmenia.main.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.ComparisonProductImageType

internal class ComparisonImageTypeMenu(
    private val comparisonProductImageBy: MutableState<ComparisonProductImageType>,
) {
    @Composable
    operator fun ColumnScope.invoke(expanded: MutableState<Boolean>) {
        // Entries follow the enum's declaration order, so a new constant gets its own entry
        // without any change here.
        ComparisonProductImageType.values().forEach { item ->
            largeCustomDropdownMenuItem(
                text = item.title,
                onClick = {
                    comparisonProductImageBy.value = item
                },
                expanded = expanded
            )
        }
    }
}
