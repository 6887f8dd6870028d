/*
 * Shows a product's barcode prefix as a dropdown row. Its title is the chosen prefix's title, or
 * the default text when none is set. Preview mode disables the row.
 */
package ru.obmenia.section.products.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import ru.obmenia.main.resString
import ru.obmenia.section.products.classes.ProductData

@Composable
fun RowScope.BarcodePrefixRow(
    temp: ProductData,
    previewMode: Boolean
) {
    dropDownRow(
        title = temp.barcodePrefixType.value?.title
            ?: resString.default,
        enabled = !previewMode,
        content = { expanded ->
            BarcodePrefixDropdownContent(temp, expanded)
        }
    )
}
