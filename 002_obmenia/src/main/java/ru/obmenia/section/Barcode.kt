/*
 * Builds the barcode settings tab for a scale connection as a scrollable column of three rows. The
 * rows edit the prefix type, the barcode structure and three numeric prefixes, all held in the
 * nested MutableState fields of BarcodeSectionInfo. Local edits stay in that shared state until a
 * device read overwrites them. Device reads call a getter, report through changeRequestResult and
 * copy iValue back only when isError is 0; writes send the current state value and report the
 * returned code. The connectData state decides which read and write actions are enabled.
 */
package ru.obmenia.section

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import driver.CommandType
import driver.MertechPrintScalesDriver

import kotlinx.coroutines.CoroutineScope

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.getSendColumn
import ru.obmenia.elements.menuButton
import ru.obmenia.main.AppColors
import ru.obmenia.main.PrefixType
import ru.obmenia.main.ShtrihBarcodeType
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.getBarcodeStructure
import ru.obmenia.main.getPrefixBarcodeType
import ru.obmenia.main.notBroadcastModeCheck
import ru.obmenia.main.setBarcodeStructure
import ru.obmenia.main.setPrefixBarcodeType

/**
 * Puts the setting rows in a column that takes all width left beside a 5 dp VerticalScrollbar. One
 * ScrollState drives both the column's scrolling and the scrollbar, so the two stay in step.
 */
@Composable
fun barcodeTabs(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // rememberScrollState keeps the scroll position across recompositions instead of resetting
        // it to the top.
        val scrollState = rememberScrollState()
        Column(
            Modifier
                .verticalScroll(scrollState)
                .weight(1f, true)
                .padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The call order only sets the display order; the rows share the state objects but do
            // not depend on each other's results.
            prefixTypeRow(scope, connectData, barcodeSection, driver)
            structureRow(scope, connectData, barcodeSection, driver)
            prefixRow(scope, connectData, barcodeSection, driver)
        }

        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(scrollState),
            modifier = Modifier.width(5.dp)
        )
    }
}

/**
 * The left part is a gray button that opens a dropdown of every PrefixType value. The fixed 80 dp
 * column on the right holds the get/send controls for the same setting.
 */
@Composable
fun prefixTypeRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    val prefixTypes = PrefixType.values()
    Row(
        Modifier
            .fillMaxWidth()
            .padding(0.dp, 0.dp, 0.dp, 10.dp)
            .height(56.dp)
    ) {
        Column(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors.LIGHT_GRAY.value)
        ) {
            // The open flag belongs to this row and is remembered so it survives recomposition.
            // The button sets it to true and dismissing the menu sets it to false.
            val prefixTypeExpanded = remember { mutableStateOf(false) }
            // When the stored code matches no PrefixType, findByCode yields null and the button
            // shows this fallback text instead of failing.
            val title = PrefixType.findByCode(barcodeSection.value.prefixType.value)?.title ?: "Not found in list."
            customButtonForList(
                title,
                "Тип префикса штрих-кода",
                {},
                onClick = { prefixTypeExpanded.value = true }
            )
            DropdownMenu(
                expanded = prefixTypeExpanded.value,
                onDismissRequest = { prefixTypeExpanded.value = false }) {
                // The index is ignored; each item gets its own click action built from that item.
                prefixTypes.forEachIndexed { _, item ->
                    DropdownMenuItem(
                        onClick = SelectPrefixTypeAction(
                                prefixTypeExpanded,
                                barcodeSection,
                                item
                            )
                    ) {
                        Text(item.title)
                    }
                }
            }
        }
        Column(
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The enabled flag comes from notBroadcastModeCheck at each recomposition and is
            // wrapped in a new state object each time.
            getSendColumn(
                scope,
                connectData,
                mutableStateOf(notBroadcastModeCheck(connectData)),
                get = {
                    val res = getPrefixBarcodeType(driver)
                    changeRequestResult(
                        scope,
                        driver,
                        connectData,
                        CommandType.GET_PREFIX_BARCODE_TYPE.str,
                        res.isError
                    )
                    if (res.isError == 0) {
                        // Only a successful read replaces the selection; on any nonzero isError
                        // the previous value stays. For example, isError 0 with iValue 2 stores 2,
                        // and the button title is then looked up again through findByCode with 2.
                        barcodeSection.value.prefixType.value = res.iValue
                    }
                },
                send = {
                    val res = setPrefixBarcodeType(driver, barcodeSection.value.prefixType.value)
                    changeRequestResult(
                        scope,
                        driver,
                        connectData,
                        CommandType.SET_PREFIX_BARCODE_TYPE.str,
                        res
                    )
                }
            )
        }
    }
}

