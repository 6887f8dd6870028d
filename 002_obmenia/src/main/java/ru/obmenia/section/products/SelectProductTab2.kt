/*
 * Invoking this function object makes tab index 2 the selected tab of the shared product section
 * state.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.MutableState

internal class SelectProductTab2(
    private val productSection: MutableState<ProductSectionInfo>
) : () -> Unit {
    override operator fun invoke() {
        productSection.value.selectedTabIndex.value = 2
    }
}
