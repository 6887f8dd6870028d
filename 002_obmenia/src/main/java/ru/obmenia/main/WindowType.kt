/*
 * Two window kinds, each with an index and a display title.
 */
package ru.obmenia.main

enum class WindowType(val index : Int, val title : String) {
    GET_FILE(0, "Получение файла"),
    SEND_FILE(1, "Отправка файла")
}
