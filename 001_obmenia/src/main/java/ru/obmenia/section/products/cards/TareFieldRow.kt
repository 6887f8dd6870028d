/*
 * Draws a number field bound to the product's tare, limited to 0 through 65535.
 */
package ru.obmenia.section.products.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.style.TextAlign
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.section.products.classes.ProductData

@Composable
fun RowScope.tareContent(
    temp: ProductData,
    dopDownEnabled: Boolean
) {
    // With dopDownEnabled false the field is read-only; its enabled state is rebuilt on each
    // recomposition, not remembered.
    val previewMode = !dopDownEnabled
    run {
        tableBasicNumberField(
            temp.tare,
            0,
            65535,
            enabled = mutableStateOf(!previewMode),
            textAlign = TextAlign.Start
        )
    }

}
