/*
 * Callback that calls getPacker with the section's packerId as level and packerName as name, plus
 * the coroutine scope and connection state.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.getPacker
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class PackerGetAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // PackerSetAction sends these same packerId and packerName fields, so a get followed by a
        // set both act on one shared section state.
        getPacker(
            level = productSection.value.packerId,
            name = productSection.value.packerName,
            scope = scope,
            connectData = connectData
        )
    }
}
