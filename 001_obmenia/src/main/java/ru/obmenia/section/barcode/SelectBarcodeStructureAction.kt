/*
 * Callable that applies one menu entry to a BarcodeClasses item, setting both its structure text
 * and its type.
 */
package ru.obmenia.section.barcode

import ru.obmenia.main.enums.SupportedBarcodeType

class SelectBarcodeStructureAction(
    private val str: String,
    private val item: BarcodeClasses
) : () -> Unit {
    override fun invoke() {
        // Entry is "<type>:<structure>"; unknown types fall back to EAN-13
        val parts = str.split(":")
        // Later colons are kept. "x:AB:C" gives "AB:C", and a string with no colon gives "".
        item.structure.value = parts.drop(1).joinToString(":")
        item.type.value = SupportedBarcodeType.getByName(parts.firstOrNull() ?: "") ?: SupportedBarcodeType.EAN_13
    }
}
