package ru.obmenia.section.products.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.obmenia.main.enums.ProductSectionTabs
import ru.obmenia.main.enums.TypeDBClearData

/**
 * Состояние раздела "Товары и сообщения" обеих программ. Первая часть полей читается Obmenia,
 * вторая (одна PLU, сообщение, номер вкладки) — Scale Driver Test.
 */
data class ProductSectionInfo(
    val selectedTab: MutableState<ProductSectionTabs> = mutableStateOf(ProductSectionTabs.PRODUCTS),
    val isLoading: MutableState<Boolean> = mutableStateOf(false),
    val productTable: MutableState<ProductTableData> = mutableStateOf(ProductTableData()),
    val productsForTasks: SnapshotStateList<ProductData> = mutableStateListOf(),
    val csvTemplateList: SnapshotStateList<CSVTemplate> = mutableStateListOf(),
    val csvTemplateSelectedPage: MutableState<Int> = mutableStateOf(1),
    val currentDirectory: MutableState<String> = mutableStateOf(""),
    val typeDBClearData: MutableState<TypeDBClearData> = mutableStateOf(TypeDBClearData.entries.first()),
    val useGroupCodeAsProp: MutableState<Int> = mutableStateOf(0),
    val packerId: MutableState<String> = mutableStateOf(""),
    val packerName: MutableState<String> = mutableStateOf(""),
    val packerPassword: MutableState<String> = mutableStateOf(""),
    val categoryIdForDelete: MutableState<String> = mutableStateOf(""),
    val categoryIdForRebinding: MutableState<String> = mutableStateOf(""),

    // Scale Driver Test: одна PLU, сообщение, номер открытой вкладки
    val isAdvancedPLU: MutableState<Boolean> = mutableStateOf(false),
    val numberPLU: MutableState<String> = mutableStateOf(""),
    val productCode: MutableState<String> = mutableStateOf(""),
    val title1: MutableState<String> = mutableStateOf(""),
    val title2: MutableState<String> = mutableStateOf(""),
    val price: MutableState<String> = mutableStateOf("0.00"),
    val shelfLife: MutableState<String> = mutableStateOf(""),
    val tare: MutableState<String> = mutableStateOf("0.000"),
    val groupCode: MutableState<String> = mutableStateOf(""),
    val manufacturedDate: MutableState<String> = mutableStateOf(""),
    val message: MutableState<MessageInfo> = mutableStateOf(MessageInfo()),
    val rostestCode: MutableState<String> = mutableStateOf(""),
    val labelFormatPriority: MutableState<Int> = mutableStateOf(0),
    val barcodePatternPriority: MutableState<Int> = mutableStateOf(0),
    val pLUMessageNumber: MutableState<String> = mutableStateOf(""),
    val expiryDate: MutableState<String> = mutableStateOf(""),
    val selectedTabIndex: MutableState<Int> = mutableStateOf(0),
)

/**
 * Сообщение для вкладки сообщений Scale Driver Test: номер и текст (строки через перевод строки).
 */
data class MessageInfo(
    val number: MutableState<String> = mutableStateOf(""),
    val text: MutableState<String> = mutableStateOf(""),
)
