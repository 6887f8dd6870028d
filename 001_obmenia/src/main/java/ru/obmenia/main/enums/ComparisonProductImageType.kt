/*
 * Two product image comparison keys, item code and PLU, each with a localized title.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class ComparisonProductImageType(val title: String) {
    CODE(resString.paramItemCode),
    PLU(resString.paramPLUNumber);

    companion object {

        /**
         * Needs an exact, case-sensitive constant name. Any other string gives CODE.
         */
        fun findByName(str: String): ComparisonProductImageType {
            return ComparisonProductImageType.values().find { it.name == str } ?: CODE
        }
    }
}
