/*
 * Callback that calls setPacker with the section's packerId as level, plus packerName and
 * packerPassword, and the coroutine scope and connection state.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.setPacker
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class PackerSetAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // All three values come from productSection.value when the action runs, so edits made
        // after the action was built are included.
        setPacker(
            level = productSection.value.packerId,
            name = productSection.value.packerName,
            password = productSection.value.packerPassword,
            scope = scope,
            connectData = connectData
        )
    }
}
