/*
 * Builds the product card dialog and the helpers it uses. It finds the selected product in the
 * shared product table, or defaults for a new one, and copies it into an editable `temp` product
 * and five or more barcode slots. It renders grouped dropdown rows that edit only that copy. Save
 * is allowed only when `saveEnabled` passes against the other products' codes, PLUs, button
 * numbers and message ids. `saveClick` then writes the copy back into the table list, replacing
 * the product at its index or appending it. The barcode rows and `barcodeEditorWindow` share the
 * selected slot index and the editor's open state.
 */
package ru.obmenia.section.products.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import java.io.File
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.LabelFormatType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.main.resString
import ru.obmenia.section.barcode.BarcodeClasses
import ru.obmenia.section.barcode.barcodeEditorWindow
import ru.obmenia.section.products.addProductToTasks
import ru.obmenia.section.products.comparisonNumberEnabled
import ru.obmenia.section.products.getLabelName
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.tasks.TasksSectionInfo

@Composable
fun productCardWindow(
    windowState: MutableState<Boolean>,
    productSection: MutableState<ProductSectionInfo>,
    selectedId: MutableState<Int?>,
    tasksSection: MutableState<TasksSectionInfo>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    imagePath: MutableState<String>,
    imageDownloading: MutableState<Boolean>,
    previewMode: Boolean = false,
) {
    // While the window is closed nothing below is composed, so the remembered slots, import flag
    // and `temp` copy leave the composition and are created anew from the table each time the
    // window opens.
    if (!windowState.value) return
    val list = productSection.value.productTable.value.products
    // The edited product is filtered out of this list and the two below, so keeping its own code,
    // PLU or button number does not count as a clash in `saveEnabled`; `distinct` only drops
    // repeats.
    val codeList = list.filter { it.id.value != selectedId.value }.map { it.code.value }.distinct()
    val pluList =
        list.filter { it.id.value != selectedId.value }.map { it.pluNumber.value }.distinct()
    val buttonNumberList =
        list.filter { it.id.value != selectedId.value }.map { it.buttonNumber.value }.distinct()
    val categories = productSection.value.productTable.value.categories
    val messages = productSection.value.productTable.value.messages
    // These are the only message ids a product may refer to; `saveEnabled` also accepts an empty
    // message.
    val messageCodeList = messages.map { it.id.value }
    val productImagesInfo = productSection.value.productTable.value.productImagesInfo
    val data = list.find { it.id.value == selectedId.value }
    // An existing product keeps its code. A new product gets the largest numeric code plus one,
    // and non-numeric codes count as 0. For example, codes "5", "12" and "abc" give 13. Past
    // 9999999 the code is left empty, which blocks saving until one is typed. An empty table
    // starts at "1".
    val loadedCode: String = if (data == null) {
        if (list.isNotEmpty()) {
            val codeNumber = list.maxOf { it.code.value.toIntOrNull() ?: 0 }
            val nextCode = if (codeNumber + 1 <= 9999999) (codeNumber + 1).toString() else ""
            nextCode
        } else {
            "1"
        }
    } else {
        data.code.value
    }
    // The PLU follows the same rule as the code: the selected product's own PLU, or the largest
    // numeric PLU plus one (empty past 9999999), or "1" for an empty table.
    val checkedPluNumber = list.find { it.id.value == selectedId.value }?.pluNumber?.value
            ?: if (list.isNotEmpty()) {
                val checkedNumber = list.maxOf { it.pluNumber.value.toIntOrNull() ?: 0 }
                val editedNumber =
                    checkedNumber + 1
                val pluNumber = if (editedNumber <= 9999999) editedNumber.toString() else ""
                pluNumber
            } else {
                "1"
            }
    // A new product gets id max+1 (1 for an empty list) and the derived code and PLU; every field
    // not named here takes its `ProductData` default.
    val currentItem = list.find { it.id.value == selectedId.value } ?: ProductData(
        id = mutableStateOf(if (list.isNotEmpty()) list.maxOf { it.id.value } + 1 else 1),
        code = mutableStateOf(loadedCode),
        pluNumber = mutableStateOf(checkedPluNumber)
    )
    // Holds the slot the barcode editor should open on; each barcode row writes it and
    // `barcodeEditorWindow` reads it.
    val selectedBarcodeIndex = remember { mutableStateOf(0) }
    val barcodeEditorWindowState = remember { mutableStateOf(false) }
    val barcodeStructureList = remember { mutableStateListOf<String>() }
    // Five slots numbered 1 to 5 always exist, so a new product still shows five barcode rows.
    val tempBarcodes =
        remember {
            mutableStateListOf(
                BarcodeClasses(mutableStateOf(1)),
                BarcodeClasses(mutableStateOf(2)),
                BarcodeClasses(mutableStateOf(3)),
                BarcodeClasses(mutableStateOf(4)),
                BarcodeClasses(mutableStateOf(5))
            )
        }
    // Because of this flag the import runs once per opening rather than on every recomposition,
    // which would otherwise overwrite the user's barcode edits with the stored values.
    val firstImport = remember { mutableStateOf(true) }
    // Copy the product's stored barcodes into the editable list once
    if (firstImport.value) {
        currentItem.barcodeStructures.forEach {
            // A stored structure with number 1 to 5 fills the matching slot. Any other number is
            // appended as an extra slot; a stored number 7 becomes the sixth row, titled №6, since
            // titles come from the index.
            if (tempBarcodes.map { barcodeClasses -> barcodeClasses.number.value }
                    .contains(it.number.value)) {
                tempBarcodes.first { barcodeClasses ->
                    barcodeClasses.number.value == it.number.value
                }.apply {
                    this.structure.value = it.structure.value
                    this.type.value = it.type.value
                }
            } else {
                tempBarcodes.add(
                    BarcodeClasses(
                        mutableStateOf(it.number.value),
                        mutableStateOf(it.structure.value),
                        mutableStateOf(it.type.value)
                    )
                )
            }
        }
        firstImport.value = false
    }
    // `temp` is a field-by-field copy in fresh states, so edits do not reach the table's product
    // until save, and cancelling leaves the table untouched. `barcodeStructures` is not copied; it
    // starts from the default and is filled from the slots in `saveClick`.
    val temp = remember {
        ProductData(
            imagePath = mutableStateOf(currentItem.imagePath.value),
            id = mutableStateOf(currentItem.id.value),
            code = mutableStateOf(currentItem.code.value),
            pluNumber = mutableStateOf(currentItem.pluNumber.value),
            name = mutableStateOf(currentItem.name.value),
            price = mutableStateOf(currentItem.price.value),
            labelTemplate = mutableStateOf(currentItem.labelTemplate.value),
            shelfLife = mutableStateOf(currentItem.shelfLife.value),
            tare = mutableStateOf(currentItem.tare.value),
            pieceWeight = mutableStateOf(currentItem.pieceWeight.value),
            manufactureDate = mutableStateOf(currentItem.manufactureDate.value),
            barcodePrefixType = mutableStateOf(currentItem.barcodePrefixType.value),
            rostestCode = mutableStateOf(currentItem.rostestCode.value),
            shelfLifeDate = mutableStateOf(currentItem.shelfLifeDate.value),
            category = mutableStateOf(currentItem.category.value),
            productType = mutableStateOf(currentItem.productType.value),
            deleted = mutableStateOf(currentItem.deleted.value),
            message = mutableStateOf(currentItem.message.value),
            minWeight = mutableStateOf(currentItem.minWeight.value),
            maxWeight = mutableStateOf(currentItem.maxWeight.value),
            discountPrice = mutableStateOf(currentItem.discountPrice.value),
            labelDiscountTemplate = mutableStateOf(currentItem.labelDiscountTemplate.value),
            wrappingType = mutableStateOf(currentItem.wrappingType.value),
            gtin = mutableStateOf(currentItem.gtin.value),
            buttonNumber = mutableStateOf(currentItem.buttonNumber.value),
            learningModeEnabled = mutableStateOf(currentItem.learningModeEnabled.value),
            shelfLifeType = mutableStateOf(currentItem.shelfLifeType.value),
        )
    }
    // Save uses the other products' lists for uniqueness. Cancel only clears the shared image
    // path. Sending to tasks passes the unsaved copy and its barcode slots to `addProductToTasks`.
    cardWindowTemplate(
        windowState = windowState,
        dialogHeight = 700.dp,
        selectedId = selectedId,
        previewMode = previewMode,
        saveEnabled = {
            saveEnabled(
                temp,
                codeList,
                pluList,
                buttonNumberList,
                messageCodeList
            )
        },
        saveClick = {
            saveClick(imagePath, tempBarcodes, selectedId, list, temp, productImagesInfo)
        },
        cancelClick = {
            imagePath.value = ""
        },
        toTaskClick = {
            addProductToTasks(temp, tempBarcodes, tasksSection)
        }
    ) {
        // The image block is left out in preview mode. It gets both the shared `imagePath` and the
        // stored path of the product as it is in the table.
        if (!previewMode) {
            productImageBlock(
                scope = scope,
                connectData = connectData,
                temp = temp,
                path = imagePath,
                originalPath = currentItem.imagePath,
                downloading = imageDownloading,
                currentDirectory = productSection.value.currentDirectory
            )
        }
        // The name row grows with the name's line count, capped at 4: a six-line name shows 4
        // lines, and an empty name still gives 1, since splitting "" yields one element.
        productDataRow(
            title = resString.productTitle,
            emptyValue = temp.name.value == "",
            dropDownContent = {
                nameContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            },
            minimumLines = Integer.min(temp.name.value.split("\n").size, 4)
        )
        separateRow(resString.productCardIdentification)
        productDataRow(
            title = resString.productCode,
            emptyValue = temp.code.value == "",
            dropDownContent = {
                codeContent(
                    temp = temp,
                    productTable = list,
                    codeList = codeList,
                    dopDownEnabled = !previewMode,
                    selectedId = selectedId
                )
            }
        )
        // The PLU row is marked empty by the same `comparisonNumberEnabled` check that
        // `saveEnabled` requires.
        productDataRow(
            title = resString.productPLU,
            emptyValue = !comparisonNumberEnabled(temp),
            dropDownContent = {
                pluContent(
                    temp = temp,
                    productTable = list,
                    pluList = pluList,
                    dopDownEnabled = !previewMode,
                    selectedId = selectedId
                )
            }
        )
        productDataRow(
            title = resString.paramButtonNumber,
            dropDownContent = {
                buttonNumberContent(
                    temp = temp,
                    productTable = list,
                    buttonNumberList = buttonNumberList,
                    dopDownEnabled = !previewMode,
                    selectedId = selectedId
                )
            }
        )
        productDataRow(
            title = resString.paramGTIN,
            dropDownContent = {
                gtinContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        separateRow(resString.productCardPrices)
        productDataRow(
            title = resString.paramPrice,
            emptyValue = temp.price.value == "",
            dropDownContent = {
                priceContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramDiscountPrice,
            dropDownContent = {
                discountPriceContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        separateRow(resString.productCardDated)
        productDataRow(
            title = resString.productManufacturingDate,
            dropDownContent = {
                manufactureDateContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramShelfLifeDate,
            dropDownContent = {
                shelfLifeDateContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramShelfLifeInDays,
            dropDownContent = {
                shelfLifeDaysContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramShelfLifeType,
            dropDownContent = {
                shelfLifeTypeContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        separateRow(resString.productCardCharacteristics)
        productDataRow(
            title = resString.productType,
            dropDownContent = {
                productTypeContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        // Piece weight can only be edited while the product type is `PIECE_GOOD`.
        productDataRow(
            title = resString.paramPieceWeight,
            enabled = temp.productType.value == ProductType.PIECE_GOOD,
            dropDownContent = {
                pieceWeightContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.productCategory,
            dropDownContent = {
                categoryContent(temp, categories, dopDownEnabled = !previewMode)
            }
        )
        productDataRow(
            title = resString.paramMessageNumber,
            dropDownContent = {
                messageContent(
                    temp = temp,
                    messageCodeList = messageCodeList,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramWrappingType,
            dropDownContent = {
                wrappingTypeContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramROSTEST,
            dropDownContent = {
                rostestContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        separateRow(resString.productCardLabel)
        productDataRow(
            title = resString.productLabel,
            dropDownContent = {
                labelContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramDiscountTemplate,
            dropDownContent = {
                discountTemplateContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        separateRow(resString.productCardBarcodes)
        productDataRow(
            title = resString.productBarcodePrefix,
            dropDownContent = {
                barcodePrefixContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        // There is one row per slot, including appended extras. The index goes to the row as
        // `structureIndex`, and the shared index and window state let the row open the editor on
        // its slot.
        tempBarcodes.forEachIndexed { index, item ->
            productDataRow(
                title = "${resString.productBarcode} №${index + 1}",
                dropDownContent = {
                    barcodeItemContent(
                        temp = item,
                        dropDownEnabled = !previewMode,
                        barcodeStructures = barcodeStructureList,
                        scaleNumber = selectedBarcodeIndex,
                        structureIndex = index,
                        barcodeWindowEnabledModifier = barcodeEditorWindowState
                    )
                }
            )
        }
        separateRow(resString.productCardWeighing)
        productDataRow(
            title = resString.paramTare,
            dropDownContent = {
                tareContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramMinWeight,
            dropDownContent = {
                minWeightContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        productDataRow(
            title = resString.paramMaxWeight,
            dropDownContent = {
                maxWeightContent(
                    temp = temp,
                    dopDownEnabled = !previewMode
                )
            }
        )
        separateRow(resString.productCardRecognition)
        productDataRow(
            title = resString.paramLearningModeEnabled,
            dropDownContent = {
                learningModeContent(
                    temp = temp,
                    dropDownEnabled = !previewMode
                )
            }
        )
    }
    // The editor is composed beside the card rather than inside its content, and it edits the slot
    // at `selectedBarcodeIndex` in `tempBarcodes` directly.
    barcodeEditorWindow(
        dialogState = barcodeEditorWindowState,
        structuresList = tempBarcodes,
        selectedIndex = selectedBarcodeIndex.value
    )
}

/**
 * Renders a full-size gray row with a drop-down icon and a single-line title. A click first runs
 * `exRowClick`, then opens the menu. `content` receives the `expanded` state so menu items can
 * close the menu themselves, and dismissing outside the menu also sets it false.
 */
@Composable
fun dropDownRow(
    title: String,
    exRowClick: () -> Unit = {},
    enabled: Boolean,
    content: @Composable ColumnScope.(expanded: MutableState<Boolean>) -> Unit
) {
    val expanded = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.LIGHT_GRAY.value),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    enabled = enabled,
                    onClick = {
                        if (enabled) {
                            exRowClick()
                            expanded.value = true
                        }
                    }
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Disabled rows draw the icon and title in dark gray instead of black, and clicks on
            // them do nothing.
            val color = if (enabled) AppColors.BLACK.value else AppColors.DARK_GRAY.value
            Icon(
                imageVector = AppButtonsIcon.ARROW_DROP_DOWN.icon,
                contentDescription = null,
                tint = color
            )
            Text(
                text = title,
                color = color,
                fontSize = 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // `IntrinsicSize.Max` makes the menu as wide as its widest item, so long entries are not
        // cut.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max),
        ) {
            content(expanded)
        }
    }
}

/**
 * Lets the user pick a label template as a number string: "0" for the default format, then "1" to
 * "101". The row title comes from `getLabelName` applied to the current selection.
 */
@Composable
fun labelDropDownRow(selected: MutableState<String>, enabled: Boolean) {
    dropDownRow(
        title = getLabelName(selected),
        enabled = enabled
    ) {
        largeCustomDropdownMenuItem(
            text = LabelFormatType.DEFAULT.title,
            onClick = { selected.value = "0" },
            expanded = it
        )
        (1..101).forEach { labelNumber ->
            val title = LabelFormatType.findByFirstCode(labelNumber)?.title
            largeCustomDropdownMenuItem(
                text = "${resString.numberOfLabel}$labelNumber" + if (title != null) ": $title" else "",
                onClick = { selected.value = labelNumber.toString() },
                expanded = it
            )
        }
    }
}

/**
 * Draws a small section header, 20dp tall in 11sp text, that splits the card rows into groups.
 */
@Composable
private fun separateRow(title: String) {
    val modifier =
        Modifier
            .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 0.dp)
            .fillMaxWidth()
            .height(20.dp)

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Saving is allowed only when all of these hold. Name, code and price must not be empty. The code
 * and PLU must not belong to another product. The button number must be unused or empty. The
 * message must be an existing id or empty. Each date must be empty or exactly 6 characters long.
 * The PLU must pass `comparisonNumberEnabled`.
 */
private fun saveEnabled(
    temp: ProductData,
    codeList: List<String>,
    pluList: List<String>,
    buttonNumberList: List<String>,
    messageCodeList: List<String>
): Boolean =
    temp.name.value != "" &&
            temp.code.value != "" &&
            temp.price.value != "" &&
            !codeList.contains(temp.code.value) &&
            !pluList.contains(temp.pluNumber.value) &&
            (!buttonNumberList.contains(temp.buttonNumber.value) || temp.buttonNumber.value == "") &&
            (messageCodeList.contains(temp.message.value) || temp.message.value == "") &&
            (temp.manufactureDate.value.length == 0 || temp.manufactureDate.value.length == 6) &&
            (temp.shelfLifeDate.value.length == 0 || temp.shelfLifeDate.value.length == 6) &&
            comparisonNumberEnabled(temp)

/**
 * Writes the edited copy back into the table list that the card read from. Both branches clear the
 * shared image path first, and the copy itself replaces or joins the table entry.
 */
private fun saveClick(
    imagePath: MutableState<String>,
    tempBarcodes: SnapshotStateList<BarcodeClasses>,
    selectedId: MutableState<Int?>,
    list: MutableList<ProductData>,
    temp: ProductData,
    productImagesInfo: List<File>
) {
    imagePath.value = ""
    // The slot objects themselves are appended, not copies, and nothing is cleared first, so the
    // saved product holds the same `BarcodeClasses` instances as `tempBarcodes`.
    tempBarcodes.forEach { temp.barcodeStructures.add(it) }
    // An existing product is replaced at the index of its id, so table order is kept.
    if (selectedId.value != null) {
        val indexPosition =
            list.map { productData -> productData.id.value }.indexOf(selectedId.value)
        list.removeAt(indexPosition)
        list.add(indexPosition, temp)
    } else {
        // A new product takes the path of an image file named after its code, ignoring the
        // extension; code "13" matches "13.png". If several files match, the last one wins, and
        // the product is then appended at the end.
        productImagesInfo.forEach {
            if (it.nameWithoutExtension == temp.code.value) {
                temp.imagePath.value = it.path
            }
        }
        list.add(temp)
    }
}
