/*
 * A no-argument handler whose only effect is writing 3 into the product section's selected tab
 * index state.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.MutableState

internal class SelectProductTab3(
    private val productSection: MutableState<ProductSectionInfo>
) : () -> Unit {
    override operator fun invoke() {
        productSection.value.selectedTabIndex.value = 3
    }
}
