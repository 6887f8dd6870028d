/*
 * Builds the Compose UI of the barcode section from state in a MutableState<BarcodeSectionInfo>: a
 * prefix type code, a list of barcode structures and three prefix strings. Each of these is its
 * own MutableState or list held inside the section, so the screen writes to it in place and
 * Compose recomposes the parts that read it. prefixTypeRow sets and transfers the prefix type,
 * structureBlock reads, edits and sends the structure table, and prefixRow edits the three
 * prefixes through prefixTextField. Reading from and writing to the device goes through the
 * driverWrapper functions and the action classes. Each of them gets the shared scope and
 * connectData, and the enabled state of every button comes from that connection data.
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
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.getSendColumn
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.resString
import ru.obmenia.main.driverWrapper.getPrefixBarcodeType
import ru.obmenia.main.driverWrapper.setPrefixBarcodeType
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.PrefixType
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.defaultTooltipArea
import ru.obmenia.main.driverWrapper.getJsonBarcodeStructures
import ru.obmenia.main.driverWrapper.setJsonBarcodeStructures
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.section.products.tabs.tableBlock
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import ru.obmenia.elements.menuButton
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TextField

// Row with a selector for the barcode prefix type and the send column
// that reads and writes it.
@Composable
fun prefixTypeRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>
) {
    // The row is fixed at 56 dp. The selector column takes all the width left after the fixed 80
    // dp send column, so the two always line up side by side.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)
        {
            val prefixTypeExpanded = remember { mutableStateOf(false) }
            val paramText = resString.paramPrefixBCType
            // findByCode gives null when the stored code matches no PrefixType entry. The button
            // then shows an empty text instead of failing, for example while prefixType still
            // holds a code that is not in the enum.
            val currentType = PrefixType.findByCode(barcodeSection.value.prefixType.value)
            val buttonText = currentType?.title ?: ""

            customButtonForList(
                text = buttonText,
                label = paramText,
                {},
                onClick = { prefixTypeExpanded.value = true },
            )
            DropdownMenu(
                expanded = prefixTypeExpanded.value,
                onDismissRequest = { prefixTypeExpanded.value = false },
                modifier = Modifier.width(IntrinsicSize.Max),
            ) {
                // Entries appear in enum declaration order. Picking one writes only its code into
                // the shared prefixType state, and the title lookup above maps that code back to a
                // title on the next recomposition.
                PrefixType.values().forEach { item ->
                    largeCustomDropdownMenuItem(
                        text = item.title,
                        onClick = { barcodeSection.value.prefixType.value = item.code },
                        expanded = prefixTypeExpanded
                    )
                }
            }
        }
        Column(
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)
        {
            // The enabled flag is a fresh state built from notBroadcastModeCheck on each
            // composition. Get and send both pass the same prefixType state object, not a copy of
            // its value, together with scope and connectData.
            getSendColumn(
                scope, connectData, mutableStateOf(connectData.value.notBroadcastModeCheck()),
                get = { getPrefixBarcodeType(barcodeSection.value.prefixType, scope, connectData) },
                send = { setPrefixBarcodeType(barcodeSection.value.prefixType, scope, connectData) }
            )
        }
    }
}

// Structure block of the barcode screen: action buttons on top, then the table of barcode structures
// with edit and delete controls for each row.
@Composable
fun structureBlock(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>,
) {
    Row(Modifier.fillMaxWidth().height(35.dp)) {
        // The get button is gated by notBroadcastModeCheck, while the send button next to it is
        // gated by isConnected plus a non-empty first structure; the two buttons use separate
        // checks.
        animationMenuButton(
            resString.buttonForGetData,
            AppButtonsIcon.FILE_DOWNLOAD.icon,
            connectData.value.notBroadcastModeCheck(),
            true,
        ) {
            // Reading is launched on the IO dispatcher in the given scope. The wrapper receives
            // the same defaultBarcodeStructures list that the table below draws from.
            scope.launch(Dispatchers.IO) {
                getJsonBarcodeStructures(barcodeSection.value.defaultBarcodeStructures, scope, connectData)
            }
        }
        // Sending is possible only while connected and the first structure is filled in
        animationMenuButton(
            resString.buttonForSendData,
            AppButtonsIcon.UPLOAD.icon,
            connectData.value.isConnected.value &&
                barcodeSection.value.defaultBarcodeStructures.firstOrNull()?.structure?.value.orEmpty() != "",
            true,
        ) {
            // Unlike reading, sending is called straight from the click handler with the scope
            // passed along, so no coroutine is started here.
            setJsonBarcodeStructures(barcodeSection.value.defaultBarcodeStructures, scope, connectData)
        }
        // The add button and its menu share this Column so the menu opens anchored to that button.
        Column {
            val expanded = remember { mutableStateOf(false) }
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
    // This row holds the header, the scrolling table and the editor window, all on the light gray
    // background.
    Row(Modifier.background(AppColors.LIGHT_GRAY.value)) {
        Column {
            // These three states are shared by every table row: one editor window flag, one
            // selected row index and one list of structure strings that all rows' dropdowns list.
            val barcodeEditorWindowState = remember { mutableStateOf(false) }
            val selectedBarcodeIndex = remember { mutableStateOf(0) }
            val barcodeList = remember { mutableStateListOf<String>() }

            // The header boxes use the same widths as the data rows (30 dp, 100 dp, then the
            // rest), so the columns line up. The data rows add two extra cells for the edit and
            // delete controls.
            Row(Modifier.fillMaxWidth().height(30.dp).padding(5.dp)) {
                Box(
                    Modifier.width(30.dp).fillMaxHeight().padding(end = 5.dp)
                        .background(AppColors.DARK_LILAC.value),
                    contentAlignment = Alignment.Center,
                ) {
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

            // The loop reads the list on each composition, so adding, removing or reloading
            // structures redraws the table.
            tableBlock(Modifier.weight(1f).padding(bottom = 10.dp)) {
                barcodeSection.value.defaultBarcodeStructures.forEachIndexed { index, item ->
                    val barcodeStructureExpanded = remember { mutableStateOf(false) }
                    Row(Modifier.fillMaxWidth().height(25.dp).padding(start = 5.dp, bottom = 5.dp)) {
                        Box(
                            Modifier.width(30.dp).fillMaxHeight().padding(end = 5.dp)
                                .background(AppColors.WHITE.value),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The number shown is the structure's own number value, not its index.
                            // After deletions the numbers can have gaps, such as 1, 2, 5.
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
                            // The type title comes from the row's type state, which a pick in the
                            // dropdown below updates.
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
                                .clickable(role = Role.Button, onClick = BarcodeListFileAction(barcodeList, barcodeStructureExpanded)),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            // The structure text is cut to one line, so the tooltip carries the
                            // full value.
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
                                // Picking an entry ("TYPE:structure") writes its structure and type
                                // into this row. The send button's enabled state reads that state
                                // for the first row.
                                barcodeList.forEach { structure ->
                                    largeCustomDropdownMenuItem(
                                        structure,
                                        onClick = SelectBarcodeStructureAction(structure, item),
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
                                    // Clicks are off while the editor is open, so the selected
                                    // index cannot change under an open window. The stored index
                                    // is the row's position at the time this row was composed.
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
                                    // keeps its first entry (it is empty only after reading a scale
                                    // with no structures; the send button then stays off).
                                    barcodeSection.value.defaultBarcodeStructures.removeAt(index)
                                }
                        ) {
                            // The icon tint follows the same index > 0 test as the click, so the
                            // first row's delete control looks and acts disabled.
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
            // The editor gets the whole list plus the chosen index. The index starts at 0, so
            // before any edit click it points at the first row.
            barcodeEditorWindow(
                barcodeEditorWindowState,
                barcodeSection.value.defaultBarcodeStructures,
                selectedBarcodeIndex.value,
            )
        }
    }
}

// Prefix row of the barcode section: three prefix fields and the dropdown menu of prefix actions.
@Composable
fun prefixRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>
) {
    // A prefix is flagged only when it is empty. Edits made through the fields below leave either
    // an empty string or digits in the range 0..99, so emptiness is the one error these fields can
    // produce.
    val isErrorPrefixBCWeightGoods =
        barcodeSection.value.prefixBCWeightGoods.value == ""
    val isErrorPrefixBCPieceGoods =
        barcodeSection.value.prefixBCPieceGoods.value == ""
    val isErrorPrefixBCTotalLabel =
        barcodeSection.value.prefixBCTotalLabel.value == ""

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the last field passes true, so it alone drops its 5 dp end padding next to the 80
        // dp menu column.
        prefixTextField(
            resString.weightProductPrefix,
            barcodeSection.value.prefixBCWeightGoods,
            isErrorPrefixBCWeightGoods,
            false
        )

        prefixTextField(
            resString.pieceProductPrefix,
            barcodeSection.value.prefixBCPieceGoods,
            isErrorPrefixBCPieceGoods,
            false
        )

        prefixTextField(
            resString.totalLabelPrefix,
            barcodeSection.value.prefixBCTotalLabel,
            isErrorPrefixBCTotalLabel,
            true
        )

        Column(
            modifier = Modifier
                .width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val expanded = remember { mutableStateOf(false) }
            menuButton(expanded)
            // The dismiss lambda is remembered with the state object as its key, so DropdownMenu
            // gets the same lambda instance across recompositions.
            val onDismiss = remember(expanded) { { expanded.value = false } }

            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = onDismiss,
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                // Reading is gated by notBroadcastModeCheck. Each send item needs a live
                // connection and its own non-empty field, so an empty prefix cannot be sent from
                // this menu. Each item gets a newly built action object holding the section, scope
                // and connectData.
                largeCustomDropdownMenuItem(
                    text = resString.getPrefixesValue,
                    enabled = connectData.value.notBroadcastModeCheck(),
                    onClick = PrefixParamsAction(barcodeSection, scope, connectData),
                    expanded = expanded
                )
                largeCustomDropdownMenuItem(
                    text = resString.sendWeightPrefix,
                    enabled = connectData.value.isConnected.value && !isErrorPrefixBCWeightGoods,
                    onClick = WeightPrefixAction(barcodeSection, scope, connectData),
                    expanded = expanded
                )
                largeCustomDropdownMenuItem(
                    text = resString.sendPiecePrefix,
                    enabled = connectData.value.isConnected.value && !isErrorPrefixBCPieceGoods,
                    onClick = PiecePrefixAction(barcodeSection, scope, connectData),
                    expanded = expanded
                )
                largeCustomDropdownMenuItem(
                    text = resString.sendTotalPrefix,
                    enabled = connectData.value.isConnected.value && !isErrorPrefixBCTotalLabel,
                    onClick = TotalPrefixAction(barcodeSection, scope, connectData),
                    expanded = expanded
                )
            }
        }
    }
}

/**
 * Створює текстове поле для префіксу штрихкоду. Значення обмежується діапазоном 0..99.
 * Якщо буде передано [lastElement] == true, поле не має відступу праворуч. Оновлює стан [textState]
 */
