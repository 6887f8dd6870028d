/*
 * Stores the given clear-data option into the section's typeDBClearData state when invoked as a
 * no-argument callback.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.TypeDBClearData
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class ClearDataRowSelectAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val item: TypeDBClearData
) : () -> Unit {
    override fun invoke() {
        // The section value is read on each call, so the write goes to whatever ProductSectionInfo
        // the holder contains at that time.
        productSection.value.typeDBClearData.value = item
    }
}
