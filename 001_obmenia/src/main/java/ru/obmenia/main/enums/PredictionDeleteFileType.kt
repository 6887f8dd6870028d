/*
 * Two codes, 0 for NOT_DELETE and 1 for DELETE, each with a title from resString.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class PredictionDeleteFileType(val code: Int, val title: String) {
    NOT_DELETE(0, resString.notDeletePredictionDeleteFile),
    DELETE(1, resString.deletePredictionDeleteFile),
}
