/*
 * Returns a click handler that stores the barcode index first, then sets barcodeEditorWindowState
 * to true.
 */
package ru.obmenia.section.products.cards

import androidx.compose.runtime.MutableState

fun SelectBarcodeIndexAction(
    selectedBarcodeIndex: MutableState<Int?>,
    index: Int,
    barcodeEditorWindowState: MutableState<Boolean>
): () -> Unit {
    return {
        selectedBarcodeIndex.value = index
        barcodeEditorWindowState.value = true
    }
}
