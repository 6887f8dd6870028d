/*
 * Callback that passes deleteCategory two ids from the section state, the category to delete and
 * the category to rebind to. It uses the WITH_REBINDING mode and forwards the scope and connection
 * state.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.deleteCategory
import ru.obmenia.main.enums.CategoryDeleteType
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class DeleteCategoryRebindingAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // Both ids are taken from productSection.value at the moment of invocation. The selections
        // current at that time are sent, not those present when the action was constructed.
        deleteCategory(
            categoryForDelete = productSection.value.categoryIdForDelete,
            categoryDeleteType = CategoryDeleteType.WITH_REBINDING,
            newCategory = productSection.value.categoryIdForRebinding,
            scope = scope,
            connectData = connectData
        )
    }
}
