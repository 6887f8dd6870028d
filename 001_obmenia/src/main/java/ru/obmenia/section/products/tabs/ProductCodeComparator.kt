/*
 * Orders products by their code parsed as an integer.
 */
package ru.obmenia.section.products.tabs

import java.util.Comparator
import ru.obmenia.section.products.classes.ProductData

class ProductCodeComparator<T> : Comparator<ProductData> {
    override fun compare(a: ProductData, b: ProductData): Int =
        compareValues(a.code.value.toIntOrNull(),b.code.value.toIntOrNull())
}