/**
 * Works like prefixTypeRow, but the title comes from getBarcodeStructureByShtrihBarcodeCode turned
 * into text with toString, and there is no fallback text.
 */
@Composable
fun structureRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    val barcodeStructure = ShtrihBarcodeType.values()
    Row(
        Modifier
            .fillMaxWidth()
            .padding(0.dp, 0.dp, 0.dp, 10.dp)
            .height(56.dp)
    ) {
        Column(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors.LIGHT_GRAY.value)
        ) {
            val barcodeStructureExpanded = remember { mutableStateOf(false) }
            val title =
                ShtrihBarcodeType.getBarcodeStructureByShtrihBarcodeCode(barcodeSection.value.structure.value)
                    .toString()
            customButtonForList(title, "Структура ШК", {}, onClick = {
                barcodeStructureExpanded.value = true
            })
            DropdownMenu(
                expanded = barcodeStructureExpanded.value,
                onDismissRequest = { barcodeStructureExpanded.value = false }) {
                barcodeStructure.forEachIndexed { _, item ->
                    val code = item.code
                    // Only BARCODE_NONE and types whose code is 6, 7 or 8 are offered, so a type
                    // with code 5 is skipped and one with code 7 is listed. A code outside this
                    // set can still arrive through the get action and appear as the title.
                    if (item.equals(ShtrihBarcodeType.BARCODE_NONE) || (code in 6..8)) {
                        // Choosing an item closes the menu and stores the item's code property,
                        // which is what send writes to the device.
                        DropdownMenuItem(onClick = {
                            barcodeStructureExpanded.value = false
                            barcodeSection.value.structure.value = item.code
                        }) {
                            Text(item.title)
                        }
                    }
                }
            }
        }
        Column(
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            getSendColumn(
                scope,
                connectData,
                mutableStateOf(notBroadcastModeCheck(connectData)),
                get = {
                    val res = getBarcodeStructure(driver)
                    changeRequestResult(
                        scope,
                        driver,
                        connectData,
                        CommandType.GET_BARCODE_STRUCTURE.str,
                        res.isError
                    )
                    if (res.isError == 0) {
                        // The same rule as the prefix type read applies: the structure code
                        // changes only when isError is 0.
                        barcodeSection.value.structure.value = res.iValue
                    }
                },
                send = {
                    val res = setBarcodeStructure(driver, barcodeSection.value.structure.value)
                    changeRequestResult(
                        scope,
                        driver,
                        connectData,
                        CommandType.SET_BARCODE_STRUCTURE.str,
                        res
                    )
                }
            )
        }
    }
}

/**
 * Three text fields edit the prefixes as strings. Any empty field counts as an error: its label
 * turns red, the TextField is flagged and its matching write item in the side menu is disabled.
 */
