/*
 * Click handler for one category entry, usable anywhere a plain function is expected.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.MutableState

internal class CategoryItemSelectAction(
    private val temp: ProductData,
    private val item: CategoryData,
    private val categoriesExpanded: MutableState<Boolean>
) : () -> Unit {
    private fun selectCategory() {
        // Stores the category's id, not the object itself, in the product.
        temp.category.value = item.idCategory.value
        // Collapsing after the write closes the menu on the new value.
        categoriesExpanded.value = false
    }

    override fun invoke() {
        selectCategory()
    }
}
