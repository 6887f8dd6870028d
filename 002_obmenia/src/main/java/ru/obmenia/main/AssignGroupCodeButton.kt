/*
 * Send and get actions with titles; their codes differ from declaration order.
 */
package ru.obmenia.main

enum class AssignGroupCodeButton(val code: Int, val title: String) {
    GET(1, "Получить с устройства"),
    SEND(0, "Отправить на устройство")
}