@Composable
fun prefixRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    // These flags are recomputed from the current text on every recomposition, so clearing a field
    // disables its write item at once.
    val prefixBCWeightGoodsError = barcodeSection.value.prefixBCWeightGoods.value == ""
    val prefixBCPieceGoodsError = barcodeSection.value.prefixBCPieceGoods.value == ""
    val prefixBCTotalLabelError = barcodeSection.value.prefixBCTotalLabel.value == ""
    Row(
        Modifier
            .fillMaxWidth()
            .padding(0.dp, 0.dp, 0.dp, 10.dp)
            .height(56.dp)
    ) {
        TextField(
            value = barcodeSection.value.prefixBCWeightGoods.value,
            onValueChange = {
                if (it.toIntOrNull() != null) {
                    // The typed text is stored first and then replaced if it falls outside 0..99;
                    // otherwise the raw text is kept, so "007" stays "007". For example, "150"
                    // parses to 150 and ends as "99", and "-5" ends as "0". Text that does not
                    // parse as an Int, such as "1a", a lone "-" or a number too large for Int, is
                    // dropped and the previous text stays.
                    barcodeSection.value.prefixBCWeightGoods.value = it
                    if (it.toInt() < 0) barcodeSection.value.prefixBCWeightGoods.value = "0"
                    if (it.toInt() > 99) barcodeSection.value.prefixBCWeightGoods.value = "99"
                }

                if (it == "") {
                    // Empty input is accepted so the user can clear the field; this is the state
                    // the error flag detects.
                    barcodeSection.value.prefixBCWeightGoods.value = it
                }
            },
            modifier = Modifier.weight(1f, true).padding(0.dp, 0.dp, 5.dp, 0.dp),
            label = {
                Text(
                    text = "Префикс весового товара:",
                    color = if (!prefixBCWeightGoodsError) AppColors.DARK_LILAC.value else AppColors.RED.value,
                    fontSize = 11.sp,
                    maxLines = 1
                )
            },
            isError = prefixBCWeightGoodsError,
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(0.dp)
        )
        TextField(
            value = barcodeSection.value.prefixBCPieceGoods.value,
            onValueChange = {
                if (it.toIntOrNull() != null) {
                    // This field uses the same parse-and-clamp rule as the weight prefix field.
                    barcodeSection.value.prefixBCPieceGoods.value = it
                    if (it.toInt() < 0) barcodeSection.value.prefixBCPieceGoods.value = "0"
                    if (it.toInt() > 99) barcodeSection.value.prefixBCPieceGoods.value = "99"
                }
                if (it == "") {
                    barcodeSection.value.prefixBCPieceGoods.value = it
                }
            },
            modifier = Modifier.weight(1f, true),
            label = {
                Text(
                    text = "Префикс штучного товара:",
                    color = if (!prefixBCPieceGoodsError) AppColors.DARK_LILAC.value else AppColors.RED.value,
                    fontSize = 11.sp,
                    maxLines = 1
                )
            },
            isError = prefixBCPieceGoodsError,
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(0.dp)
        )
        TextField(
            value = barcodeSection.value.prefixBCTotalLabel.value,
            onValueChange = {
                if (it.toIntOrNull() != null) {
                    // This field uses the same rule again. Its left padding matches the weight
                    // field's right padding, so the three fields sit 5 dp apart.
                    barcodeSection.value.prefixBCTotalLabel.value = it
                    if (it.toInt() < 0) barcodeSection.value.prefixBCTotalLabel.value = "0"
                    if (it.toInt() > 99) barcodeSection.value.prefixBCTotalLabel.value = "99"
                }
                if (it == "") {
                    barcodeSection.value.prefixBCTotalLabel.value = it
                }
            },
            modifier = Modifier.weight(1f, true).padding(5.dp, 0.dp, 0.dp, 0.dp),
            label = {
                Text(
                    text = "Префикс итоговой этикетки:",
                    color = if (!prefixBCTotalLabelError) AppColors.DARK_LILAC.value else AppColors.RED.value,
                    fontSize = 11.sp,
                    maxLines = 1
                )
            },
            isError = prefixBCTotalLabelError,
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(0.dp)
        )
        // Instead of get/send buttons, this column opens a menu with one read action covering all
        // three prefixes and one write action for each prefix.
        Column(
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The four menu items share this remembered open flag, and each action object is given
            // it along with the shared state and driver.
            val expanded = remember { mutableStateOf(false) }
            menuButton(expanded)
            DropdownMenu(
                modifier = Modifier.width(320.dp),
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // Reading is gated only by notBroadcastModeCheck, while each write below also
                // needs its field to be non-empty and isConnected to be true.
                DropdownMenuItem(
                    enabled = notBroadcastModeCheck(connectData),
                    onClick = PrefixesFetchAction(
                            scope,
                            expanded,
                            driver,
                            connectData,
                            barcodeSection
                        ),
                    content = { Text("Получить префиксы") }
                )
                // For example, an empty weight prefix keeps this item disabled even while
                // connected; typing "25" enables it on the next recomposition.
                DropdownMenuItem(
                    enabled = !prefixBCWeightGoodsError && connectData.value.isConnected.value,
                    onClick = SetWeightPrefixAction(
                            scope,
                            expanded,
                            barcodeSection,
                            driver,
                            connectData
                        ),
                    content = { Text("Записать префикс весового товара") }
                )
                // This item is enabled only when the piece-goods prefix is non-empty and the
                // connection flag is set.
                DropdownMenuItem(
                    enabled = !prefixBCPieceGoodsError && connectData.value.isConnected.value,
                    onClick = SetPiecePrefixAction(
                            scope,
                            expanded,
                            barcodeSection,
                            driver,
                            connectData
                        ),
                    content = { Text("Записать префикс штучного товара") }
                )
                // This item is enabled only when the total-label prefix is non-empty and the
                // connection flag is set.
                DropdownMenuItem(
                    enabled = !prefixBCTotalLabelError && connectData.value.isConnected.value,
                    onClick = SetTotalPrefixAction(
                            scope,
                            expanded,
                            barcodeSection,
                            driver,
                            connectData
                        ),
                    content = { Text("Записать префикс итоговой этикетки") }
                )
            }
        }
    }
}
