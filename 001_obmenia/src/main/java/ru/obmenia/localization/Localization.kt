package ru.obmenia.localization

/** Русские строки (значения ResStr по умолчанию). */
private val russianStrings = ResStr()

/**
 * Строки интерфейса для языка lang (Localization.abb: rus, eng, zho, kaz, kir, arm).
 * Для zho, kaz, kir и arm отдельных переводов нет, они получают английские строки;
 * неизвестный код даёт русские, как Localization.findByAbb.
 */
fun getLocalizationStrings(lang: String): ResStr = when (lang) {
    "eng", "zho", "kaz", "kir", "arm" -> EnglishStrings
    else -> russianStrings
}
