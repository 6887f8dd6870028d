/*
 * Lists font types by code, each with a width and a height. Lookup by code returns null when no
 * entry matches.
 */
package ru.obmenia.main.enums

enum class FontType(val code: Int, val width: Int, val height: Int) {
    TYPE0(0, 8, 8),
    TYPE1(1, 8, 24),
    TYPE2(2, 8, 16),
    TYPE3(3, 8, 32),
    TYPE4(4, 16, 64),
    TYPE5(5, 12, 24),
    TYPE6(6, 12, 48);

    companion object {
        fun getByCodeOrNull(code: Int): FontType? {
            return entries.find { it.code == code }
        }
    }
}
