/*
 * Three clearing choices, goods with messages, goods only or messages only, each with a numeric
 * code and localized text.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class TypeDBClearData(val code: Int, val str: String) {
    CLEAR_PRODUCTS_AND_MESSAGES(
        0,
        resString.clearingGoodsAndMessages
    ),
    CLEAR_PRODUCTS(
        1,
        resString.clearingOnlyGoods
    ),
    CLEAR_MESSAGES(
        2,
        resString.clearingOnlyMessages
    );

    companion object {
        /**
         * Searches linearly, so a code outside 0..2 gives null.
         */
        fun getByCodeOrNull(code: Int) =
            values().firstOrNull { it.code == code }
    }
}
