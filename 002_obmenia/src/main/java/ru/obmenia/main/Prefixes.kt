/*
 * Lists the prefix kinds and maps a numeric code back to one, or to null when the code is unknown
 * or null.
 */
package ru.obmenia.main

enum class Prefixes(val code: Int, val title: String) {
  WEIGHT(0, "Весовой"),
  PIECE(
      1, "Штучный"),
  TOTAL(2, "Итоговый");

  companion object {
    private val byCode = values().associateBy(Prefixes::code)

    fun findByCode(code: Int?) = byCode[code]
  }
}
