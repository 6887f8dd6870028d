/*
 * Callback that passes the category id held in the section state to deleteCategory with the
 * WITH_DELETING mode. It also forwards the coroutine scope and the connection state it was built
 * with.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.deleteCategory
import ru.obmenia.main.enums.CategoryDeleteType
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class DeleteCategoryDeletingAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    /**
     * categoryIdForDelete is read when the action runs, not when it is built.
     */
    override fun invoke() {
        // The rebinding category is left at its default value
        deleteCategory(productSection.value.categoryIdForDelete, CategoryDeleteType.WITH_DELETING, scope = scope, connectData = connectData)
    }
}
