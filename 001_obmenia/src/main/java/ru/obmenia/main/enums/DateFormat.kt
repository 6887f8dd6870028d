/*
 * Pairs each stored date-format code with a localized title and a day, month and year pattern
 * string.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class DateFormat(val code: Int, val title: String, val configStr: String) {
    DDMMYY(0, resString.dateFormatDDMMYY, "dd.MM.yy"),
    YYMMDD(1, resString.dateFormatYYMMDD, "yy.MM.dd"),
    MMDDYY(2, resString.dateFormatMMDDYY, "MM.dd.yy");

    companion object {
        private val types = entries.associateBy(DateFormat::code)
        /**
         * Returns null for a null code or one with no entry, such as 5.
         */
        fun findByCode(code: Int?): DateFormat? = code?.let { types[it] }
    }
}
