/*
 * A zero-argument callback that appends one barcode element to a shared list and then regenerates
 * the preview structure string.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.enums.BarcodeElements
import ru.obmenia.main.enums.SupportedBarcodeType

internal class AddBarcodeElementAction(
    private val elementsList: MutableList<BarcodeElementData>,
    private val item: BarcodeElements,
    private val barcodeStructure: MutableState<String>,
    private val barcodeType: MutableState<SupportedBarcodeType>,
    private val barcodeRestrictions: MutableState<BarcodeRestrictions>
) : () -> Unit {
    override fun invoke() {
        // Each added entry gets its own state holder, seeded with the element's default value.
        elementsList.add(
            BarcodeElementData(item, mutableStateOf(item.defaultTypeValue))
        )
        // This has to follow the add so that the regenerated preview includes the new element.
        generatePreviewBarcodeStructureString(barcodeStructure, elementsList, barcodeType.value, barcodeRestrictions)
    }
}
