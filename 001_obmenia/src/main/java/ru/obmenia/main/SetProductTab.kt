/*
 * Zero-argument click callback that, on each call, sets the product section's selected tab to the
 * tab given at construction.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.ProductSectionTabs
import ru.obmenia.section.products.classes.ProductSectionInfo

class ProductTabClick(
    private val programData: MutableState<ProgramData>,
    private val tab: ProductSectionTabs
) : () -> Unit {
    override fun invoke() {
        (programData.value.productSection.value as ProductSectionInfo).selectedTab.value = tab
    }
}
