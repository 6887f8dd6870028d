/*
 * Builds the editing cells of one product row: length-limited text fields, numeric fields with
 * value ranges, date fields and drop-down menu fields. Each cell writes straight into a
 * MutableState of the given ProductData, so an edit shows in the row as soon as it is made. Menu
 * cells go through menuField, which keeps its own open flag and passes it to the menu content.
 * Each menuItem runs its action and then closes the menu through that flag.
 */
package ru.obmenia.section.products

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.tableBasicDateField
import ru.obmenia.main.AppColors
import ru.obmenia.main.LabelFormatType
import ru.obmenia.main.ShtrihBarcodeType
import ru.obmenia.main.enums.PrefixType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.section.products.classes.*

// Поле-меню: текущее значение, по нажатию — выпадающий список
@Composable
private fun menuField(value: String, content: @Composable ColumnScope.(MutableState<Boolean>) -> Unit) {
    // remember keeps the open flag across recompositions, and each menuField call site gets its
    // own flag.
    val expanded = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.fillMaxSize().background(AppColors.LIGHT_GRAY.value).clickable { expanded.value = true },
        contentAlignment = Alignment.CenterStart
    ) {
        // maxLines = 1 keeps a long value from making the table cell taller.
        Text(value, modifier = Modifier.padding(horizontal = 10.dp), fontSize = 16.sp, maxLines = 1)
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            content(expanded)
        }
    }
}

@Composable
private fun menuItem(text: String, expanded: MutableState<Boolean>, onClick: () -> Unit) {
    // The item's action runs first and the menu closes after it, so each item needs no closing
    // code of its own.
    DropdownMenuItem(
        modifier = Modifier.height(30.dp),
        onClick = { onClick(); expanded.value = false }
    ) { Text(text) }
}

// Строки названия — не длиннее 28 символов
@Composable
fun RowScope.editNameField(t: ProductData) = tableBasicTextField(t.name, 28)

@Composable
fun RowScope.editName2Field(t: ProductData) = tableBasicTextField(t.name2, 28)

// Код, ПЛУ, срок хранения — до 7 знаков
@Composable
fun RowScope.editCodeField(t: ProductData, codeList: List<String>) = digitsField(t.code, codeList.contains(t.code.value))

@Composable
fun RowScope.editPluField(t: ProductData, pluList: List<String>) = digitsField(t.pluNumber, pluList.contains(t.pluNumber.value))

@Composable
fun RowScope.editShelfLifeField(t: ProductData) = digitsField(t.shelfLife, false)

// Занятый номер не даёт сохранить (проверка в окне), isError здесь не показывается
@Composable
private fun digitsField(str: MutableState<String>, isError: Boolean) = tableBasicTextField(str, 7)

@Composable
fun RowScope.editPriceField(t: ProductData) = tableBasicDoubleField(t.price, 0.0, 9999999.99)

@Composable
fun RowScope.editTareField(t: ProductData) = tableBasicDoubleField(t.tare, 0.0, 65.535)

/**
 * The cell stores the ProductType entry itself and shows its title.
 */
@Composable
fun RowScope.editTypeField(t: ProductData) = menuField(t.productType.value.title) { expanded ->
    ProductType.entries.forEach { type -> menuItem(type.title, expanded) { t.productType.value = type } }
}

/**
 * The cell shows the name of the category whose id equals the stored category value. If no
 * category matches, it shows the raw value; for example, a product with category "7" and no
 * category 7 shows "7".
 */
@Composable
fun RowScope.editCategoryField(t: ProductData, categories: List<CategoryData>) =
    menuField(categories.firstOrNull { it.idCategory.value == t.category.value }?.name?.value ?: t.category.value) { expanded ->
        CategoryDropdownContent(t, expanded, categories)
    }

@Composable
fun RowScope.editBarcodeField(t: ProductData) =
    menuField(t.barcodeStructure.value.ifEmpty { ShtrihBarcodeType.BARCODE_NONE.title }) { expanded ->
        ShtrihBarcodeType.entries.forEach { type ->
            menuItem(type.title, expanded) {
                // BARCODE_NONE is stored as an empty string, and an empty value is shown with
                // BARCODE_NONE's title. So the two read the same in the cell.
                t.barcodeStructure.value = if (type == ShtrihBarcodeType.BARCODE_NONE) "" else type.title
            }
        }
    }

@Composable
fun RowScope.editBarcodePrefixField(t: ProductData) = menuField(t.barcodePrefixType.value?.title ?: "") { expanded ->
    menuItem("", expanded) { t.barcodePrefixType.value = null }
    // The blank first item sets the prefix type to null, and the cell shows null as an empty
    // string.
    PrefixType.entries.forEach { type -> menuItem(type.title, expanded) { t.barcodePrefixType.value = type } }
}

/**
 * labelTemplate holds a format code as text. If it parses to an Int equal to some format's
 * firstCode, the cell shows that format's title. Otherwise it shows the raw text, for example for
 * non-numeric text or an unknown code.
 */
@Composable
fun RowScope.editLabelField(t: ProductData) =
    menuField(t.labelTemplate.value.toIntOrNull()?.let { LabelFormatType.entries.firstOrNull { f -> f.firstCode == it }?.title } ?: t.labelTemplate.value) { expanded ->
        LabelFormatMenuContent(t, expanded)
    }

@Composable
fun RowScope.editRostestField(t: ProductData) = tableBasicTextField(t.rostestCode, 20)

@Composable
fun RowScope.editManufactureField(t: ProductData) = tableBasicDateField(t.manufactureDate)

@Composable
fun RowScope.editSellByField(t: ProductData) = tableBasicDateField(t.shelfLifeDate)

/**
 * The blank first item clears the message reference. The other items store a code from
 * messageCodeList exactly as listed.
 */
@Composable
fun RowScope.editMessageField(t: ProductData, messageCodeList: List<String>) = menuField(t.message.value) { expanded ->
    menuItem("", expanded) { t.message.value = "" }
    messageCodeList.forEach { code -> menuItem(code, expanded) { t.message.value = code } }
}

@Composable
fun editSaveLabel(enabled: Boolean) {
    // Only the colour shows whether saving is allowed; the label is light gray when enabled is
    // false.
    Text("Сохранить", color = if (enabled) Color.White else Color.LightGray)
}

@Composable
fun editingWindowsLabel3() {
    Text("Отмена", color = Color.White)
}
