/*
 * Callback that hands deleteCategory the id from categoryIdForDelete with the WITH_RESETTING mode,
 * along with the coroutine scope and connection state.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.deleteCategory
import ru.obmenia.main.enums.CategoryDeleteType
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class DeleteCategoryResettingAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    /**
     * The section value is read on each call, so a later change to the selected id is picked up.
     */
    override fun invoke() {
        // The rebinding category is left at its default value
        deleteCategory(productSection.value.categoryIdForDelete, CategoryDeleteType.WITH_RESETTING, scope = scope, connectData = connectData)
    }
}
