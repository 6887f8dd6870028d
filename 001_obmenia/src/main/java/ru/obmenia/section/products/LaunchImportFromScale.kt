/*
 * A click handler that launches ImportFromScaleTask on Dispatchers.IO in the given scope, so the
 * scale import and image fill run off the caller's thread.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class LaunchImportFromScale(
    private val scope: CoroutineScope,
    private val productSection: MutableState<ProductSectionInfo>,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // The arguments are passed in the task's constructor order, which differs from this
        // class's own parameter order.
        scope.launch(Dispatchers.IO, block = ImportFromScaleTask(
            productSection,
            scope,
            connectData
        ))
    }

}
