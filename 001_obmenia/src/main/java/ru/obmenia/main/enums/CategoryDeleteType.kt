/*
 * Category deletion modes, each with an integer code and a localized hint.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class CategoryDeleteType(
    val code: Int,
    val str: String
) {
    WITH_RESETTING(0, resString.hintCategoryDeleteType0),
    WITH_DELETING(1, resString.hintCategoryDeleteType1),
    WITH_REBINDING(2, resString.hintCategoryDeleteType2);

    companion object {
        /**
         * Returns WITH_RESETTING for any unknown code, so the result is never null.
         */
        fun getByCodeOrNull(code: Int): CategoryDeleteType {
            return CategoryDeleteType.values().find { it.code == code } ?: WITH_RESETTING
        }
    }
}
