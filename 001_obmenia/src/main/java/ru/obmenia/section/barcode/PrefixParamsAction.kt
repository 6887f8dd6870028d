/*
 * Callable that passes the section's weight, piece and total-label prefix holders to
 * getParamsPrefixesBarcode, together with the coroutine scope and connection data.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.getParamsPrefixesBarcode

class PrefixParamsAction (
    private val barcodeSection: MutableState<BarcodeSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
): () -> Unit {
    override fun invoke() {
        // The three holders come from barcodeSection.value as it stands at click time, so a
        // section replaced after construction is the one used.
        getParamsPrefixesBarcode(
            barcodeSection.value.prefixBCWeightGoods,
            barcodeSection.value.prefixBCPieceGoods,
            barcodeSection.value.prefixBCTotalLabel,
            scope, connectData
        )
    }
}
