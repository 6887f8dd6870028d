/*
 * Defines the print permission modes and looks one up by numeric code; an unknown or null code
 * gives null.
 */
package ru.obmenia.main

enum class PrintMode(val code: Int, val title: String) {
  PROHIBITED(0, "Печать запрещена"),
  ALLOWED(1, "Печать разрешена"),
  AUTO(2, "Автопечать");

  companion object {
    private val byCode = PrintMode.values().associateBy(PrintMode::code)

    fun findByCode(code: Int?) = byCode[code]
  }
}
