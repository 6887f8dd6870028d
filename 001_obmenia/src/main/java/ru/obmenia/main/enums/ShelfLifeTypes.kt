/*
 * Shelf-life units, each with a numeric code from 1 to 6 and localized display text.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class ShelfLifeTypes(val code: Int, val text: String) {
    HOURS(1, resString.inHours),
    DAYS(2, resString.inDays),
    WEEKS(3, resString.inWeeks),
    MONTHS(4, resString.inMonths),
    YEARS(5, resString.inYears),
    NOT_LIMITED(6, resString.noLimited);

    companion object {
        /**
         * Matches on the constant name, not on code or text. For example, "DAYS" gives DAYS, while
         * "days" gives null because the comparison is case-sensitive.
         */
        fun findByName(str: String): ShelfLifeTypes? {
            entries.forEach {
                if (it.name == str) return it
            }
            return null
        }
    }
}
