/*
 * Four query commands; each carries only a display title and no numeric code.
 */
package ru.obmenia.main

enum class ShtrihMCommands(val title: String) {
    OBMENIA_VERSION("Получить версию протокола Obmenia"),
    SCALE_VERSION("Получить версию приложения Scale"),
    SCALE_MODEL("Получить модель Scale"),
    SERIAL_NUMBER("Получить серийный номер")
}
