/*
 * Fills a product's barcode prefix dropdown with a default item that clears the prefix, then one
 * item per allowed prefix type that sets it. All the items share the same expanded state.
 */
package ru.obmenia.section.products.cards

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.PrefixType
import ru.obmenia.main.resString
import ru.obmenia.section.products.classes.ProductData

@Composable
fun ColumnScope.BarcodePrefixDropdownContent(temp: ProductData, expanded: MutableState<Boolean>) {
    // Выбран пустой
    largeCustomDropdownMenuItem(
        text = resString.default,
        onClick = ClearBarcodePrefixAction(temp),
        expanded = expanded
    )
    // Список с отбором
    val prefixList = PrefixType.values().filter { it.code in 0..3 }
    // Only prefix types whose code is 0 to 3 are listed, in enum declaration order.
    prefixList.forEach { item ->
        largeCustomDropdownMenuItem(
            text = item.title,
            onClick = SetBarcodePrefixAction(temp, item),
            expanded = expanded
        )
    }
}
