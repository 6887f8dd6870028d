/*
 * Returns a click handler that sets the product's barcode prefix to null.
 */
package ru.obmenia.section.products.cards

import ru.obmenia.section.products.classes.ProductData

fun ClearBarcodePrefixAction(
    temp: ProductData
): () -> Unit {
    return {
        temp.barcodePrefixType.value = null
    }
}
