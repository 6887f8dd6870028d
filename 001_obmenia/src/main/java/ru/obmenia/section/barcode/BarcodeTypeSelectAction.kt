/*
 * Click handler that writes the chosen barcode type's enum name into one element's value state. It
 * then rebuilds the preview structure string from the whole elements list.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState

import ru.obmenia.main.enums.SupportedBarcodeType

internal class BarcodeTypeSelectAction(
    private val item: BarcodeElementData,
    private val format: SupportedBarcodeType,
    private val barcodeStructure: MutableState<String>,
    private val elementsList: List<BarcodeElementData>,
    private val barcodeType: MutableState<SupportedBarcodeType>,
    private val barcodeRestrictions: MutableState<BarcodeRestrictions>,
): () -> Unit {
    /**
     * The element is written first so that a preview built from a list holding it shows the new
     * type. barcodeType is read at click time, not at construction.
     */
    override fun invoke() {
        item.value.value = format.name
        generatePreviewBarcodeStructureString(
            barcodeStructure = barcodeStructure,
            elementsList = elementsList,
            barcodeType = barcodeType.value,
            barcodeRestrictions = barcodeRestrictions,
        )
    }
}
