package ru.obmenia.elements

import driver.ProtocolType

// Класс с данными для подключения
data class IPData(
    var address: String = "",
    var port: String = "",
    var password: String = "",
    var protocol: ProtocolType? = ProtocolType.UDP,
    var inUsing: Boolean = true
)
