/*
 * Fixed set of printer speed values, each keyed by a numeric string code, with a lookup from code
 * back to entry.
 */
package ru.obmenia.main.enums

enum class PrinterSpeed(val code: String) {
    SPEED_60("60"),
    SPEED_70("70"),
    SPEED_80("80"),
    SPEED_90("90"),
    SPEED_100("100"),
    SPEED_110("110"),
    SPEED_120("120");

    companion object {
        /**
         * The match is exact, so a code such as "060" or " 60" throws IllegalArgumentException
         * instead of returning null.
         */
        fun getByCode(code: String): PrinterSpeed =
            entries.find { it.code == code }
                ?: throw IllegalArgumentException("PrinterSpeed with code $code not found")
    }

}
