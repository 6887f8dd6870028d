/*
 * Date layouts for barcode date parts, which BarcodeElements refers to by constant name.
 */
package ru.obmenia.main.enums

enum class BarcodeDateFormat {
    DDMMYY,
    YYMMDD,
    MMDDYY,
    DDDYY
}
