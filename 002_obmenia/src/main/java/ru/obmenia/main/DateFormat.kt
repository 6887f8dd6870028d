/*
 * Maps each date-format code to its display pattern; findByCode returns null for a null or unknown
 * code.
 */
package ru.obmenia.main

enum class DateFormat(val code: Int, val title: String) {
    DDMMYY(0x00, "ДД.ММ.ГГ"),
    YYMMDD(0x01, "ГГ.ММ.ДД"),
    MMDDYY(0x02, "ММ.ДД.ГГ");

    companion object {
        private val types = values().associateBy { it.code }
        fun findByCode(code: Int?) = code?.let { types[it] }
    }
}
