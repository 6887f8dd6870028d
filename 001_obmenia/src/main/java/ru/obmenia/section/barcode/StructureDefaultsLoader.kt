/*
 * Suspend callable, usable as an effect block, that hands the section's default structure list to
 * getJsonBarcodeStructures with the captured scope and connection data.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.getJsonBarcodeStructures

class StructureDefaultsLoader(
    private val barcodeSection: MutableState<BarcodeSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : suspend (CoroutineScope) -> Unit {
    /**
     * effectScope is ignored, and the scope captured at construction is used instead.
     */
    override suspend fun invoke(effectScope: CoroutineScope) {
        getJsonBarcodeStructures(barcodeSection.value.defaultBarcodeStructures, scope, connectData)
    }
}
