/*
 * Callable that closes the barcode structure dropdown by setting the shared expanded flag to
 * false.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState

class CollapseStructureListAction(
    private val barcodeStructureExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        barcodeStructureExpanded.value = false
    }
}
