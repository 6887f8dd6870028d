/*
 * Pairs each logging level with a numeric code and a display title.
 */
package ru.obmenia.main

enum class LoggingType(val code: Int, val title: String) {
    ERROR(40, "Error"),
    WARN(30, "Warning"),
    INFO(20, "Information"),
    DEBUG(10, "Debug"),
    TRACE(5, "Trace");

    companion object {
        /**
         * The match must be exact, so an unlisted code such as 15 gives null.
         */
        fun getByCodeOrNull(code: Int): LoggingType? = entries.firstOrNull { it.code.equals(code) }
    }
}
