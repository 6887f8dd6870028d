/*
 * Barcode symbologies with numeric ids and expected lengths. QR_CODE keeps the default length of
 * 0.
 */
package ru.obmenia.main.enums

enum class BarcodeTypes(
    val id: Int,
    val title: String,
    val barcodeLen: Int = 0
) {
    EAN_8(id = 7, title = "EAN 8", barcodeLen = 8),
    EAN_13(id = 8, title = "EAN 13", barcodeLen = 13),
    QR_CODE(id = 12, title = "QR CODE"),
    UPC_A(id = 15, title = "UPC A", barcodeLen = 12),
    UPC_E(id = 16, title = "UPC E", barcodeLen = 8),
    EAN_13_5(id = 17, title = "EAN 13+5", barcodeLen = 18),
    EAN_128(id = 18, title = "EAN 128", barcodeLen = 128),
    DATABAR(id = 19, title = "DATABAR", barcodeLen = 128);

    companion object {
        /**
         * Compares the code with each id written as decimal text, so "8" finds EAN_13. A code with
         * no match also returns EAN_13.
         */
        fun findByCode(code: String): BarcodeTypes {
            return values().find { it.id.toString() == code } ?: EAN_13
        }
    }
}
