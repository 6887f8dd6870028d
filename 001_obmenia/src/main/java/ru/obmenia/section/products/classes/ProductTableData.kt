/*
 * Holds the editable copy of the product tables. Each table is a SnapshotStateList of row objects,
 * and every cell in a row is its own MutableState, so code can change one cell or append a row in
 * place and Compose picks it up. Rows mostly keep values as text, so numbers and ids are checked
 * only where they are used. ParserCustomProductCSV joins both name columns into ProductData.name
 * with a newline and leaves name2 empty. The four page numbers track the open page of each paged
 * table.
 */
package ru.obmenia.section.products.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import ru.obmenia.main.enums.PrefixType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.main.enums.ShelfLifeTypes
import ru.obmenia.section.barcode.BarcodeClasses

/**
 * Таблица товаров: списки — snapshot state, страницы начинаются с 1; copy() разделяет списки.
 */
data class ProductTableData(
    val products: SnapshotStateList<ProductData> = mutableStateListOf(),
    val categories: SnapshotStateList<CategoryData> = mutableStateListOf(),
    val messages: SnapshotStateList<MessageData> = mutableStateListOf(),
    val labelTemplates: SnapshotStateList<LabelTemplateData> = mutableStateListOf(),
    val productRates: SnapshotStateList<ProductRateData> = mutableStateListOf(),
    val lotsOfProduct: SnapshotStateList<LotOfProductData> = mutableStateListOf(),
    val productImagesInfo: SnapshotStateList<File> = mutableStateListOf(),
    val productsSelectedPage: MutableState<Int> = mutableStateOf(1),
    val categoriesSelectedPage: MutableState<Int> = mutableStateOf(1),
    val messagesSelectedPage: MutableState<Int> = mutableStateOf(1),
    val lotOfProductSelectedPage: MutableState<Int> = mutableStateOf(1),
)

/**
 * Строка таблицы товаров. Числа хранятся текстом; даты — шесть цифр без разделителей.
 * name2 и barcodeStructure (строка) читает Scale Driver Test, barcodeStructures — Obmenia.
 */
data class ProductData(
    val imagePath: MutableState<String> = mutableStateOf(""),
    val id: MutableState<Int> = mutableStateOf(1),
    val code: MutableState<String> = mutableStateOf(""),
    val pluNumber: MutableState<String> = mutableStateOf(""),
    val name: MutableState<String> = mutableStateOf(""),
    val name2: MutableState<String> = mutableStateOf(""),
    val price: MutableState<String> = mutableStateOf(""),
    val labelTemplate: MutableState<String> = mutableStateOf(""),
    val barcodeStructure: MutableState<String> = mutableStateOf(""),
    val barcodeStructures: MutableList<BarcodeClasses> = mutableStateListOf(),
    val shelfLife: MutableState<String> = mutableStateOf(""),
    val tare: MutableState<String> = mutableStateOf(""),
    val pieceWeight: MutableState<String> = mutableStateOf(""),
    val manufactureDate: MutableState<String> = mutableStateOf(""),
    val information: MutableState<String> = mutableStateOf(""),
    val type: MutableState<String> = mutableStateOf(""),
    val barcodePrefixType: MutableState<PrefixType?> = mutableStateOf(null),
    val rostestCode: MutableState<String> = mutableStateOf(""),
    val shelfLifeDate: MutableState<String> = mutableStateOf(""),
    val category: MutableState<String> = mutableStateOf(""),
    val productType: MutableState<ProductType> = mutableStateOf(ProductType.WEIGHT_GOOD),
    val deleted: MutableState<Boolean> = mutableStateOf(false),
    val message: MutableState<String> = mutableStateOf(""),
    val minWeight: MutableState<String> = mutableStateOf(""),
    val maxWeight: MutableState<String> = mutableStateOf(""),
    val discountPrice: MutableState<String> = mutableStateOf(""),
    val labelDiscountTemplate: MutableState<String> = mutableStateOf(""),
    val wrappingType: MutableState<String> = mutableStateOf(""),
    val gtin: MutableState<String> = mutableStateOf(""),
    val buttonNumber: MutableState<String> = mutableStateOf(""),
    val learningModeEnabled: MutableState<Boolean?> = mutableStateOf(null),
    val shelfLifeType: MutableState<ShelfLifeTypes?> = mutableStateOf(null),
)

/**
 * Category ids are text. ParserCustomProductCSV matches categories by exact name and gives a new
 * one the largest numeric id plus one, counting non-numeric ids as 0, so ids "2" and "A" lead to
 * "3".
 */
data class CategoryData(
    val idCategory: MutableState<String> = mutableStateOf(""),
    val name: MutableState<String> = mutableStateOf(""),
)

/**
 * Message ids are text as well. The custom parser makes a new MessageData for every non-empty
 * composition value, with an id one above the largest numeric id and deleted false.
 */
data class MessageData(
    val id: MutableState<String> = mutableStateOf(""),
    val value: MutableState<String> = mutableStateOf(""),
    val deleted: MutableState<Boolean> = mutableStateOf(false),
)

/**
 * There are no defaults, so every field must be supplied. height is text here, while the file
 * model LabelTemplate holds it as an Int.
 */
data class LabelTemplateData(
    val id: MutableState<Int>,
    val name: MutableState<String>,
    val height: MutableState<String>,
    val deleted: MutableState<Boolean>,
)

/**
 * Unlike most rows, rate stays a Double and idProduct an Int; the two dates are strings.
 */
data class ProductRateData(
    val idProduct: MutableState<Int>,
    val startDate: MutableState<String>,
    val updateDate: MutableState<String>,
    val rate: MutableState<Double>,
)

/**
 * productCode is text, and the shelf-life moment is split into separate date and time strings; id
 * defaults to 1.
 */
data class LotOfProductData(
    val id: MutableState<Int> = mutableStateOf(1),
    val productCode: MutableState<String> = mutableStateOf(""),
    val manufactureDate: MutableState<String> = mutableStateOf(""),
    val shelfLifeDate: MutableState<String> = mutableStateOf(""),
    val shelfLifeTime: MutableState<String> = mutableStateOf(""),
)
