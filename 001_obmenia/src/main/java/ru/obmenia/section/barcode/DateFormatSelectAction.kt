/*
 * Click handler for choosing a date format. It stores the format's enum name in one element's
 * value state, then regenerates the preview structure from the elements list using the current
 * barcode type.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState

import ru.obmenia.main.enums.BarcodeDateFormat
import ru.obmenia.main.enums.SupportedBarcodeType

internal class DateFormatSelectAction(
    private val item: BarcodeElementData,
    private val format: BarcodeDateFormat,
    private val barcodeStructure: MutableState<String>,
    private val elementsList: List<BarcodeElementData>,
    private val barcodeType: MutableState<SupportedBarcodeType>,
    private val barcodeRestrictions: MutableState<BarcodeRestrictions>,
): () -> Unit {
    /**
     * The order matters: writing item.value first means a preview built from a list holding this
     * item picks up the new format. Storing name saves the enum constant's identifier rather than
     * a display text.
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
