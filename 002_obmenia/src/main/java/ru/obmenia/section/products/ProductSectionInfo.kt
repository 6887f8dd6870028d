/*
 * Holds the editable state of a product section, with each value in its own Compose MutableState
 * so that readers of a field recompose when it changes. Numeric inputs such as price and tare are
 * kept as strings, seeded with formatted zeros, while priorities, the selected tab and the
 * clear-data mode are integers.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Because the data class only wraps state holders, copy() is shallow and the copy shares the same
 * MutableState objects, so writes through either instance affect both.
 */
data class ProductSectionInfo(
    val isAdvancedPLU: MutableState<Boolean> = mutableStateOf(false),
    val NumberPLU:         MutableState<String> = mutableStateOf(""),
    val ProductCode:       MutableState<String> = mutableStateOf(""),
    val Title1:            MutableState<String> = mutableStateOf(""),
    val Title2:            MutableState<String> = mutableStateOf(""),
    val Price:             MutableState<String> = mutableStateOf("0.00"),
    val ShelfLife:         MutableState<String> = mutableStateOf(""),
    val Tare:              MutableState<String> = mutableStateOf("0.000"),
    val UseGroupCodeAsProp:MutableState<Int> = mutableStateOf(0),
    val GroupCode:         MutableState<String> = mutableStateOf(""),
    val ManufacturedDate:  MutableState<String> = mutableStateOf(""),
    val Message:           MutableState<MessageInfo> = mutableStateOf(MessageInfo()),
    val RostestCode:       MutableState<String> = mutableStateOf(""),
    val LabelFormatPriority: MutableState<Int> = mutableStateOf(0),
    val BarcodePatternPriority: MutableState<Int> = mutableStateOf(0),
    val PLUMessageNumber:MutableState<String> = mutableStateOf(""),
    val ExpiryDate: MutableState<String> = mutableStateOf(""),
    // Qualified because the property shares its name with the enum class
    val TypeDBClearData: MutableState<Int> = mutableStateOf(ru.obmenia.main.TypeDBClearData.CLEAR_PRODUCTS_AND_MESSAGES.code),
    val SelectedTab: MutableState<Int> = mutableStateOf(0),
    val IsLoading: MutableState<Boolean> = mutableStateOf(false),
    val ProductTable: MutableState<ProductTableData> = mutableStateOf(ProductTableData())
)
