/*
 * Clears any chosen category id and switches the shared filter mode to BAD_CATEGORY when invoked,
 * so both states change together.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.ProductCategoryFilterType

class ProductCategoryBadCategoryAction(
    private val productCategoryFilter: MutableState<String?>,
    private val filterType: MutableState<ProductCategoryFilterType>
) : () -> Unit {
    override fun invoke() {
        // Nulling the id drops any id left by an earlier WITH_BASE_FILTER choice.
        productCategoryFilter.value = null
        filterType.value = ProductCategoryFilterType.BAD_CATEGORY
    }
}
