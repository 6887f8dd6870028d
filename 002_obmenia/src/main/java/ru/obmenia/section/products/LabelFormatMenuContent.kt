/*
 * Renders a fixed-height entry for each LabelFormatType constant; each click handler, cached with
 * remember until the product, the constant or the flag changes, writes into Compose state owned by
 * the caller.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.obmenia.main.LabelFormatType

// One menu item per label format; picking one applies it to the product and closes the menu.
@Composable
internal fun ColumnScope.LabelFormatMenuContent(
    temp: ProductData,
    labelExpanded: MutableState<Boolean>
) {
    // Entries follow the enum's declaration order; the index is ignored.
    LabelFormatType.values().forEachIndexed { _, value ->
        DropdownMenuItem(
            modifier = Modifier.height(30.dp),
            onClick = remember(temp, value, labelExpanded) {
                {
                    // The choice is stored as the text of firstCode rather than as the constant
                    // itself.
                    temp.labelTemplate.value = value.firstCode.toString()
                    // The flag is cleared only after the template is set.
                    labelExpanded.value = false
                }
            },
            enabled = true,
            content = {
                Text(text = value.toString())
            }
        )
    }
}
