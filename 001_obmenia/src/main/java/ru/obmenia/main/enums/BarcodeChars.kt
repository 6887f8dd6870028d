/*
 * Gives a one-character symbol to each barcode template part. mul(3) returns an array holding this
 * constant three times.
 */
package ru.obmenia.main.enums

enum class BarcodeChars(val code: Char) {
    PREFIX('P'),
    NUMBER('N'),
    VALUE('V'),
    QUANTITY('Q'),
    ORGANIZATION('O'),
    CHECKSUM_EAN13('C'),
    CHECKSUM_CODE('c');

    fun mul(mul: Int) = Array(mul) { this }
}
