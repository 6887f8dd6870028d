/*
 * Selects one captured category as the filter: on invoke it stores that category's id and sets the
 * mode to WITH_BASE_FILTER.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.ProductCategoryFilterType
import ru.obmenia.section.products.classes.CategoryData

class ProductCategorySelectAction(
    private val productCategoryFilter: MutableState<String?>,
    private val item: CategoryData,
    private val filterType: MutableState<ProductCategoryFilterType>
) : () -> Unit {
    override fun invoke() {
        // The id is read at invoke time, so later edits to item.idCategory are picked up.
        productCategoryFilter.value = item.idCategory.value
        filterType.value = ProductCategoryFilterType.WITH_BASE_FILTER
    }
}
