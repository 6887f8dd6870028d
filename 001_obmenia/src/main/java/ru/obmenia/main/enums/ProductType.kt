/*
 * Product kinds, each carrying three independent identifiers (internal code, JSON string, CSV
 * number), with one lookup helper per identifier.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class ProductType(val code: Int, val title: String, val jsonCode: String, val csvCode: Int) {
    WEIGHT_GOOD(0, resString.weightProductType, "WEIGHT", 1),
    PIECE_GOOD(1, resString.pieceProductType, "PIECE", 2);

    companion object {
        /**
         * Each lookup returns null on no match. For example, getByCSVCodeOrNull(0) is null because
         * CSV codes start at 1, while internal codes start at 0.
         */
        fun getByCodeOrNull(code: Int) = entries.firstOrNull { it.code == code }
        fun getByJSONOrNull(jsonCode: String) = entries.firstOrNull { it.jsonCode == jsonCode }
        fun getByCSVCodeOrNull(csvCode: Int) = entries.firstOrNull { it.csvCode == csvCode }
    }
}
