/*
 * Callback that calls getUsingGroupCode with the section's group-code state holder, the coroutine
 * scope and the connection state.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.getUsingGroupCode
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class GroupCodeGetAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        // The holder is passed rather than its value, giving the callee the same state object that
        // the on and off actions write.
        getUsingGroupCode(productSection.value.useGroupCodeAsProp, scope, connectData)
    }
}
