/*
 * Callable that fills the given list through getBarcodeListFromFile and then opens the structure
 * dropdown.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState

class BarcodeListFileAction(
    private val barcodeList: MutableList<String>,
    private val barcodeStructureExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        getBarcodeListFromFile(barcodeList)
        // The flag is set only after the load call has returned.
        barcodeStructureExpanded.value = true
    }
}
