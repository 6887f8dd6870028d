/*
 * Callback that writes 1 into the section's useGroupCodeAsProp state, which GroupCodeSetAction
 * later forwards.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class GroupCodeOnAction(
    private val productSection: MutableState<ProductSectionInfo>
) : () -> Unit {
    override fun invoke() {
        productSection.value.useGroupCodeAsProp.value = 1
    }
}
