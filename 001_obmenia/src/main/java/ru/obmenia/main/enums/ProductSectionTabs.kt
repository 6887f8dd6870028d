/*
 * Product section tabs, each with a title evaluated once when the enum initializes, so it does not
 * follow later changes to resString.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class ProductSectionTabs(val title: String) {
    PRODUCTS(resString.productTabProduct),
    CATEGORIES(resString.productTabCategories),
    MESSAGES(resString.productTabMessages),
    LOTS_OF_PRODUCT(resString.productTabLotOfProduct),
    TEMPLATES(resString.productTabTemplates),
    EXTRA(resString.productTabExtra),
}
