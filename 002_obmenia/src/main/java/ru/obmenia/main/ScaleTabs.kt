/*
 * Two tabs with indexes 1 and 2; findByIndex returns null for null, 0 or any other index.
 */
package ru.obmenia.main

enum class ScaleTabs(val index: Int, val title: String) {
    GET_FILE(1, "Получить файл"),
    SEND_FILE(2, "Отправить файл");

    companion object {
        private val types = values().associateBy(ScaleTabs::index)
        fun findByIndex(index: Int?) = types[index]
    }

}
