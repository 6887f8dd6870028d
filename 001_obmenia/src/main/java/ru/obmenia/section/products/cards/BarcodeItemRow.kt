/*
 * Draws one dropdown row inside a tooltip that shows and sets the barcode structure of a single
 * BarcodeClasses item. Picking a listed entry writes that string into item.structure. Picking the
 * create entry writes nothing there: it stores structureIndex in scaleNumber and sets
 * barcodeWindowEnabledModifier to true, so the editor opens from that shared state.
 */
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

@Composable
fun RowScope.barcodeItemContent(
    temp: BarcodeClasses,
    dropDownEnabled: Boolean,
    barcodeStructures: MutableList<String>,
    scaleNumber: MutableState<Int>,
    structureIndex: Int,
    barcodeWindowEnabledModifier: MutableState<Boolean>
) {
    val item = temp
    // When dropDownEnabled is false the row is preview only and dropDownRow gets enabled = false.
    val previewMode = !dropDownEnabled
    val barcodeStructureList = barcodeStructures
    val selectedBarcodeIndex = scaleNumber
    val index = structureIndex
    val barcodeEditorWindowState = barcodeWindowEnabledModifier
    run {
        // An empty structure shows the none title; otherwise the type name is put in front, so
        // type X with structure S reads "X:S". The cast throws if item.type does not hold a
        // SupportedBarcodeType.
        val fullStructure: String =
            if (item.structure.value != "") "${(item.type.value as SupportedBarcodeType).name}:${item.structure.value}"
            else ShtrihBarcodeType.BARCODE_NONE.title
        defaultTooltipArea(text = fullStructure) {
            dropDownRow(
                title = fullStructure,
                LoadBarcodeListAction(barcodeStructureList),
                enabled = !previewMode,
                content = { expanded ->
                    largeCustomDropdownMenuItem(
                        text = ShtrihBarcodeType.BARCODE_NONE.title,
                        expanded = expanded,
                        onClick = { item.structure.value = "" },
                    )
                    largeCustomDropdownMenuItem(
                        text = resString.createNewBarcodeStructure,
                        expanded = expanded,
                        onClick = {
                            selectedBarcodeIndex.value = index
                            barcodeEditorWindowState.value = true
                        },
                    )
                    Divider()
                    barcodeStructureList.forEach {
                        // Each listed string is copied into item.structure unchanged when clicked.
                        customDropdownMenuItem(
                            text = it,
                            expanded = expanded,
                            onClick = { item.structure.value = it },
                        )
                    }
                },
            )
        }
    }
}
