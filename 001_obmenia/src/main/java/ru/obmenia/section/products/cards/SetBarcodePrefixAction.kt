/*
 * Returns a click handler that stores the chosen prefix type in the product's barcodePrefixType
 * state.
 */
package ru.obmenia.section.products.cards

import ru.obmenia.main.enums.PrefixType
import ru.obmenia.section.products.classes.ProductData

fun SetBarcodePrefixAction(
    temp: ProductData,
    item: PrefixType
): () -> Unit {
    return {
        temp.barcodePrefixType.value = item
    }
}
