/*
 * Maps barcode template symbols to their single-character codes.
 */
package ru.obmenia.main

enum class BarcodeChars(val code: Char) {
    PREFIX('P'),
    NUMBER('N'),
    VALUE('V'),
    QUANTITY('Q'),
    ORGANIZATION('O'),
    CHECKSUM_EAN13('C'),
    CHECKSUM_CODE('c');

    /**
     * Returns an array of this symbol repeated mul times; zero gives an empty array.
     */
    fun mul(mul: Int): Array<BarcodeChars> {
        val res = Array(mul){
            this
        }
        return res
    }
}
