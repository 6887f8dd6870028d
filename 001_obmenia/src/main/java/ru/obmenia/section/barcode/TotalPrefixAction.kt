/*
 * Callable that passes the section's total-label prefix to setParamPrefixBarcode with
 * Prefixes.TOTAL.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.setParamPrefixBarcode
import ru.obmenia.main.enums.Prefixes

class TotalPrefixAction (
    private val barcodeSection: MutableState<BarcodeSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
): () -> Unit {
    override fun invoke() {
        // The prefix is read from barcodeSection.value at click time, not at construction. The
        // scope and connectData are passed through unchanged.
        setParamPrefixBarcode(
            barcodeSection.value.prefixBCTotalLabel,
            Prefixes.TOTAL,
            scope, connectData
        )
    }
}
