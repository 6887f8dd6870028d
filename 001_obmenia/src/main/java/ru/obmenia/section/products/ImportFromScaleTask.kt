/*
 * A suspend block that loads products from the scale and then fills in their image information,
 * with the section's loading flag raised for the whole run.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class ImportFromScaleTask(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // The loading flag is raised before any I/O, so the UI sees loading for both steps.
        productSection.value.isLoading.value = true
        importFromScale(scope, connectData, productSection)
        // The two calls run one after another, so image filling starts only after importFromScale
        // has returned.
        fillProductImageInfo(scope, connectData, productSection)
        productSection.value.isLoading.value = false
    }
}
