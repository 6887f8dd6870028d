/*
 * A zero-argument callback that switches the shared barcode type, clears the oldType flag, empties
 * the element list, rebuilds the preview string and sets the dialog height to 500 dp.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.obmenia.main.enums.SupportedBarcodeType

internal class SelectBarcodeTypeAction(
    private val oldType: MutableState<Boolean>,
    private val barcodeType: MutableState<SupportedBarcodeType>,
    private val item: SupportedBarcodeType,
    private val elementsList: MutableList<BarcodeElementData>,
    private val barcodeStructure: MutableState<String>,
    private val barcodeRestrictions: MutableState<BarcodeRestrictions>,
    private val dialogHeight: MutableState<Dp>
) : () -> Unit {
    override fun invoke() {
        oldType.value = false
        barcodeType.value = item
        // Emptying the list first means the regenerated preview reflects the new type, with no
        // elements carried over from the previous one.
        elementsList.clear()
        generatePreviewBarcodeStructureString(
            barcodeStructure,
            elementsList,
            barcodeType.value,
            barcodeRestrictions,
        )
        dialogHeight.value = 500.dp
    }
}
