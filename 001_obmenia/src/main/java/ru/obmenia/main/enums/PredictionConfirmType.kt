/*
 * Three confirmation modes, coded 0 to 2, each with text from resString; unlike its neighbours,
 * this enum has no lookup by code.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class PredictionConfirmType(val code: Int, val text: String) {
    WITHOUT_CONFIRM(0, resString.predictionConfirmWithoutWaiting),
    CONFIRM_WITH_RETRAINING(1, resString.predictionConfirmWithRetraining),
    CONFIRM_WITHOUT_RETRAINING(2, resString.predictionConfirmWithoutRetraining),
}
