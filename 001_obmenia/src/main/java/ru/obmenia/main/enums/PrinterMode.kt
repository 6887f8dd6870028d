/*
 * Printer feed modes coded 0 to 2, each with a fixed Russian title.
 */
package ru.obmenia.main.enums

enum class PrinterMode(val code: Int, val title: String) {
    PRINT_MODE_NORMAL(0, "Режим по умолчанию"),
    PRINT_MODE_PRE_FEED(1, "Режим предпрокрутки"),
    PRINT_MODE_PRE_PRINT(2, "Режим предпечати");

    companion object {
        fun getByCode(code: Int): PrinterMode {
            // Unknown codes never yield null; for example, 7 returns PRINT_MODE_NORMAL, the same
            // entry as code 0.
            return values().find { it.code == code } ?: PRINT_MODE_NORMAL
        }
    }
}
