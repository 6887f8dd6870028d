/*
 * A click handler that starts a FillProductImageTask in the given scope on Dispatchers.IO and
 * returns without waiting for it.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class LaunchFillProductImage(
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>,
    private val productSection: MutableState<ProductSectionInfo>
) : () -> Unit {
    override fun invoke() {
        // The same scope both launches the task and is handed to it, so the task's work stays
        // bound to this scope's lifetime.
        scope.launch(Dispatchers.IO, block = FillProductImageTask(
            scope, connectData, productSection
        ))
    }

}
