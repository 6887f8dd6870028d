/*
 * Three database-clearing modes with codes 0 to 2; getByCodeOrNull scans the entries in order and
 * returns null for any other code.
 */
package ru.obmenia.main

enum class TypeDBClearData(val code: Int, val str: String) {
    CLEAR_PRODUCTS_AND_MESSAGES(
        0,
        "Очистка базы данных товаров и сообщений"
    ),
    CLEAR_PRODUCTS(
        1,
        "Очистка базы данных товаров"
    ),
    CLEAR_MESSAGES(
        2,
        "Очистка базы данных сообщений"
    );

    companion object {
        fun getByCodeOrNull(code: Int) =
            values().firstOrNull { it.code == code }
    }
}
