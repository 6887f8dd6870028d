/*
 * Joins each BarcodeChars code, in array order, into one unseparated string.
 */
package ru.obmenia.main.enums

internal fun Array<BarcodeChars>.getBarcodeStructure(): String {
    return joinToString(separator = "") { it.code.toString() }
}
