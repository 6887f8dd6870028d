/*
 * Callable that opens the barcode editor by setting the window flag to true and storing the
 * captured index as the selected barcode.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState

class OpenBarcodeEditorAction (
    private val barcodeEditorWindowState: MutableState<Boolean>,
    private val selectedBarcodeIndex: MutableState<Int>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        barcodeEditorWindowState.value = true
        selectedBarcodeIndex.value = index
    }
}
