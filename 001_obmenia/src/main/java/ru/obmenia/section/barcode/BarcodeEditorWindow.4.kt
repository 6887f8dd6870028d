package ru.obmenia.section.barcode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.obmenia.elements.confirmButton
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.main.resString
import ru.obmenia.section.files.appDataLocation
import java.io.File

// Row of buttons at the bottom of the barcode editor: the save button, which
// appends the structure to the data file if it is not there yet, the choose
// button, which applies it to the selected entry, and the cancel button.
@Composable
internal fun barcodeButtonsRow(
    dialogState: MutableState<Boolean>,
    barcodeType: MutableState<SupportedBarcodeType>,
    notValidate: Boolean,
    oldType: MutableState<Boolean>,
    barcodeStructure: MutableState<String>,
    structuresList: MutableList<BarcodeClasses>,
    selectedIndex: Int
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(40.dp).padding(5.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top
    ) {
        // The save button is shown only for structures not of the old type, so old-type structures
        // are never appended to the data file.
        if(!oldType.value) {
            // The saved line is the type name and the structure joined by a colon. It is appended
            // only when that exact string is not already in the listed entries. A newline goes
            // first only when the list is non-empty, so the file gets no leading blank line.
            confirmButton(
                text = resString.buttonForSave,
                altColor = !notValidate,
                onClick = {
                    val fileData = mutableListOf<String>()
                    getBarcodeListFromFile(fileData)
                    val structureFull = "${barcodeType.value.name}:${barcodeStructure.value}"
                    if(structureFull !in fileData)
                        File(appDataLocation + "Barcode_Structures.csv")
                            .appendText((if(fileData.isNotEmpty()) "\n" else "") + structureFull)
                })
        }
        // An old-type structure is converted before it is stored. selectedIndex must be a valid
        // index into structuresList.
        confirmButton(
            text = resString.buttonChoose,
            altColor = !notValidate,
            onClick = {
                structuresList[selectedIndex].structure.value = if (oldType.value) convertOldTypeBarcodeToNew(barcodeStructure.value) else barcodeStructure.value
                structuresList[selectedIndex].type.value = barcodeType.value
                dialogState.value = false
            })
        // Cancel closes the dialog and leaves the selected entry unchanged.
        confirmButton(
            text = resString.buttonForCancel,
            onClick = {
                dialogState.value = false
            }
        )
    }
}
