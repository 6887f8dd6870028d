/*
 * Callable that, when invoked, appends one BarcodeClasses entry built from the captured item to
 * the section's default structure list.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class AddBarcodeStructureAction(
    private val barcodeSection: MutableState<BarcodeSectionInfo>,
    private val item: Int
) : () -> Unit {
    override fun invoke() {
        // The item is wrapped in mutableStateOf so the new entry holds it as Compose state.
        barcodeSection.value.defaultBarcodeStructures.add(BarcodeClasses(mutableStateOf(item)))
    }
}
