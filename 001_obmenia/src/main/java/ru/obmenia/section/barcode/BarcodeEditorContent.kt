/*
 * Builds the body of a barcode-structure editor dialog as a composable lambda. It keeps the
 * editor's state in remembered values and derives a validation flag from the current type and
 * structure on each recomposition. It hands the same state objects to every row, so a change made
 * in one row is seen by the others. The buttons row also receives the caller's structures list and
 * selected index, along with the dialog state.
 */
package ru.obmenia.section.barcode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.section.products.tabs.tableBlock

internal class BarcodeEditorContent(
    private val dialogHeight: MutableState<Dp>,
    private val dialogState: MutableState<Boolean>,
    private val structuresList: MutableList<BarcodeClasses>,
    private val selectedIndex: Int,
): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Remembered, so this state survives recomposition but starts over each time the editor
        // enters composition. Its initial false value shows the info row and the element table.
        val oldType = remember { mutableStateOf(false) }

        val elementsList = remember { mutableStateListOf<BarcodeElementData>() }

        // A new editor starts as EAN_13 with an empty structure string until a row changes them.
        val barcodeType = remember { mutableStateOf(SupportedBarcodeType.EAN_13) }
        val barcodeStructure = remember { mutableStateOf("") }

        val barcodeRestrictions = remember { mutableStateOf(BarcodeRestrictions()) }

        // This is computed on every recomposition rather than remembered, so it tracks each change
        // to the type or the structure. Both the structure row and the buttons row read it.
        val notValidate = checkBarcodeStructure(
            startType = barcodeType.value,
            barcodeStructure = barcodeStructure,
            barcodeRestrictions = barcodeRestrictions,
        )

        Column(
            modifier = Modifier.fillMaxSize().padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            barcodeTypeRow(
                barcodeStructure = barcodeStructure,
                elementsList = elementsList,
                barcodeType = barcodeType,
                barcodeRestrictions = barcodeRestrictions,
                oldType = oldType,
                dialogHeight = dialogHeight,
            )
            barcodeStructureRow(
                barcodeStructure = barcodeStructure,
                notValidate = notValidate,
            )
            // When oldType is true, only the type, structure and button rows remain.
            if (!oldType.value){
                barcodeInfoRow(
                    barcodeStructure = barcodeStructure,
                    elementsList = elementsList,
                    barcodeType = barcodeType,
                    barcodeRestrictions = barcodeRestrictions,
                )
                // weight(1f, true) gives the table the leftover height of the Column, which keeps
                // the buttons row below it.
                tableBlock(
                    modifier = Modifier.weight(1f, true).padding(bottom = 10.dp),
                ) {
                    barcodeElementsTableBlock(
                        barcodeStructure = barcodeStructure,
                        elementsList = elementsList,
                        barcodeType = barcodeType,
                        barcodeRestrictions = barcodeRestrictions,
                    )
                }
            }

            barcodeButtonsRow(
                dialogState = dialogState,
                barcodeType = barcodeType,
                notValidate = notValidate,
                oldType = oldType,
                barcodeStructure = barcodeStructure,
                structuresList = structuresList,
                selectedIndex = selectedIndex,
            )
        }
    }
}
