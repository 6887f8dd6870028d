/*
 * Field separators with integer codes: 0 is semicolon and 1 is comma.
 */
package ru.obmenia.main.enums

enum class Separator(val code: Int, val str: String) {
    TYPE_0(0, ";"),
    TYPE_1(1, ",")
}
