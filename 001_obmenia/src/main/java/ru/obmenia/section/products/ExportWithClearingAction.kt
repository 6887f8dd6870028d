/*
 * Wraps the shared exportClick handler as a no-argument function object, so it can be passed where
 * a () -> Unit callback is expected, and always exports with ItemsAddingType.ADDING_WITH_CLEARING.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.enums.ItemsAddingType
import ru.obmenia.section.products.classes.ProductSectionInfo

/**
 * Stores the state holders, not their values, so exportClick sees their current contents on each
 * call.
 */
class ExportWithClearingAction(private val productSection: MutableState<ProductSectionInfo>, private val exportButtonExpanded: MutableState<Boolean>, private val scope: CoroutineScope, private val connectData: MutableState<ScaleConnectData>) : () -> Unit{
    override fun invoke() = exportClick(
        productSection,
        exportButtonExpanded,
        scope,
        connectData,
        ItemsAddingType.ADDING_WITH_CLEARING
    )
}
