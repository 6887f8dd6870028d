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
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.ShtrihBarcodeType
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.main.resString

// The barcode type selector row with its dropdown menu and the items listed in it.
@Composable
fun barcodeTypeRow(
    barcodeStructure: MutableState<String>,
    elementsList: List<BarcodeElementData>,
    barcodeType: MutableState<SupportedBarcodeType>,
    barcodeRestrictions: MutableState<BarcodeRestrictions>,
    oldType: MutableState<Boolean>,
    dialogHeight: MutableState<Dp>
) {
    // The menu starts closed on first composition and is kept across recompositions. Only the
    // button below sets it to true.
    val expanded = remember { mutableStateOf(false) }
    // The row has a fixed height of 56 dp, and the gray column fills all of it.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            customButtonForList(barcodeType.value.title, resString.barcodeType, {}, onClick = { expanded.value = true })
            // IntrinsicSize.Max makes the menu as wide as its widest entry, so the long type
            // titles and the two headers are not cut off.
            DropdownMenu(
                expanded = expanded.value, onDismissRequest = { expanded.value = false },
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                Text(
                    resString.newBarcodeStructureType,
                    modifier = Modifier.padding(5.dp, 10.dp, 5.dp, 5.dp),
                    style = TextStyle(fontWeight = FontWeight.Bold)
                )
                Divider()
                // Each new type sets oldType to false and stores the type before the structure is
                // generated from elementsList with the current restrictions. The dialog height is
                // recomputed last, after the structure has changed.
                SupportedBarcodeType.values().forEach { type ->
                    largeCustomDropdownMenuItem(
                        text = type.title,
                        onClick = {
                            oldType.value = false
                            barcodeType.value = type
                            elementsList.generateBarcodeStructure(barcodeStructure, barcodeType.value, barcodeRestrictions)
                            dialogHeight.value = getDialogHeight()
                        },
                        expanded = expanded
                    )
                }
                Text(
                    resString.oldBarcodeStructureType,
                    modifier = Modifier.padding(5.dp, 10.dp, 5.dp, 5.dp),
                    style = TextStyle(fontWeight = FontWeight.Bold)
                )
                Divider()
                // Only old types with code 6 to 9 or 15 are offered. Picking one copies its fixed
                // structure string as is instead of generating it from the elements, and sets
                // oldType to true.
                ShtrihBarcodeType.values().filter { (it.code in 6..9) || it.code == 15 }.forEach { type ->
                    largeCustomDropdownMenuItem(
                        text = type.title,
                        onClick = {
                            oldType.value = true
                            barcodeType.value = type.type
                            barcodeStructure.value = type.structure
                            dialogHeight.value = getDialogHeight()
                        },
                        expanded = expanded
                    )
                }
            }
        }
    }
}
