package ru.obmenia.section.products.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.customDropdownMenuItem
import ru.obmenia.elements.defaultTooltipArea
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.ShtrihBarcodeType
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.main.resString
import ru.obmenia.section.barcode.BarcodeClasses

/**
 * Row content for one barcode slot; index identifies this slot when the structure editor is
 * opened.
 */
private class BarcodeItemRow(
    private val item: BarcodeClasses,
    private val previewMode: Boolean,
    private val barcodeStructureList: List<String>,
    private val selectedBarcodeIndex: MutableState<Int>,
    private val index: Int,
    private val barcodeEditorWindowState: MutableState<Boolean>
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(productDataRow: RowScope) {
        // An empty structure shows the BARCODE_NONE title. Otherwise the label is the type name, a
        // colon, then the structure. item.type.value must be a SupportedBarcodeType, or the cast
        // throws.
        val fullStructure: String =
            if (item.structure.value != "") "${(item.type.value as SupportedBarcodeType).name}:${item.structure.value}"
            else ShtrihBarcodeType.BARCODE_NONE.title
        defaultTooltipArea(text = fullStructure) {
            dropDownRow(
                state = fullStructure,
                { barcodeStructureList },
                enabled = !previewMode,
                dropDownMenu = { expanded ->
                    largeCustomDropdownMenuItem(
                        state = ShtrihBarcodeType.BARCODE_NONE.title,
                        expanded = expanded,
                        action = { item.structure.value = "" },
                    )
                    largeCustomDropdownMenuItem(
                        state = resString.createNewBarcodeStructure,
                        expanded = expanded,
                        action = {
                            selectedBarcodeIndex.value = index
                            barcodeEditorWindowState.value = true
                        },
                    )
                    Divider()
                    barcodeStructureList.forEach {
                        // Picking an entry stores the list string itself as the structure.
                        customDropdownMenuItem(
                            state = it,
                            expanded = expanded,
                            action = { item.structure.value = it },
                        )
                    }
                },
            )
        }
    }
}
