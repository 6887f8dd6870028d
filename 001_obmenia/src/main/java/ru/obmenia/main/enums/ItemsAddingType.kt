/*
 * Two ways of adding items, with clearing or without, each with a code and a title.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class ItemsAddingType(val code: Int, val text: String) {
    ADDING_WITH_CLEARING(0, resString.itemsAddingTypeWithClearing),
    ADDING_WITHOUT_CLEARING(1, resString.itemsAddingTypeWithoutClearing);
}
