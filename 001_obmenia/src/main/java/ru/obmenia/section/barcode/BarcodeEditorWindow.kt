/*
 * Shows a barcode structure editor as a desktop dialog while a shared Boolean state is true, and
 * hands the dialog's height state, that flag, the structures list and the selected index to
 * BarcodeEditorContent. Its rows are built from MutableState values that the caller owns and
 * passes down, so edits in one row reach the others on recomposition. The info row offers barcode
 * elements through a dropdown and reports the first failed restriction. The button row can append
 * the structure to a CSV file in the app data folder, write it back into the selected list entry,
 * or close the dialog. Each close just sets the shared flag to false.
 */
package ru.obmenia.section.barcode

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.main.resString
import ru.obmenia.main.windowIcon
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.customButtonForList
import ru.obmenia.main.enums.AppColors
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.ui.text.TextStyle
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.BarcodeDateFormat
import ru.obmenia.main.enums.BarcodeElements
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.elements.confirmButton
import ru.obmenia.section.files.appDataLocation
import java.io.File

@Composable
fun barcodeEditorWindow(
    dialogState: MutableState<Boolean>,
    structuresList: MutableList<BarcodeClasses>,
    selectedIndex: Int,
) {
    // Nothing is composed while the flag is false, so the remembered height leaves the composition
    // and starts again at 500dp each time the dialog reopens.
    if (dialogState.value) {
        // The window size is read from this state on each recomposition, and the same state is
        // passed to the content.
        val dialogHeight = remember { mutableStateOf(500.dp) }

        // Clearing the flag on close removes the whole dialog at the next recomposition; no other
        // cleanup runs here.
        Dialog(
            onCloseRequest = {dialogState.value = false},
            state = DialogState(
                size = DpSize(600.dp, dialogHeight.value)
            ),
            title = resString.barcodeEditorWindow,
            icon = windowIcon,
            resizable = true,
            visible = dialogState.value,
            undecorated = false,
            transparent = false,
            enabled = true,
            focusable = true,
            onPreviewKeyEvent = { false },
            onKeyEvent = { false }
        ) {
            MaterialTheme() {
                // BarcodeEditorContent is built from the four values, and the result is called at
                // once by the trailing parentheses.
                BarcodeEditorContent (
                    dialogHeight,
                    dialogState,
                    structuresList,
                    selectedIndex
                )()
            }
        }
    }
}

// Lays out a row with a tinted column that shows the current barcode structure
// as a button, colored by whether the structure is valid.
@Composable
fun barcodeStructureRow(
    barcodeStructure: MutableState<String>,
    notValidate: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .weight(1f, true)
                .background(
                    color = AppColors.LIGHT_GRAY.value,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An empty structure is shown as a single space so the button still has text. The text
            // is red while validation fails and green otherwise.
            customButtonForList(
                barcodeStructure.value.ifEmpty { " " },
                null,
                fontSize = 12.sp,
                textColor = if (notValidate) AppColors.RED.value else AppColors.GREEN.value,
            )
        }
    }
}

// Row with the "add element" menu and the message about the first violated barcode restriction.
@Composable
fun barcodeInfoRow(
    barcodeStructure: MutableState<String>,
    elementsList: MutableList<BarcodeElementData>,
    barcodeType: MutableState<SupportedBarcodeType>,
    barcodeRestrictions: MutableState<BarcodeRestrictions>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(35.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The menu's open flag is local to this row, so each composition of the row starts with
        // the menu closed.
        val expanded = remember { mutableStateOf(false) }

        animationMenuButton(
            text = resString.addNewItemInStructure,
            icon = AppButtonsIcon.ADD.icon,
            enabled = true,
            alwaysVisible = true
        ) { expanded.value = true }

        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max)
        ) {
            // Elements are listed in alphabetical order of their titles rather than in enum order.
            BarcodeElements.values().sortedBy { it.title }.forEach {
                largeCustomDropdownMenuItem(
                    text = it.title,
                    onClick = AddBarcodeElementAction(elementsList, it, barcodeStructure, barcodeType, barcodeRestrictions),
                    expanded = expanded
                )
            }
        }

        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the first failed restriction is reported
            val text = if (barcodeRestrictions.value.length.value == false) {
                // The checks run in a fixed order: length, even length, digits only, checksum,
                // then the date element. A restriction counts as failed only when its value equals
                // false. For example, a current length of 10.0 for a type whose len is 13 shows
                // the length message followed by ": 10/13".
                resString.mandatoryBarcodeLengthError + ": ${barcodeRestrictions.value.currentLen.value.toInt()}/${barcodeType.value.len}"
            } else if (barcodeRestrictions.value.lengthMultipleOfTwo.value == false) {
                resString.lengthMultipleOfTwoError
            } else if (barcodeRestrictions.value.onlyDigit.value == false) {
                resString.onlyDigitsError
            } else if (barcodeRestrictions.value.checkSum.value == false) {
                resString.checkSumError
            } else if (barcodeRestrictions.value.ean13Plus5Last.value == false) {
                // The message ends with the DDDYY format name and an exclamation mark. When no
                // check fails, the text is empty and the red label shows nothing.
                resString.dateFormatError + " " + BarcodeDateFormat.DDDYY.name + '!'
            } else ""

            Text(
                text = text,
                modifier = Modifier.padding(start = 5.dp),
                color = AppColors.RED.value,
                maxLines = 1,
                style = TextStyle(fontSize = 12.sp)
            )
        }
    }
}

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
        // Saving is offered only when oldType is false. Choose and cancel appear in both cases.
        if(!oldType.value) {
            // The file's current entries are loaded into fileData, and the new entry is compared
            // against them by exact string match. A type named T with structure S is written as
            // "T:S" and is appended only if that exact line is absent. A newline is added before
            // it only when entries already exist, so the first entry has no leading blank line.
            confirmButton(
                text = resString.buttonForSave,
                enabled = !notValidate,
                onClick = {
                    val fileData = mutableListOf<String>()
                    getBarcodeListFromFile(fileData)
                    val structureFull = "${barcodeType.value.name}:${barcodeStructure.value}"
                    if(structureFull !in fileData)
                        File(appDataLocation + "Barcode_Structures.csv")
                            .appendText((if(fileData.isNotEmpty()) "\n" else "") + structureFull)
                })
        }
        // The structure is written before the type, and old-type structures are converted by
        // convertOldTypeBarcodeToNew first. The dialog closes only after both are set.
        // selectedIndex must be a valid index into structuresList.
        confirmButton(
            text = resString.buttonChoose,
            enabled = !notValidate,
            onClick = {
                structuresList[selectedIndex].structure.value = if (oldType.value) convertOldTypeBarcodeToNew(barcodeStructure.value) else barcodeStructure.value
                structuresList[selectedIndex].type.value = barcodeType.value
                dialogState.value = false
            })
        // Cancel is always enabled and only clears the flag, so nothing is written to the list or
        // the file.
        confirmButton(
            text = resString.buttonForCancel,
            onClick = {
                dialogState.value = false
            }
        )
    }
}
