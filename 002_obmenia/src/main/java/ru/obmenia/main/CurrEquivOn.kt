/*
 * Maps an integer code to a counting mode; findByCode returns null for a null or unknown code.
 */
package ru.obmenia.main

enum class CurrEquivOn(val code: Int, val title: String) {
    NOT_COUNT(0, "Не подсчитывать"),
    COUNT(1, "Подсчитывать");

    companion object {
        private val types = values().associateBy { it.code }

        fun findByCode(code: Int?): CurrEquivOn? {
            return types[code]
        }
    }
}
