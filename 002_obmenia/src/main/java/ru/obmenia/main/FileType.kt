/*
 * Tells files from folders by code; findByCode returns null for any code except 0 or 1.
 */
package ru.obmenia.main

enum class FileType(val code: Int) {
    FILE(0x00),
    FOLDER(0x01);

    companion object {
        private val types = values().associateBy { it.code }
        fun findByCode(code: Int) = types[code]
    }
}
