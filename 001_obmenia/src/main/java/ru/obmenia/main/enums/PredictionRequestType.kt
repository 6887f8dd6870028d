/*
 * Day, month or year scale options that carry only display text and no numeric code.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class PredictionRequestType(val text: String) {
    DAYS(resString.scaleByDays),
    MONTHS(resString.scaleByMonths),
    YEARS(resString.scaleByYears);
}
