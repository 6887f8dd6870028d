/*
 * Pairs the two transfer directions, get and send, with their codes and display titles.
 */
package ru.obmenia.main

enum class GetSendCommands(val code: Int, val title: String) {
    GET(0x00, "Получить"),
    SEND(0x01, "Записать")
}
