/*
 * A click handler that launches ImportJsonFile in the given scope, so the file dialog and JSON
 * parsing run off the caller's thread.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class LaunchImportJson(
    private val scope: CoroutineScope,
    private val productSection: MutableState<ProductSectionInfo>,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // Dispatchers.IO is used because the task blocks on a file dialog and on reading from
        // disk.
        scope.launch(Dispatchers.IO, block = ImportJsonFile(productSection, scope, connectData))
    }

}
