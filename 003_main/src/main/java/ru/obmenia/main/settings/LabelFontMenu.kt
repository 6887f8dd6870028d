/*
 * Builds the dropdown entries for choosing the label preview font, and a click writes the chosen
 * file name into labelPreviewFont. The fixed ArameMono.ttf entry comes first. After it come the
 * names in fontList, in list order, which LoadLabelFontsAction fills without ArameMono.ttf.
 */
package ru.obmenia.main.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem

internal class LabelFontMenu(
    private val labelPreviewFont: MutableState<String>,
    private val fontList: List<String>,
) {
    @Composable
    operator fun ColumnScope.invoke(expanded: MutableState<Boolean>) {
        largeCustomDropdownMenuItem(
            text = "ArameMono.ttf",
            onClick = {
                labelPreviewFont.value = "ArameMono.ttf"
            },
            expanded = expanded
        )
        // If fontList is empty, the menu shows only the fixed entry.
        fontList.forEach { item ->
            largeCustomDropdownMenuItem(
                text = item,
                onClick = {
                    labelPreviewFont.value = item
                },
                expanded = expanded
            )
        }
    }
}
