/*
 * Callable that passes the section's weight-goods prefix to setParamPrefixBarcode with
 * Prefixes.WEIGHT.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.setParamPrefixBarcode
import ru.obmenia.main.enums.Prefixes

class WeightPrefixAction (
    private val barcodeSection: MutableState<BarcodeSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
): () -> Unit {
    override fun invoke() {
        // The prefix is read from barcodeSection.value at click time, not at construction. The
        // scope and connectData are passed through unchanged.
        setParamPrefixBarcode(
            barcodeSection.value.prefixBCWeightGoods,
            Prefixes.WEIGHT,
            scope, connectData
        )
    }
}
