/*
 * Separators ';' (code 0) and ',' (code 1); getByNameOrNull matches the constant names TYPE_0 and
 * TYPE_1, not the symbol.
 */
package ru.obmenia.main

/**
 * Разделитель значений
 * */
enum class Separator(val code: Int, val str: String) {
    TYPE_0(0, ";"),
    TYPE_1(1, ",");

    companion object {
        /**
         * Throws IllegalArgumentException for any code other than 0 or 1.
         */
        fun getByCode(code: Int) =
            getByCodeOrNull(code) ?: throw IllegalArgumentException("Model scales with code $code not found")

        fun getByCodeOrNull(code: Int) = values().firstOrNull { it.code == code }

        fun getByNameOrNull(name: String) = values().firstOrNull { it.name == name }
    }
}
