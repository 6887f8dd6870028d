/*
 * Lists the 12- and 24-hour time formats with numeric codes and localized titles.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class TimeFormat(val code: Int, val title: String) {
    F12(0, resString.timeFormat12),
    F24(1, resString.timeFormat24);

    companion object {
        private val types = values().associateBy(TimeFormat::code)
        /**
         * A null or unknown code yields null.
         */
        fun findByCode(code: Int?) = types[code]
    }

}
