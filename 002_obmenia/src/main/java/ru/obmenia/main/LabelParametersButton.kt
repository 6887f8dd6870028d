/*
 * Pairs the two label-parameter actions, get and send, with codes and button captions.
 */
package ru.obmenia.main

enum class LabelParametersButton(val code: Int, val title: String) {
    GET(0, "Получить параметры"),
    SEND(1, "Записать параметры"),
}
