/*
 * Maps stored integer alignment codes to left, centre or right options, each carrying a display
 * label.
 */
package ru.obmenia.main

enum class AlignType(val code: Int, val str: String) {
    LEFT(0, "Слева"),
    CENTRE(1, "По центру"),
    RIGHT(2, "Справа");

    companion object{
        /**
         * Linear scan over the values; an unknown code yields null.
         */
        fun getByCodeOrNull(code: Int): AlignType?{
            AlignType.values().forEach {
                if (it.code == code){
                    return it
                }
            }
            return null
        }
    }
}
