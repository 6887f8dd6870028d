/*
 * Orders categories by comparing their category id values with compareValues, so the ordering is
 * the natural ordering of that id type.
 */
package ru.obmenia.section.products.tabs

import java.util.Comparator
import ru.obmenia.section.products.classes.CategoryData

class CategoryIdComparator<T> : Comparator<CategoryData> {
    override fun compare(a: CategoryData, b: CategoryData): Int =
        compareValues(a.idCategory.value,b.idCategory.value)
}
