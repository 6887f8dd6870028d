/*
 * Printer density levels whose codes are the strings "0" to "3", matched by exact text.
 */
package ru.obmenia.main.enums

enum class PrinterDensity(val code: String) {
    DENSITY_0("0"),
    DENSITY_1("1"),
    DENSITY_2("2"),
    DENSITY_3("3");

    companion object {
        fun getByCode(code: String): PrinterDensity {
            // Any unmatched string, such as "5", falls back to DENSITY_0.
            return values().find { it.code == code } ?: DENSITY_0
        }
    }
}
