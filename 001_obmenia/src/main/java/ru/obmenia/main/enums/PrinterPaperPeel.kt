/*
 * Paper peel settings whose string codes are 0 and powers of two from 2 to 32.
 */
package ru.obmenia.main.enums

enum class PrinterPaperPeel(val code: String) {
    PAPER_PEEL_0("0"),
    PAPER_PEEL_2("2"),
    PAPER_PEEL_4("4"),
    PAPER_PEEL_8("8"),
    PAPER_PEEL_16("16"),
    PAPER_PEEL_32("32");

    companion object {
        fun getByCode(code: String): PrinterPaperPeel {
            // The match is an exact string comparison, so "3" or "08" falls back to PAPER_PEEL_0.
            return values().find { it.code == code } ?: PAPER_PEEL_0
        }
    }
}
