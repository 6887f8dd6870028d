/*
 * Removes the captured product from the current product table's list, in place, when invoked.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.classes.ProductSectionInfo

class ProductRemoveAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val item: ProductData
) : () -> Unit {
    override fun invoke() {
        with(productSection.value.productTable.value.products) {
            // removeIf removes every entry whose id matches as an Int, not only the first one.
            removeIf { it.id.value.toInt() == item.id.value.toInt() }
        }
    }
}
