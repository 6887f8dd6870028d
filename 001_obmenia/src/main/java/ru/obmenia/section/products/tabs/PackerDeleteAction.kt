/*
 * Callback that calls deletePacker, passing the section's packerId as the level argument together
 * with the coroutine scope and connection state.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.deletePacker
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class PackerDeleteAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // packerId is read on each invocation, so the current value in the section state is the
        // one sent.
        deletePacker(
            level = productSection.value.packerId,
            scope = scope,
            connectData = connectData
        )
    }
}
