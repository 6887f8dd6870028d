/*
 * Defines five log levels with numeric codes falling from 40 for ERROR to 5 for TRACE.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class LoggingType(val code: Int, val title: String) {
    // Типы сообщений
    ERROR(40, resString.loggingTypeError),
    WARN(30, resString.loggingTypeWarning),
    INFO(20, resString.loggingTypeInformation),
    DEBUG(10, resString.loggingTypeDebug),
    TRACE(5, resString.loggingTypeTrace);

    /**
     * An unlisted code such as 15 yields null.
     */
    companion object {
        /** Получение объекта по его коду или null. */
        fun getByCodeOrNull(code: Int) = entries.firstOrNull { it.code == code }
    }
}
