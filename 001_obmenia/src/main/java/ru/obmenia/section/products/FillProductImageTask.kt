/*
 * A suspend block for a coroutine launch that refreshes product image information through
 * fillProductImageInfo.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class FillProductImageTask(
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>,
    private val productSection: MutableState<ProductSectionInfo>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope passed in as p1 is ignored, and the scope stored at construction is forwarded
     * instead.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        fillProductImageInfo(scope, connectData, productSection)
    }

}
