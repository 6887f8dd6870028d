/*
 * Lists six interface languages, each with a lowercase abbreviation, native name, translated title
 * from resString and a code from 0 to 5, with lookups by abbreviation and by code.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class Localization(val abb: String, val title: String, val translatedTitle: String, val code: Int) {
    RUS("rus", "Русский", resString.russian, code = 0),
    ENG("eng", "English", resString.english, code = 1),
    ZHO("zho", "中国人", resString.chinese, code = 2),
    KAZ("kaz", "Қазақ", resString.kazakh, code = 3),
    KIR("kir", "Кыргыз", resString.kyrgyz, code = 4),
    ARM("arm", "Հայերեն", resString.armenian, code = 5),
    ;

    companion object {
        private val types = Localization.entries.associateBy { it.abb }

        /**
         * The match is exact, so "ENG" or any unknown string falls back to RUS.
         */
        fun findByAbb(txt: String) = types[txt] ?: RUS

        /** Получение объекта по его коду или null. */
        fun getByCodeOrNull(code: Int) = Localization.entries.firstOrNull { it.code == code }
    }
}
