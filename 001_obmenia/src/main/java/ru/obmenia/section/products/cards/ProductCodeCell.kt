/*
 * Renders the editable article-code cell of a product row. The number is limited to 1..9999999,
 * and the cell is disabled in preview mode.
 */
package ru.obmenia.section.products.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.style.TextAlign
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.section.products.classes.ProductData

/**
 * If no product's id, after toInt(), matches selectedId, then find returns null. In that case any
 * code present in codeList is flagged as an error.
 */
@Composable
fun RowScope.ProductCodeCell(
    temp: ProductData,
    codeList: List<String>,
    list: List<ProductData>,
    selectedId: MutableState<Int?>,
    previewMode: Boolean
) {
    // *** Ячейка поля 'Артикул'
    // Отметка ставится, если код есть в списке кодов и не совпадает с кодом выбранного товара
    tableBasicNumberField(
        str = temp.code,
        min = 1,
        max = 9999999,
        textAlign = TextAlign.Start,
        enabled = mutableStateOf(!previewMode),
        isError = temp.code.value in codeList && temp.code.value != list.find{ it.id.value.toInt() == selectedId.value}?.code?.value,
    )
}
