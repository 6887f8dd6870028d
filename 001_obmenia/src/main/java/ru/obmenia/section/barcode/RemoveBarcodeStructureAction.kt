/*
 * Callable that removes the structure at the captured index from the section's default list.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState

class RemoveBarcodeStructureAction(
    private val barcodeSection: MutableState<BarcodeSectionInfo>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // removeAt throws IndexOutOfBoundsException if the index is no longer inside the list.
        barcodeSection.value.defaultBarcodeStructures.removeAt(index)
    }
}
