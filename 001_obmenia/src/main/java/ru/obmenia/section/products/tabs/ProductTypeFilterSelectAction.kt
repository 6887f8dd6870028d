/*
 * Puts the captured product type into the shared filter state on invoke. Invoking it again with
 * the same type leaves the state the same.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.ProductType

class ProductTypeFilterSelectAction(
    private val productTypeFilter: MutableState<ProductType?>,
    private val item: ProductType
) : () -> Unit {
    override fun invoke() {
        productTypeFilter.value = item
    }
}
