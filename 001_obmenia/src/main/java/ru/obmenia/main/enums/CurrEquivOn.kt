/*
 * A two-state setting stored as integer code 0 or 1.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class CurrEquivOn(val code: Int, val title: String) {
    NOT_COUNT(0, resString.notCount),
    COUNT(1, resString.count);

    companion object {
        /**
         * The map is built once from values(), so findByCode is a map lookup. A null or unknown
         * code gives null.
         */
        private val types = values().associateBy { it.code }

        fun findByCode(code: Int?): CurrEquivOn? {
            return code?.let { types[it] }
        }
    }
}
