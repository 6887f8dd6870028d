package ru.obmenia.localization

/** Русские строки (значения ResStr по умолчанию). */
private val russianStrings = ResStr()

/**
 * Строки интерфейса для языка lang (Localization.abb: rus, eng, zho, kaz, kir, arm).
 * Неизвестный код даёт русские, как Localization.findByAbb.
 */
fun getLocalizationStrings(lang: String): ResStr = when (lang) {
    "eng" -> EnglishStrings
    "zho" -> ChineseStrings
    "kaz" -> KazakhStrings
    "kir" -> KyrgyzStrings
    "arm" -> ArmenianStrings
    else -> russianStrings
}
