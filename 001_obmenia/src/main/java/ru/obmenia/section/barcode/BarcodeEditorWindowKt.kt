/*
 * Compose UI for a barcode editor: a row that picks the barcode type and a table that edits the
 * list of barcode elements. Both composables share the same state holders: the element list, the
 * current type, the restrictions and the preview string `barcodeStructure`. Table edits change
 * `elementsList`, or an element's value, first. They then call
 * `generatePreviewBarcodeStructureString` so that the preview string reflects the new contents.
 * Type selection and per-element menu choices are handed to action objects built for each menu
 * item. Those objects receive the same shared states, and the type row also passes `oldType` and
 * `dialogHeight`.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.buttonInTables
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.BarcodeDateFormat
import ru.obmenia.main.enums.BarcodeElementsType
import ru.obmenia.section.tasks.swap

// The barcode type selector row with its dropdown menu and the items listed in it.
@Composable
fun barcodeTypeRow(
    barcodeStructure: MutableState<String>,
    elementsList: MutableList<BarcodeElementData>,
    barcodeType: MutableState<SupportedBarcodeType>,
    barcodeRestrictions: MutableState<BarcodeRestrictions>,
    oldType: MutableState<Boolean>,
    dialogHeight: MutableState<Dp>
) {
    // Open/closed flag for the type menu; `remember` keeps it across recompositions, so without it
    // the menu would snap shut whenever the row recomposed.
    val expanded = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f lets this column take the whole width of the 56dp row, so the type button
        // stretches edge to edge.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The button label is the title of the currently selected type, so it changes as soon
            // as `barcodeType` is updated; a click only opens the menu.
            customButtonForList(barcodeType.value.title, resString.barcodeType, {}, onClick = { expanded.value = true })
            // `IntrinsicSize.Max` sizes the menu to its widest entry instead of the anchor's
            // width, so long type titles are not cut off.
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
                // One entry per `SupportedBarcodeType`, each with its own
                // `SelectBarcodeTypeAction` carrying that type plus the list, restrictions and
                // dialog height it may update.
                SupportedBarcodeType.values().forEach { type ->
                    largeCustomDropdownMenuItem(
                        text = type.title,
                        onClick = SelectBarcodeTypeAction(oldType, barcodeType, type, elementsList, barcodeStructure, barcodeRestrictions, dialogHeight),
                        expanded = expanded
                    )
                }
                Text(
                    resString.oldBarcodeStructureType,
                    modifier = Modifier.padding(5.dp, 10.dp, 5.dp, 5.dp),
                    style = TextStyle(fontWeight = FontWeight.Bold)
                )
                Divider()
                // Only `ShtrihBarcodeType` entries whose code is 6, 7, 8, 9 or 15 are listed; code
                // 10, for example, fails both tests and is left out. Their action receives neither
                // `elementsList` nor `barcodeRestrictions`.
                ShtrihBarcodeType.values().filter { (it.code in 6..9) || it.code == 15 }.forEach { type ->
                    largeCustomDropdownMenuItem(
                        text = type.title,
                        onClick = SelectEan13Action(oldType, barcodeType, barcodeStructure, type, dialogHeight),
                        expanded = expanded
                    )
                }
            }
        }
    }
}

// Table block of barcode elements. Each row shows a title, a type label,
// an editable value and the controls that move or remove the element.
@Composable
fun barcodeElementsTableBlock(
    barcodeStructure: MutableState<String>,
    elementsList: MutableList<BarcodeElementData>,
    barcodeType: MutableState<SupportedBarcodeType>,
    barcodeRestrictions: MutableState<BarcodeRestrictions>
) {
    // `index` is captured by the move buttons below, so each row's up/down lambdas swap relative
    // to the position the row had when it was composed.
    elementsList.forEachIndexed { index, elementData ->
        Row(
            Modifier
                .padding(bottom = 5.dp)
                .fillMaxWidth()
                .height(20.dp)
        ) {
            // The title cell and the value box each take weight 0.5, and the 60dp type label sits
            // between them, so the remaining width is split evenly between title and value.
            Row(
                Modifier
                    .weight(0.5f, true)
                    .fillMaxHeight()
                    .background(AppColors.GRAY.value),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    elementData.element.title,
                    fontSize = 11.sp,
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                )
            }

            Row(
                Modifier
                    .padding(start = 5.dp)
                    .width(60.dp)
                    .fillMaxHeight()
                    .background(AppColors.GRAY.value),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    elementData.element.type.title + ":",
                    fontSize = 11.sp,
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                )
            }

            Box(
                Modifier.weight(0.5f, true).padding(start = 5.dp)
                    .background(AppColors.LIGHT_GRAY.value), contentAlignment = Alignment.CenterStart
            ) {
                // Chooses the value editor by element type; types not matched here fall to `else`
                // and leave the value box empty.
                when (elementData.element.type) {
                    BarcodeElementsType.LENGTH -> {
                        // Edits the element's value state, passing 1 and 30 as the two numeric
                        // arguments; the trailing lambda rebuilds the preview from the whole list,
                        // not just this element.
                        tableBasicNumberField(
                            elementData.value,
                            1,
                            30,
                            textAlign = TextAlign.Start,
                            fontSize = 11.sp,
                        ) {
                            generatePreviewBarcodeStructureString(
                                barcodeStructure,
                                elementsList,
                                barcodeType.value,
                                barcodeRestrictions
                            )
                        }
                    }

                    BarcodeElementsType.TEXT -> {
                        // Free-text value; as with LENGTH, the trailing lambda regenerates the
                        // preview so the structure string follows the typed text.
                        tableBasicTextField(
                            elementData.value,
                            fontSize = 11.sp
                        ) {
                            generatePreviewBarcodeStructureString(
                                barcodeStructure,
                                elementsList,
                                barcodeType.value,
                                barcodeRestrictions
                            )
                        }
                    }

                    BarcodeElementsType.DATE -> {
                        // Each DATE row owns its own menu flag, because the flag is remembered at
                        // this point in that row's composition, so opening one row's menu leaves
                        // the others closed.
                        val expanded = remember { mutableStateOf(false) }
                        // The button shows the stored format string itself, so the label tracks
                        // whatever `DateFormatSelectAction` writes into `elementData.value`.
                        animationMenuButton(
                            elementData.value.value, icon = AppButtonsIcon.ARROW_DROP_DOWN.icon, enabled = true, alwaysVisible = true, fillWidth = true,
                            click = { expanded.value = true }
                        )
                        DropdownMenu(
                            expanded = expanded.value,
                            onDismissRequest = { expanded.value = false },
                            modifier = Modifier.width(IntrinsicSize.Max)
                        ) {
                            // Lists every `BarcodeDateFormat` by its enum `name`, not by a display
                            // title, so the menu text is the constant's identifier.
                            BarcodeDateFormat.values().forEach {
                                largeCustomDropdownMenuItem(
                                    text = it.name,
                                    onClick = DateFormatSelectAction(
                                            elementData,
                                            it,
                                            barcodeStructure,
                                            elementsList,
                                            barcodeType,
                                            barcodeRestrictions
                                        ),
                                    expanded = expanded
                                )
                            }
                        }
                    }

                    BarcodeElementsType.TYPE -> {
                        // This menu state is separate from the DATE branch's, since the two
                        // `remember` calls sit in different branches of the `when`.
                        val expanded = remember { mutableStateOf(false) }
                        animationMenuButton(
                            elementData.value.value, icon = AppButtonsIcon.ARROW_DROP_DOWN.icon, enabled = true, alwaysVisible = true, fillWidth = true,
                            click = { expanded.value = true }
                        )
                        DropdownMenu(
                            expanded = expanded.value,
                            onDismissRequest = { expanded.value = false },
                            modifier = Modifier.width(IntrinsicSize.Max)
                        ) {
                            // Only types with `withCheckSum` set are offered, and `EAN_13_PLUS_5`
                            // is excluded even if it has that flag.
                            SupportedBarcodeType.values()
                                .filter { it.withCheckSum && it != SupportedBarcodeType.EAN_13_PLUS_5 }
                                .forEach {
                                    largeCustomDropdownMenuItem(
                                        text = it.name,
                                        onClick = BarcodeTypeSelectAction(
                                                elementData,
                                                it,
                                                barcodeStructure,
                                                elementsList,
                                                barcodeType,
                                                barcodeRestrictions
                                            ),
                                        expanded = expanded
                                    )
                                }
                        }
                    }

                    else -> {}
                }
            }

            // Move-up button. The list is mutated first and the preview is rebuilt afterwards, so
            // the structure string reflects the new order.
            buttonInTables(
                AppButtonsIcon.ARROW_DROP_UP.icon,
                AppColors.LIGHT_GRAY.value,
                AppColors.DARK_LILAC.value
            ) {
                // The `index > 0` guard stops the first row from swapping with position -1.
                // Pressing up on row 0 changes nothing but still regenerates the preview.
                if (index > 0) elementsList.swap(index, index - 1)
                generatePreviewBarcodeStructureString(
                    barcodeStructure,
                    elementsList,
                    barcodeType.value,
                    barcodeRestrictions
                )
            }

            buttonInTables(
                AppButtonsIcon.ARROW_DROP_DOWN.icon,
                AppColors.LIGHT_GRAY.value,
                AppColors.DARK_LILAC.value
            ) {
                // For a 3-element list, row 2 fails `2 < 2`, so the last row stays in place
                // instead of swapping with an out-of-range index 3.
                if (index < elementsList.size - 1) elementsList.swap(index, index + 1)
                generatePreviewBarcodeStructureString(
                    barcodeStructure,
                    elementsList,
                    barcodeType.value,
                    barcodeRestrictions
                )
            }

            buttonInTables(
                AppButtonsIcon.DELETE.icon,
                AppColors.DARK_LILAC.value,
                AppColors.WHITE.value
            ) {
                // `MutableList.remove` drops the first element equal to `elementData`, not
                // necessarily the one at `index`. If two elements compare equal, the earlier one
                // is removed.
                elementsList.remove(elementData)
                // The preview is regenerated after removal, so the string no longer includes the
                // deleted element; with an empty list it is built from no elements.
                generatePreviewBarcodeStructureString(
                    barcodeStructure,
                    elementsList,
                    barcodeType.value,
                    barcodeRestrictions
                )
            }
        }
    }
}
