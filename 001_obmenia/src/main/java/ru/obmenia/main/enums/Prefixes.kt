/*
 * Weight, piece and total prefixes coded 0 to 2, with titles from resString and a cached map for
 * lookup by code.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class Prefixes(val code: Int, val title: String) {
    WEIGHT(0, resString.prefixWeight),
    PIECE(1, resString.prefixPiece),
    TOTAL(2, resString.prefixTotal),
    ;

    companion object {
        private val types = values().associateBy(Prefixes::code)
        /**
         * Gives null for a null code or any code outside 0 to 2.
         */
        fun findByCode(code: Int?) = types[code]
    }
}
