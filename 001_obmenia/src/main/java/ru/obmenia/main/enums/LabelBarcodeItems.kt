/*
 * Lists the barcode elements a label can carry, with their titles.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class LabelBarcodeItems(val title: String) {
    DATAMATRIX("DataMatrix"),
    BARCODE(resString.labelParamBarcode)
}
