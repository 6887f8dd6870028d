package ru.obmenia.section.barcode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.BarcodeDateFormat
import ru.obmenia.main.enums.BarcodeElements
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.main.resString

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
        val expanded = remember { mutableStateOf(false) }

        animationMenuButton(
            title = resString.addNewItemInStructure,
            icon = AppButtonsIcon.ADD.icon,
            isEnabled = true,
            visible = true
        ) { expanded.value = true }

        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max)
        ) {
            // Items are sorted by their displayed title, not by enum declaration order.
            BarcodeElements.values().sortedBy { it.title }.forEach {
                largeCustomDropdownMenuItem(
                    text = it.title,
                    onClick = {
                        elementsList.barcodeInfoRowItemClick(it, barcodeStructure, barcodeType, barcodeRestrictions)
                    },
                    expanded = expanded
                )
            }
        }

        // weight(1f) gives this column all the width left after the button. fillMaxHeight
        // stretches the gray bar over the 35dp row.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the first failed restriction is reported
            val text = if (barcodeRestrictions.value.length.value == false) {
                // Shows the current length against the length the selected barcode type requires,
                // e.g. "12/13". currentLen is cut to a whole number for display.
                resString.mandatoryBarcodeLengthError + ": ${barcodeRestrictions.value.currentLen.value.toInt()}/${barcodeType.value.len}"
            } else if (barcodeRestrictions.value.lengthMultipleOfTwo.value == false) {
                resString.lengthMultipleOfTwoError
            } else if (barcodeRestrictions.value.onlyDigit.value == false) {
                resString.onlyDigitsError
            } else if (barcodeRestrictions.value.checkSum.value == false) {
                resString.checkSumError
            } else if (barcodeRestrictions.value.ean13Plus5Last.value == false) {
                // A failed ean13Plus5Last check is reported as a date format error naming DDDYY.
                resString.dateFormatError + " " + BarcodeDateFormat.DDDYY.name + '!'
            } else ""

            // maxLines = 1 keeps a long message inside the fixed row height. When every check
            // passes, the text is empty and only the gray bar shows.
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
