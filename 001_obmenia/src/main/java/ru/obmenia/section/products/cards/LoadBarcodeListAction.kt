/*
 * Returns a click handler that passes the given mutable list to getBarcodeListFromFile.
 */
package ru.obmenia.section.products.cards

import ru.obmenia.section.barcode.getBarcodeListFromFile

fun LoadBarcodeListAction(barcodeStructureList: MutableList<String>): () -> Unit {
    return {
        getBarcodeListFromFile(barcodeStructureList)
    }
}
