/*
 * Compares barcode elements only by the natural order of their titles, so equal titles compare as
 * equal.
 */
package ru.obmenia.section.barcode

import ru.obmenia.main.enums.BarcodeElements

internal class BarcodeElementTitleComparator : Comparator<BarcodeElements> {
    override fun compare(a: BarcodeElements, b: BarcodeElements): Int {
        return compareValues(a.title, b.title)
    }
}
