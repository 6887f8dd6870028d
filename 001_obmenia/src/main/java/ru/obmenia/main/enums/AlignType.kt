/*
 * Pairs each alignment with a stored integer code and a localized label, and finds an alignment by
 * its code.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class AlignType(
    val code: Int,
    val str: String
) {

    LEFT(0, resString.positioningLeft),
    CENTER(1, resString.positioningCenter),
    RIGHT(2, resString.positioningRight);

    companion object {

        /**
         * Scans the constants in declaration order and returns null for any code other than 0, 1
         * or 2.
         */
        fun getByCodeOrNull(code: Int): AlignType? {
            for (type in AlignType.values()) {
                if (type.code == code) {
                    return type
                }
            }
            return null
        }
    }
}
