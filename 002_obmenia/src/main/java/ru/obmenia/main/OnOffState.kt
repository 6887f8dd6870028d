/*
 * Two-state on/off code with a title; findByCode gives null for unknown or null codes.
 */
package ru.obmenia.main

enum class OnOffState(val code: Int, val title: String) {
    OFF(0, "Выкл"),
    ON(1, "Вкл");

    companion object {
        private val types = values().associateBy(OnOffState::code)
        fun findByCode(code: Int?) = types[code]
    }
}
