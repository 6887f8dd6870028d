/*
 * Pairs the get and send commands with numeric codes and localized button titles.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class GetSendCommands(val code: Int, val title: String) {
    GET(0x00, resString.buttonForGetData),
    SEND(0x01, resString.buttonForSendData)
}
