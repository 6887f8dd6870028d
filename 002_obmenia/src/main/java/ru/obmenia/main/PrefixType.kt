/*
 * Enumerates the prefix kinds, each with a numeric code, a display title and a CSV code, and finds
 * one back from any of these keys.
 */
package ru.obmenia.main

enum class PrefixType(val code: Int, val title: String, val csvCode: Int) {
  NUMBER_SCALES(0, "Номер весов", 1),
  GROUP_CODE(
      1, "Групповой код товара", 2),
  PRODUCT_TYPE(2,
      "Штучный/Весовой префикс",
      3),
  GS1(3, "Префикс GS1", 4);

  companion object {
    /**
     * The maps are built once, when the companion object is set up. An unknown key or a null code
     * gives null, not an exception.
     */
    private val byCode = values().associateBy(PrefixType::code)
    private val byName = values().associateBy(PrefixType::name)
    private val byCsvCode = values().associateBy(PrefixType::csvCode)

    fun findByCode(code: Int?) = byCode[code]

    fun findByName(name: String) = byName[name]

    fun findByCSVCode(csvCode: Int) = byCsvCode[csvCode]
  }
}