@Composable
private fun RowScope.prefixTextField(text: String, textState: MutableState<String>, isError: Boolean, lastElement: Boolean = false) {
    // The whole new text is checked on each change. "123" parses, is written, then becomes "99";
    // "-5" is written, then becomes "0". "abc", "-" or a number past Int range parse to null, so
    // the state keeps its old value and the edit is dropped. Clearing the field is the only
    // non-numeric change accepted.
    TextField(
        value = textState.value,
        onValueChange = {
            if (it.toIntOrNull() != null) {
                // The raw text is written first, so digit strings such as "07" stay exactly as
                // typed. The range checks below may then overwrite it within the same callback.
                textState.value = it
                // Both range checks parse it again, not the state just written, so at most one of
                // them can fire for a given input.
                if (it.toInt() < 0) {
                    textState.value = "0"
                }
                // Values from 0 to 99 pass both checks untouched; for example, 150 is replaced by
                // "99" while 42 stays "42".
                if (it.toInt() > 99) {
                    textState.value = "99"
                }
            }
            if (it == "") textState.value = it
        },
        modifier = Modifier
            .weight(1f)
            .padding(end = if (lastElement) 0.dp else 5.dp),
        label = {
            Text(
                text = text,
                color = if (!isError) AppColors.DARK_LILAC.value else AppColors.RED.value,
                fontSize = 11.sp,
                softWrap = false,
                maxLines = 1
            )
        },
        isError = isError,
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(0.dp),
    )
}
