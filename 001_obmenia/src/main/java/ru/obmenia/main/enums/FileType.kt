/*
 * Maps numeric codes 0 and 1 to file or folder, and returns null for any other code.
 */
package ru.obmenia.main.enums

enum class FileType(val code: Int) {
    FILE(0),
    FOLDER(1);

    companion object {
        private val types = entries.associateBy(FileType::code)
        fun findByCode(code: Int): FileType? = types[code]
    }
}
