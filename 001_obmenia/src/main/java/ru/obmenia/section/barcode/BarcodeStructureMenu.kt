/*
 * Composable menu body that emits one dropdown item per string in barcodeList. Clicking an item
 * applies that string to the captured BarcodeClasses entry through SelectBarcodeStructureAction.
 * Every item shares the same expanded flag, and an empty list emits nothing.
 */
package ru.obmenia.section.barcode

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.obmenia.elements.customDropdownMenuItem

class BarcodeStructureMenu(
    private val barcodeList: List<String>,
    private val item: BarcodeClasses,
    private val barcodeStructureExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // remember, keyed on str and item, keeps one action object per entry across recompositions
        // and rebuilds it when either key changes.
        barcodeList.forEach { str ->
            customDropdownMenuItem(
                text = str,
                onClick = remember(str, item) { SelectBarcodeStructureAction(str, item) },
                expanded = barcodeStructureExpanded,
            )
        }
    }
}
