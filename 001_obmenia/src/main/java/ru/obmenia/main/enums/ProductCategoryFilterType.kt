/*
 * Four constants with no codes attached; callers compare them by identity.
 */
package ru.obmenia.main.enums

enum class ProductCategoryFilterType {
    BAD_CATEGORY,
    WITHOUT_CATEGORY,
    WITHOUT_FILTER,
    WITH_BASE_FILTER,
}
