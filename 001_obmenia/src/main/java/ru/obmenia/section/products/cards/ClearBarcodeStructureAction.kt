/*
 * Returns a click handler that empties the barcode item's structure string.
 */
package ru.obmenia.section.products.cards

import ru.obmenia.section.barcode.BarcodeClasses

fun ClearBarcodeStructureAction(item: BarcodeClasses): () -> Unit {
    return {
        item.structure.value = ""
    }
}
