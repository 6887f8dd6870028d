/*
 * Builds the rows of the product card and the value content for each product field. productDataRow
 * lays out a titled row. Each RowScope helper fills its value cell by binding an editor (text,
 * number, decimal, date or drop-down) directly to a MutableState of the temp ProductData, so every
 * edit lands in temp at once. Most helpers take a flag that turns editing on or off; the code and
 * barcode-prefix cells pass it on inverted. The PLU and button-number checks compare against lists
 * passed in and accept the selected product's own saved value. productImageBlock previews an image
 * file and offers a button that calls sendProductImage.
 */
package ru.obmenia.section.products.cards

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.skia.Image as SkiaImage
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.tableBasicDateField
import ru.obmenia.elements.tableBasicDoubleField
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.comparisonProductImageBy
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.ComparisonProductImageType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.main.enums.ShelfLifeTypes
import ru.obmenia.main.resString
import ru.obmenia.section.products.classes.CSVTemplate
import ru.obmenia.section.products.classes.CategoryData
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.sendProductImage

/**
 * Строка карточки: заголовок слева (красный, если поле обязательно и пусто) и ячейка значения.
 * enabled = false приглушает заголовок (поле не используется).
 */
@Composable
fun productDataRow(
    title: String,
    emptyValue: Boolean = false,
    enabled: Boolean = true,
    minimumLines: Int = 1,
    dropDownContent: @Composable RowScope.() -> Unit
) {
    // Row height is 30 dp per requested line, with a minimum of one line, so minimumLines = 8
    // gives 240 dp. The title takes one third of the width and the value cell two thirds, from
    // weights 1 and 2.
    Row(
        modifier = Modifier.fillMaxWidth().height((30 * minimumLines.coerceAtLeast(1)).dp)
            .padding(start = 10.dp, top = 5.dp, end = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The title background is red when the caller passes emptyValue, and dark lilac otherwise.
        Box(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(end = 5.dp)
                .background(if (emptyValue) AppColors.RED.value else AppColors.DARK_LILAC.value),
            contentAlignment = Alignment.CenterStart
        ) {
            // The title stays on one line and ends in an ellipsis when it is too long. enabled
            // changes only its colour, not the value cell.
            Text(
                text = title,
                color = if (enabled) AppColors.WHITE.value else AppColors.GRAY.value,
                modifier = Modifier.padding(start = 10.dp),
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The value cell is a RowScope, which is why the content helpers below are RowScope
        // extensions.
        Row(modifier = Modifier.weight(2f).fillMaxHeight()) {
            dropDownContent()
        }
    }
}

/**
 * Plain text editor for a CSV template name, bound directly to temp.name.
 */
@Composable
fun templateNameField(temp: CSVTemplate) {
    tableBasicTextField(temp.name)
}

/**
 * The product name is edited as a four-line text field.
 */
@Composable
fun RowScope.nameContent(temp: ProductData, dopDownEnabled: Boolean) {
    tableBasicTextField(temp.name, enabled = mutableStateOf(dopDownEnabled), rows = 4)
}

/**
 * Hands over to ProductCodeCell with the flag inverted, so that cell gets true when editing is
 * off.
 */
@Composable
fun RowScope.codeContent(
    temp: ProductData,
    productTable: List<ProductData>,
    codeList: List<String>,
    dopDownEnabled: Boolean,
    selectedId: MutableState<Int?>
) {
    ProductCodeCell(temp, codeList, productTable, selectedId, !dopDownEnabled)
}

// PLU и номер кнопки — как ячейка артикула: отметка, если номер занят другим товаром
@Composable
fun RowScope.pluContent(
    temp: ProductData,
    productTable: List<ProductData>,
    pluList: List<String>,
    dopDownEnabled: Boolean,
    selectedId: MutableState<Int?>
) {
    // isError is true when the typed PLU is in pluList and differs from the PLU the selected
    // product has in productTable. For example, a product saved with PLU 12 may keep 12, but
    // typing 15 when 15 is listed marks the field. Unlike the button number, an empty value is not
    // excluded from this check.
    tableBasicNumberField(
        str = temp.pluNumber,
        min = 1,
        max = 9999999,
        textAlign = androidx.compose.ui.text.style.TextAlign.Start,
        enabled = mutableStateOf(dopDownEnabled),
        isError = temp.pluNumber.value in pluList &&
                temp.pluNumber.value != productTable.find { it.id.value == selectedId.value }?.pluNumber?.value,
    )
}

@Composable
fun RowScope.buttonNumberContent(
    temp: ProductData,
    productTable: List<ProductData>,
    buttonNumberList: List<String>,
    dopDownEnabled: Boolean,
    selectedId: MutableState<Int?>
) {
    // Uses the same duplicate rule as PLU, but an empty button number never counts as an error, so
    // the field may be left blank.
    tableBasicNumberField(
        str = temp.buttonNumber,
        min = 1,
        max = 9999999,
        textAlign = androidx.compose.ui.text.style.TextAlign.Start,
        enabled = mutableStateOf(dopDownEnabled),
        isError = temp.buttonNumber.value != "" && temp.buttonNumber.value in buttonNumberList &&
                temp.buttonNumber.value != productTable.find { it.id.value == selectedId.value }?.buttonNumber?.value,
    )
}

@Composable
fun RowScope.gtinContent(temp: ProductData, dopDownEnabled: Boolean) {
    // GTIN is entered as text with maxLen 14.
    tableBasicTextField(temp.gtin, maxLen = 14, enabled = mutableStateOf(dopDownEnabled))
}

@Composable
fun RowScope.priceContent(temp: ProductData, dopDownEnabled: Boolean) {
    tableBasicDoubleField(temp.price, 0.0, enabled = mutableStateOf(dopDownEnabled))
}

@Composable
fun RowScope.discountPriceContent(temp: ProductData, dopDownEnabled: Boolean) {
    tableBasicDoubleField(temp.discountPrice, 0.0, enabled = mutableStateOf(dopDownEnabled))
}

@Composable
fun RowScope.manufactureDateContent(temp: ProductData, dopDownEnabled: Boolean) {
    tableBasicDateField(temp.manufactureDate, enabled = mutableStateOf(dopDownEnabled))
}

@Composable
fun RowScope.shelfLifeDateContent(temp: ProductData, dopDownEnabled: Boolean) {
    tableBasicDateField(temp.shelfLifeDate, enabled = mutableStateOf(dopDownEnabled))
}

@Composable
fun RowScope.shelfLifeDaysContent(temp: ProductData, dopDownEnabled: Boolean) {
    // Shelf life in days is a whole number from 0 to 65535, the range of an unsigned 16-bit value.
    tableBasicNumberField(
        temp.shelfLife, 0, 65535, enabled = mutableStateOf(dopDownEnabled),
        textAlign = androidx.compose.ui.text.style.TextAlign.Start
    )
}

@Composable
fun RowScope.shelfLifeTypeContent(temp: ProductData, dopDownEnabled: Boolean) {
    // A null shelfLifeType means default. The first menu entry sets it back to null, and the
    // remaining entries list every ShelfLifeTypes value.
    dropDownRow(title = temp.shelfLifeType.value?.text ?: resString.default, enabled = dopDownEnabled) {
        largeCustomDropdownMenuItem(text = resString.default, onClick = { temp.shelfLifeType.value = null }, expanded = it)
        ShelfLifeTypes.entries.forEach { type ->
            largeCustomDropdownMenuItem(text = type.text, onClick = { temp.shelfLifeType.value = type }, expanded = it)
        }
    }
}

@Composable
fun RowScope.productTypeContent(temp: ProductData, dopDownEnabled: Boolean) {
    // productType always has a value, so there is no default entry. Choosing a type also decides
    // whether the piece weight can be edited.
    dropDownRow(title = temp.productType.value.title, enabled = dopDownEnabled) {
        ProductType.entries.forEach { type ->
            largeCustomDropdownMenuItem(text = type.title, onClick = { temp.productType.value = type }, expanded = it)
        }
    }
}

@Composable
fun RowScope.pieceWeightContent(temp: ProductData, dopDownEnabled: Boolean) {
    // Piece weight can be edited only for PIECE_GOOD products and only while editing is on. For
    // other types the stored value stays but is locked.
    tableBasicNumberField(
        temp.pieceWeight, 0, 65535,
        enabled = mutableStateOf(dopDownEnabled && temp.productType.value == ProductType.PIECE_GOOD),
        textAlign = androidx.compose.ui.text.style.TextAlign.Start
    )
}

@Composable
fun RowScope.categoryContent(temp: ProductData, categories: List<CategoryData>, dopDownEnabled: Boolean) {
    // The title has three cases. An empty code shows the no-category text. A code found in
    // categories shows "[code] name". A code with no match shows the deleted-category text with
    // that code, so a stale link stays visible.
    val title = if (temp.category.value == "") resString.withoutCategory
    else categories.firstOrNull { it.idCategory.value == temp.category.value }
        ?.let { "[${it.idCategory.value}] ${it.name.value}" }
        ?: "${resString.deletedTypeCategory} (${resString.categoryCode} ${temp.category.value})"
    dropDownRow(title = title, enabled = dopDownEnabled) {
        largeCustomDropdownMenuItem(text = resString.withoutCategory, onClick = { temp.category.value = "" }, expanded = it)
        // The menu sorts categories by numeric code. Codes that do not parse give null, and
        // sortedBy places nulls first.
        categories.sortedBy { c -> c.idCategory.value.toIntOrNull() }.forEach { category ->
            largeCustomDropdownMenuItem(
                text = "[${category.idCategory.value}] ${category.name.value}",
                onClick = { temp.category.value = category.idCategory.value },
                expanded = it
            )
        }
    }
}

@Composable
fun RowScope.messageContent(temp: ProductData, messageCodeList: List<String>, dopDownEnabled: Boolean) {
    // An empty message code means default. The menu offers default plus each code from
    // messageCodeList.
    dropDownRow(title = temp.message.value.ifEmpty { resString.default }, enabled = dopDownEnabled) {
        largeCustomDropdownMenuItem(text = resString.default, onClick = { temp.message.value = "" }, expanded = it)
        messageCodeList.forEach { code ->
            largeCustomDropdownMenuItem(text = code, onClick = { temp.message.value = code }, expanded = it)
        }
    }
}

@Composable
fun RowScope.wrappingTypeContent(temp: ProductData, dopDownEnabled: Boolean) {
    tableBasicNumberField(
        temp.wrappingType, 0, 65535, enabled = mutableStateOf(dopDownEnabled),
        textAlign = androidx.compose.ui.text.style.TextAlign.Start
    )
}

@Composable
fun RowScope.rostestContent(temp: ProductData, dopDownEnabled: Boolean) {
    tableBasicTextField(temp.rostestCode, enabled = mutableStateOf(dopDownEnabled))
}

@Composable
fun RowScope.labelContent(temp: ProductData, dopDownEnabled: Boolean) {
    // The main and discount label templates share labelDropDownRow, each bound to its own field of
    // temp.
    labelDropDownRow(temp.labelTemplate, dopDownEnabled)
}

@Composable
fun RowScope.discountTemplateContent(temp: ProductData, dopDownEnabled: Boolean) {
    labelDropDownRow(temp.labelDiscountTemplate, dopDownEnabled)
}

@Composable
fun RowScope.barcodePrefixContent(temp: ProductData, dopDownEnabled: Boolean) {
    // BarcodePrefixRow also gets the inverted flag, as ProductCodeCell does.
    BarcodePrefixRow(temp, !dopDownEnabled)
}

// Режим обучения: включён / выключен / не задан (сброс)
@Composable
fun RowScope.learningModeContent(temp: ProductData, dropDownEnabled: Boolean) {
    // learningModeEnabled has three states: true, false, or null for default, and each maps to its
    // own title.
    val title = when (temp.learningModeEnabled.value) {
        true -> resString.on
        false -> resString.off
        null -> resString.default
    }
    dropDownRow(title = title, enabled = dropDownEnabled) {
        // The default entry uses LearningModeResetAction(temp) as its click handler, while the on
        // and off entries assign the value directly.
        largeCustomDropdownMenuItem(text = resString.default, onClick = LearningModeResetAction(temp), expanded = it)
        largeCustomDropdownMenuItem(text = resString.on, onClick = { temp.learningModeEnabled.value = true }, expanded = it)
        largeCustomDropdownMenuItem(text = resString.off, onClick = { temp.learningModeEnabled.value = false }, expanded = it)
    }
}

/**
 * Изображение товара: загруженный с весов файл из path (индикатор, пока идёт загрузка) и кнопка
 * отправки нового изображения на весы под кодом или PLU товара.
 */
@Composable
fun productImageBlock(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    temp: ProductData,
    path: MutableState<String>,
    originalPath: MutableState<String>,
    downloading: MutableState<Boolean>,
    currentDirectory: MutableState<String>
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(160.dp).padding(start = 10.dp, top = 5.dp, end = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier.width(150.dp).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            contentAlignment = Alignment.Center
        ) {
            // The File is built from the current path. An empty path or a missing file leaves the
            // grey box empty.
            val file = File(path.value)
            // While a download runs, the spinner replaces the image even if an older file exists.
            if (downloading.value) {
                CircularProgressIndicator()
            } else if (path.value != "" && file.exists()) {
                // Any Throwable from reading or decoding gives null, so a broken file leaves the
                // box empty instead of failing the card.
                val bitmap = try {
                    SkiaImage.makeFromEncoded(file.readBytes()).toComposeImageBitmap()
                } catch (ex: Throwable) {
                    null
                }
                if (bitmap != null) Image(bitmap = bitmap, contentDescription = null, modifier = Modifier.fillMaxSize())
            }
        }
        Column(modifier = Modifier.padding(start = 5.dp).height(30.dp)) {
            // comparisonProductImageBy decides whether the image is tied to the product code or to
            // its PLU. The chosen MutableState itself is passed on, not a copy of its text.
            val comparisonNumber = when (comparisonProductImageBy.value) {
                ComparisonProductImageType.CODE -> temp.code
                ComparisonProductImageType.PLU -> temp.pluNumber
            }
            // Upload is enabled only when the scale is connected, no download is running, and the
            // code or PLU is filled. For example, in PLU mode a product without a PLU cannot
            // upload.
            animationMenuButton(
                text = resString.exportToDevice,
                icon = AppButtonsIcon.UPLOAD.icon,
                enabled = connectData.value.isConnected.value && !downloading.value && comparisonNumber.value != "",
                click = {
                    sendProductImage(scope, connectData, comparisonNumber, path, currentDirectory, originalPath)
                }
            )
        }
    }
}
