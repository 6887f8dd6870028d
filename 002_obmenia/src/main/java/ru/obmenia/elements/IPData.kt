package ru.obmenia.elements

// Класс с данными для подключения
data class IPData(
    var address: String = "",
    var port: String = "",
    var password: String = "",
    var inUsing: Boolean = true
)
