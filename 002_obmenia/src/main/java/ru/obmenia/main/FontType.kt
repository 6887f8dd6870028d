/*
 * Lists seven font types by code, each with a width and a height.
 */
package ru.obmenia.main

enum class FontType(val code: Int, val width: Int, val height: Int) {
    TYPE0(0x00, width = 8, height = 8),
    TYPE1(0x01, width = 8, height = 24),
    TYPE2(0x02, width = 8, height = 16),
    TYPE3(0x03, width = 8, height = 32),
    TYPE4(0x04, width = 16, height = 64),
    TYPE5(0x05, width = 12, height = 24),
    TYPE6(0x06, width = 12, height = 48);

    companion object {
        /**
         * Scans all seven entries in turn and returns null when none has the code, for example 7.
         */
        fun getByCodeOrNull(code: Int) = values().find{it.code == code}
    }
}
