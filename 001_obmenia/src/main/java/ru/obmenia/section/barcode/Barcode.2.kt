package ru.obmenia.section.barcode

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.defaultTooltipArea
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.driverWrapper.getJsonBarcodeStructures
import ru.obmenia.main.driverWrapper.setJsonBarcodeStructures
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.resString
import ru.obmenia.section.products.tabs.tableBlock

// Structure block of the barcode screen: action buttons on top, then the table of barcode structures
// with edit and delete controls for each row.
@Composable
fun structureBlock(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>,
) {
    Row(Modifier.fillMaxWidth().height(35.dp)) {
        animationMenuButton(
            resString.buttonForGetData,
            AppButtonsIcon.FILE_DOWNLOAD.icon,
            connectData.value.notBroadcastModeCheck(),
            true,
        ) {
            // The driver read runs on the IO dispatcher so the UI thread is not blocked. It is
            // enabled only when notBroadcastModeCheck() passes on the current connection data.
            scope.launch(Dispatchers.IO) {
                getJsonBarcodeStructures(barcodeSection, scope, connectData)
            }
        }
        // Sending is possible only while connected and the first structure is filled in
        animationMenuButton(
            resString.buttonForSendData,
            AppButtonsIcon.UPLOAD.icon,
            connectData.value.IsConnected.value &&
                barcodeSection.value.defaultBarcodeStructures[0].structure.value != "",
            true,
        ) {
            setJsonBarcodeStructures(barcodeSection.value.defaultBarcodeStructures, scope, connectData)
        }
        Column {
            val expanded = remember { mutableStateOf(false) }
            // Barcode numbers run from 1 to 6 and each can be used once, so the add button turns
            // off at six entries. At that point the number menu below would also be empty.
            animationMenuButton(
                resString.addBarcode,
                AppButtonsIcon.ADD.icon,
                barcodeSection.value.defaultBarcodeStructures.size < 6,
                true,
            ) {
                expanded.value = true
            }
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.width(IntrinsicSize.Max),
            ) {
                // Offer only the barcode numbers that are not used yet
                listOf(1, 2, 3, 4, 5, 6).filter { number ->
                    !barcodeSection.value.defaultBarcodeStructures.map { it.number.value }.contains(number)
                }.forEach { item ->
                    largeCustomDropdownMenuItem(
                        item.toString(),
                        onClick = {
                            barcodeSection.value.defaultBarcodeStructures.add(
                                BarcodeClasses(number = mutableStateOf(item))
                            )
                        },
                        expanded = expanded,
                    )
                }
            }
        }
    }
    Row(Modifier.background(AppColors.LIGHT_GRAY.value)) {
        Column {
            // These states live outside the row loop, so all rows share one editor window, one
            // selected index and one list of structures.
            val barcodeEditorWindowState = remember { mutableStateOf(false) }
            val selectedBarcodeIndex = remember { mutableStateOf(0) }
            val barcodeList = remember { mutableStateListOf<String>() }

            // The header cells use the same 30 dp and 100 dp widths as the data rows so the
            // columns line up. The last column takes the rest of the width.
            Row(Modifier.fillMaxWidth().height(30.dp).padding(5.dp)) {
                Box(
                    Modifier.width(30.dp).fillMaxHeight().padding(end = 5.dp)
                        .background(AppColors.DARK_LILAC.value),
                    contentAlignment = Alignment.Center,
                ) {
                    // The numero sign heads the column of barcode numbers.
                    Text("\u2116", color = AppColors.WHITE.value, fontSize = 11.sp, maxLines = 1)
                }
                Box(
                    Modifier.width(100.dp).fillMaxHeight().padding(end = 5.dp)
                        .background(AppColors.DARK_LILAC.value),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Text(
                        resString.barcodeType,
                        Modifier.padding(start = 5.dp),
                        color = AppColors.WHITE.value,
                        fontSize = 11.sp,
                        maxLines = 1,
                    )
                }
                Box(
                    Modifier.weight(1f).fillMaxHeight().background(AppColors.DARK_LILAC.value),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Text(
                        resString.paramJsonBarcodeStructure,
                        Modifier.padding(start = 5.dp),
                        color = AppColors.WHITE.value,
                        fontSize = 11.sp,
                        maxLines = 1,
                    )
                }
            }

            tableBlock(Modifier.weight(1f).padding(bottom = 10.dp)) {
                barcodeSection.value.defaultBarcodeStructures.forEachIndexed { index, item ->
                    val barcodeStructureExpanded = remember { mutableStateOf(false) }
                    Row(Modifier.fillMaxWidth().height(25.dp).padding(start = 5.dp, bottom = 5.dp)) {
                        Box(
                            Modifier.width(30.dp).fillMaxHeight().padding(end = 5.dp)
                                .background(AppColors.WHITE.value),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                item.number.value.toString(),
                                color = AppColors.BLACK.value,
                                fontSize = 11.sp,
                                maxLines = 1,
                            )
                        }
                        Box(
                            Modifier.width(100.dp).fillMaxHeight().padding(end = 5.dp)
                                .background(AppColors.WHITE.value),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            Text(
                                item.type.value.title,
                                Modifier.padding(start = 5.dp),
                                color = AppColors.BLACK.value,
                                fontSize = 11.sp,
                                maxLines = 1,
                            )
                        }
                        Box(
                            Modifier.weight(1f).fillMaxHeight().padding(end = 5.dp)
                                .background(AppColors.WHITE.value)
                                .clickable(role = Role.Button) {
                                    // barcodeList is shared by every row, so it is emptied before
                                    // this row's menu opens. Entries from another row are then not
                                    // offered here.
                                    barcodeList.clear()
                                    barcodeStructureExpanded.value = true
                                },
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            // The text is limited to one line, so the tooltip shows the full
                            // structure string when it does not fit.
                            defaultTooltipArea(item.structure.value) {
                                Text(
                                    item.structure.value,
                                    Modifier.padding(start = 5.dp),
                                    color = AppColors.BLACK.value,
                                    fontSize = 11.sp,
                                    maxLines = 1,
                                )
                            }
                            DropdownMenu(
                                expanded = barcodeStructureExpanded.value,
                                onDismissRequest = { barcodeStructureExpanded.value = false },
                                modifier = Modifier.width(IntrinsicSize.Max),
                            ) {
                                // Picking an entry writes straight into this row's structure
                                // state. The send button's enabled state reads that state for the
                                // first row.
                                barcodeList.forEach { structure ->
                                    largeCustomDropdownMenuItem(
                                        structure,
                                        onClick = { item.structure.value = structure },
                                        expanded = barcodeStructureExpanded,
                                    )
                                }
                            }
                        }
                        // Opens the barcode editor window for this row
                        Column(
                            Modifier.width(25.dp).fillMaxHeight().padding(end = 5.dp)
                                .background(AppColors.DARK_LILAC.value)
                                .clickable(enabled = !barcodeEditorWindowState.value, role = Role.Button) {
                                    barcodeEditorWindowState.value = true
                                    selectedBarcodeIndex.value = index
                                }
                        ) {
                            Icon(
                                AppButtonsIcon.EDIT.icon,
                                null,
                                Modifier.padding(2.dp),
                                AppColors.WHITE.value,
                            )
                        }
                        // The first structure cannot be removed
                        Column(
                            Modifier.width(20.dp).fillMaxHeight()
                                .background(if (index > 0) AppColors.DARK_LILAC.value else AppColors.GRAY.value)
                                .clickable(enabled = index > 0, role = Role.Button) {
                                    // Only rows with index above 0 can be removed, so the list
                                    // always keeps its first entry. The send button reads
                                    // defaultBarcodeStructures[0] and depends on that entry being
                                    // present.
                                    barcodeSection.value.defaultBarcodeStructures.removeAt(index)
                                }
                        ) {
                            Icon(
                                AppButtonsIcon.DELETE.icon,
                                null,
                                Modifier.padding(2.dp),
                                if (index > 0) AppColors.WHITE.value else AppColors.DARK_GRAY.value,
                            )
                        }
                    }
                }
            }
            // The editor receives the whole list plus the selected position rather than a single
            // item. Changes it makes therefore go into the same list that the table shows and that
            // the send button transmits.
            barcodeEditorWindow(
                barcodeEditorWindowState,
                barcodeSection.value.defaultBarcodeStructures,
                selectedBarcodeIndex.value,
            )
        }
    }
}
