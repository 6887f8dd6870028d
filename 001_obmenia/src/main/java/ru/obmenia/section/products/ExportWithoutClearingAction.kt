/*
 * Wraps the shared exportClick handler as a no-argument function object, so it can be passed where
 * a () -> Unit callback is expected, and always exports with
 * ItemsAddingType.ADDING_WITHOUT_CLEARING.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.enums.ItemsAddingType
import ru.obmenia.section.products.classes.ProductSectionInfo

class ExportWithoutClearingAction(private val productSection: MutableState<ProductSectionInfo>, private val exportButtonExpanded: MutableState<Boolean>, private val scope: CoroutineScope, private val connectData: MutableState<ScaleConnectData>) : () -> Unit{
    /**
     * Differs from ExportWithClearingAction only in the adding type passed to exportClick.
     */
    override fun invoke() = exportClick(
        productSection,
        exportButtonExpanded,
        scope,
        connectData,
        ItemsAddingType.ADDING_WITHOUT_CLEARING
    )
}
