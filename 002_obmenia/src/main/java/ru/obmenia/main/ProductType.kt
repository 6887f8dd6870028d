/*
 * Describes the two product kinds and finds one from its internal, JSON or CSV code, giving null
 * on no match.
 */
package ru.obmenia.main

enum class ProductType(val code: Int, val title: String, val
jsonCode: String, val csvCode: Int) {
WEIGHT_GOOD(0, "Весовой", "WEIGHT", 1),
PIECE_GOOD(1, "Штучный",
"PIECE", 2);

companion object {
/**
 * CSV codes are one above internal codes: CSV 1 is WEIGHT_GOOD, but internal 1 is PIECE_GOOD.
 */
fun getByCodeOrNull(code: Int) = ProductType.values().find {
it.code == code
}

fun getByJSONOrNull(jsonCode: String) = ProductType.values().find {
it.jsonCode == jsonCode
}

fun getByCSVCodeOrNull(csvCode: Int) = ProductType.values().find {
it.csvCode == csvCode
}
}
}
