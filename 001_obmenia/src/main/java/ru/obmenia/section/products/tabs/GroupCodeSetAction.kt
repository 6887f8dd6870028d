/*
 * Callback that forwards the section's group-code state holder, coroutine scope and connection
 * state to setUsingGroupCode.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.setUsingGroupCode
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class GroupCodeSetAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // Through this holder, the callee can reach the value last stored by GroupCodeOnAction (1)
        // or GroupCodeOffAction (0).
        setUsingGroupCode(productSection.value.useGroupCodeAsProp, scope, connectData)
    }
}
