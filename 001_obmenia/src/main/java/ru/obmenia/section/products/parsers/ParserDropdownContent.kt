/*
 * Fills a column with one dropdown item per Separator constant, in declaration order; picking an
 * item stores its string in selectedParserType.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.Separator

@Composable
internal fun ColumnScope.parserDropdownContent(selectedParserType: MutableState<String>, expanded: MutableState<Boolean>) {
    // Each constant's str serves as both the item label and the stored value.
    Separator.values().forEach { separator ->
        largeCustomDropdownMenuItem(
            separator.str,
            onClick = { selectedParserType.value = separator.str },
            expanded = expanded,
        )
    }
}
