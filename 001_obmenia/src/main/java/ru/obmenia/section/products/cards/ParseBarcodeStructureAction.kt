/*
 * Returns a click handler that splits a colon-separated string into a barcode item's type and
 * structure.
 */
package ru.obmenia.section.products.cards

import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.section.barcode.BarcodeClasses

fun ParseBarcodeStructureAction(barcode: String, item: BarcodeClasses): () -> Unit {
    return {
        val barcodeName = barcode.split(":")
        // Only the first colon splits the string, so "A:1:2" gives the structure "1:2".
        item.structure.value = barcodeName.drop(1).joinToString(":")
        // Uses EAN_13 when getByName returns null.
        item.type.value = SupportedBarcodeType.getByName(barcodeName.firstOrNull()?:"")?: SupportedBarcodeType.EAN_13
    }
}
