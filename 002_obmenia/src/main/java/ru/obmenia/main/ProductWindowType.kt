/*
 * Names the two modes of a product window: adding a new row or editing one.
 */
package ru.obmenia.main

enum class ProductWindowType(val code: Int, val title: String) {
  ADD(0, "Добавление новой строки"),
  EDIT(1, "Редактирование");
  }
