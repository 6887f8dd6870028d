/*
 * The ways a barcode part's setting string can be read, each with a localized label.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class BarcodeElementsType(val title: String) {
    TEXT(resString.text),
    LENGTH(resString.length),
    DATE(resString.paramDate),
    TYPE(resString.type)
}
