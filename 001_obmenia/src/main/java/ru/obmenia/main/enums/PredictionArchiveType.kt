/*
 * Three archive content options, coded 1 to 3 with titles from resString; there is no lookup by
 * code.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class PredictionArchiveType(val code: Int, val title: String) {
    WITH_IMAGE(1, resString.predictionArchiveWithImage),
    WITH_TEXT(2, resString.predictionArchiveWithText),
    WITH_TEXT_AND_IMAGE(3, resString.predictionArchiveWithTextAndImage),
}
