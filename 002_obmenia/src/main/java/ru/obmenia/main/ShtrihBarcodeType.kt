/*
 * Scale barcode layouts, each pairing a code with a title that getBarcodeStructure builds from
 * BarcodeChars pieces, plus BARCODE_NONE with code 0 for a disabled barcode. The companion maps a
 * title back to its code and a code to its title, scanning entries in declaration order, so if two
 * titles ever matched, the earlier entry would win.
 */
package ru.obmenia.main

enum class ShtrihBarcodeType(val code: Int, val title: String) {
    /**
     * Entries 1 and 2 are the only ones that put CHECKSUM_CODE between NUMBER and VALUE, so their
     * mul counts sum to 11 (2 + 5 + 4) rather than the 12 of the other layouts.
     */
    BARCODE_1(1,
        (
            BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(5) +
                    BarcodeChars.CHECKSUM_CODE +
                    BarcodeChars.VALUE.mul(4) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_2(2,
        (
            BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(4) +
                    BarcodeChars.CHECKSUM_CODE +
                    BarcodeChars.VALUE.mul(5) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    /**
     * Entries 3 to 5 split digits between NUMBER and VALUE as 6+4, 5+5 and 4+6 after two PREFIX,
     * with no CHECKSUM_CODE.
     */
    BARCODE_3(3,
        (
            BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(6) +
                    BarcodeChars.VALUE.mul(4) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_4(4,
        (
            BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(5) +
                    BarcodeChars.VALUE.mul(5) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_5(5,
        (
            BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(4) +
                    BarcodeChars.VALUE.mul(6) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    /**
     * Entries 6 to 9 use QUANTITY instead of VALUE; entry 9 has a single PREFIX, and NUMBER 6 plus
     * QUANTITY 5 keeps its total at 12.
     */
    BARCODE_6(6,
        (
            BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(6) +
                    BarcodeChars.QUANTITY.mul(4) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_7(7,
        (
            BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(5) +
                    BarcodeChars.QUANTITY.mul(5) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_8(8,
        (
            BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(4) +
                    BarcodeChars.QUANTITY.mul(6) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_9(9,
        (
            BarcodeChars.PREFIX.mul(1) + BarcodeChars.NUMBER.mul(6) +
                    BarcodeChars.QUANTITY.mul(5) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    /**
     * Entries 10 to 14 start with three PREFIX and add ORGANIZATION, which shrinks from 7 to 3
     * while NUMBER grows from 2 to 6.
     */
    BARCODE_10(10,
        (
            BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(7) +
                    BarcodeChars.NUMBER.mul(2) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_11(11,
        (
            BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(6) +
                    BarcodeChars.NUMBER.mul(3) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_12(12,
        (
            BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(5) +
                    BarcodeChars.NUMBER.mul(4) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_13(13,
        (
            BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(4) +
                    BarcodeChars.NUMBER.mul(5) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_14(14,
        (
            BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(3) +
                    BarcodeChars.NUMBER.mul(6) + BarcodeChars.CHECKSUM_EAN13
        ).getBarcodeStructure()
    ),
    BARCODE_NONE(0, "ШК отключен");

    companion object {
        /**
         * Returns 0, the code of BARCODE_NONE, for any string that matches no title, so an unknown
         * structure reads as a disabled barcode.
         */
        fun getShtrihBarcodeCode(barcodeStructure: String) =
            values().firstOrNull { it.title == barcodeStructure }?.code ?: 0

        /**
         * Returns null for an unknown code, while code 0 gives the text "ШК отключен" rather than
         * a structure.
         */
        fun getBarcodeStructureByShtrihBarcodeCode(code: Int) =
            values().firstOrNull { it.code == code }?.title

    }
}
