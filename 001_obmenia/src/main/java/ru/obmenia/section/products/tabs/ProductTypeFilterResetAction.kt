/*
 * Resets the shared product type filter to null when invoked, so no type stays selected.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.ProductType

class ProductTypeFilterResetAction(private val productTypeFilter: MutableState<ProductType?>) :
    () -> Unit {
    override fun invoke() {
        productTypeFilter.value = null
    }
}
