/*
 * CsvParser fills id and value from columns 1 and 2, and convertToMessageDto wraps both in state
 * with deleted left false.
 */
package ru.obmenia.section.products.classes

import androidx.compose.runtime.mutableStateOf

/**
 * Строка CSV сообщений: код и текст.
 */
data class MessageCsv(
    @field:CsvEnabled(number = 1)
    var id: String = "",
    @field:CsvEnabled(number = 2)
    var value: String = "",
) {
    fun convertToMessageDto(): MessageData = MessageData(
        id = mutableStateOf(id),
        value = mutableStateOf(value)
    )
}
