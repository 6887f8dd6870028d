package ru.obmenia.main

// Время, считанное с весов
data class TimeData(
    val hours: Int? = null,
    val minutes: Int? = null,
    val seconds: Int? = null,
    val resultCode: Int = 0
)

// Дата, считанная с весов
data class DateData(
    val year: Int? = null,
    val month: Int? = null,
    val day: Int? = null,
    val resultCode: Int = 0
)
