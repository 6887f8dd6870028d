/*
 * Two-state switch: code 0 is OFF and code 1 is ON.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class OnOffState(val code: Int, val title: String) {
    OFF(0, resString.off),
    ON(1, resString.on);

    companion object {
        private val types = values().associateBy(OnOffState::code)
        /**
         * Gives null for a null code or any code other than 0 or 1.
         */
        fun findByCode(code: Int?) = types[code]
    }
}
