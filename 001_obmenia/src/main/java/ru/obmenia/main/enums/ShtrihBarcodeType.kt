/*
 * Barcode layout types, each with a numeric code, a structure string and a display title. Most
 * structure strings are built by joining repeated BarcodeChars pieces and passing the result
 * through getBarcodeStructure. BARCODE_NONE and STATIC use fixed strings and resString titles. The
 * companion lookups scan entries in declaration order.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

/**
 * title defaults to str, so for generated layouts the displayed title is the structure string
 * itself.
 */
enum class ShtrihBarcodeType(
    val code: Int,
    val str: String,
    val title: String = str,
) {
    BARCODE_NONE(0, "NONE", resString.default),

    /**
     * Counting each mul argument, plus one for each single piece, every layout totals 13
     * positions; here 2+5+1+4+1 = 13.
     */
    BARCODE_1(
        code =  1,
        str =  (BarcodeChars.PREFIX.mul(2) +
                BarcodeChars.NUMBER.mul(5) +
                BarcodeChars.CHECKSUM_CODE +
                BarcodeChars.VALUE.mul(4) +
                BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_2(
        code = 2,
        str = (BarcodeChars.PREFIX.mul(2) +
                BarcodeChars.NUMBER.mul(4) +
                BarcodeChars.CHECKSUM_CODE +
                BarcodeChars.VALUE.mul(5) +
                BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    /**
     * From here on CHECKSUM_CODE is absent, and NUMBER and VALUE widths cover that position:
     * 2+6+4+1 = 13.
     */
    BARCODE_3(
        code = 3,
        str = (BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(6) + BarcodeChars.VALUE.mul(4) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_4(
        code = 4,
        str = (BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(5) + BarcodeChars.VALUE.mul(5) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_5(
        code = 5,
        str = (BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(4) + BarcodeChars.VALUE.mul(6) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    /**
     * BARCODE_6 to BARCODE_8 mirror BARCODE_3 to BARCODE_5, with QUANTITY in place of VALUE.
     */
    BARCODE_6(
        code = 6,
        str = (BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(6) + BarcodeChars.QUANTITY.mul(4) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_7(
        code = 7,
        str = (BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(5) + BarcodeChars.QUANTITY.mul(5) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_8(
        code = 8,
        str = (BarcodeChars.PREFIX.mul(2) + BarcodeChars.NUMBER.mul(4) + BarcodeChars.QUANTITY.mul(6) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    /**
     * This is the only layout with a single PREFIX position: 1+6+5+1 = 13.
     */
    BARCODE_9(
        code = 9,
        str = (BarcodeChars.PREFIX.mul(1) + BarcodeChars.NUMBER.mul(6) + BarcodeChars.QUANTITY.mul(5) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    /**
     * BARCODE_10 to BARCODE_14 shift width from ORGANIZATION to NUMBER, going from 7+2 down to
     * 3+6.
     */
    BARCODE_10(
        code = 10,
        str = (BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(7) + BarcodeChars.NUMBER.mul(2) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_11(
        code = 11,
        str = (BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(6) + BarcodeChars.NUMBER.mul(3) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_12(
        code = 12,
        str = (BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(5) + BarcodeChars.NUMBER.mul(4) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_13(
        code = 13,
        str = (BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(4) + BarcodeChars.NUMBER.mul(5) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    BARCODE_14(
        code = 14,
        str = (BarcodeChars.PREFIX.mul(3) + BarcodeChars.ORGANIZATION.mul(3) + BarcodeChars.NUMBER.mul(6) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    /**
     * This is the only layout without a PREFIX: 7+5+1 = 13.
     */
    BARCODE_15(
        code = 15,
        str = (BarcodeChars.NUMBER.mul(7) + BarcodeChars.QUANTITY.mul(5) + BarcodeChars.CHECKSUM_EAN13).getBarcodeStructure()
    ),
    STATIC(
        code = 255,
        str = "STATIC",
        title = resString.staticBarcode
    ),
    ;

    companion object {
        /**
         * Returns title, which is the structure string for BARCODE_1 to BARCODE_15 and resString
         * text for BARCODE_NONE and STATIC; an unknown code gives null.
         */
        fun getBarcodeStructureByShtrihBarcodeCode(code: Int): String? {
            entries.forEach {
                if (it.code == code)
                    return it.title
            }
            return null
        }

        /**
         * Exact match on str, where the first declared entry wins. An unmatched string yields
         * BARCODE_NONE, so that result can mean either "NONE" or an unknown value.
         */
        fun findByString(str: String): ShtrihBarcodeType {
            entries.forEach {
                if (it.str == str) return it
            }
            return BARCODE_NONE
        }

        /**
         * Same scan as findByString; an unmatched string gives 0, the code of BARCODE_NONE.
         */
        fun getCode(str: String): Int {
            entries.forEach {
                if (it.str == str) return it.code
            }
            return BARCODE_NONE.code
        }
    }
}
