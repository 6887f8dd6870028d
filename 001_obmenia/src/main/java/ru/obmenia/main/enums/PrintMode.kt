/*
 * Print permission states coded 0 to 2 (prohibited, allowed, auto), resolved by code through a map
 * built once.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class PrintMode(val code: Int, val title: String) {
    PROHIBITED(0, resString.printModeProhibited),
    ALLOWED(1, resString.printModeAllowed),
    AUTO(2, resString.printModeAuto),
    ;

    companion object {
        private val types = values().associateBy(PrintMode::code)
        /**
         * A null or unknown code such as 5 gives null rather than a default.
         */
        fun findByCode(code: Int?) = types[code]
    }
}
