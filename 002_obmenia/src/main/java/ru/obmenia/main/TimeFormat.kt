/*
 * Maps codes 0 and 1 to 12- and 24-hour formats; findByCode returns null for null or unknown
 * codes.
 */
package ru.obmenia.main

enum class TimeFormat(val code: Int, val title: String) {
    F12(0, "12-часовой"),
    F24(1, "24-часовой");

    companion object {
        private val types = values().associateBy(TimeFormat::code)
        fun findByCode(code: Int?) = types[code]
    }

}
