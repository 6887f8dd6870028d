/*
 * Models the products file as plain immutable values, with one list per table. Every field carries
 * Since(0.1), so Gson set to a version below 0.1 leaves all of them out. ProductFileClass and
 * Product have a default for every parameter, so Kotlin gives them a no-argument constructor, and
 * Gson keeps those defaults for keys absent from the file.
 */
package ru.obmenia.section.products.classes

import com.google.gson.annotations.Since

/**
 * Файл товаров (products.json), читается и пишется Gson с setVersion(версия схемы БД).
 */
data class ProductFileClass(
    @field:Since(0.1) val categories: List<Category> = listOf(),
    @field:Since(0.1) val labelTemplates: List<LabelTemplate> = listOf(),
    @field:Since(0.1) val messages: List<Message> = listOf(),
    @field:Since(0.1) val productRates: List<ProductRate> = listOf(),
    @field:Since(0.1) val products: List<Product> = listOf(),
    @field:Since(0.1) val lotsOfProduct: List<LotOfProduct> = listOf(),
)

/**
 * Category, Message, LabelTemplate, ProductRate and LotOfProduct have no defaults. For a missing
 * key, Gson therefore leaves the JVM default (0, false or null), even in a field whose Kotlin type
 * is non-null.
 */
data class Category(
    @field:Since(0.1) val idCategory: Int,
    @field:Since(0.1) val name: String,
)

data class Message(
    @field:Since(0.1) val id: Int,
    @field:Since(0.1) val value: String,
    @field:Since(0.1) val deleted: Boolean,
)

data class LabelTemplate(
    @field:Since(0.1) val id: Int,
    @field:Since(0.1) val name: String?,
    @field:Since(0.1) val height: Int,
    @field:Since(0.1) val deleted: Boolean,
)

/**
 * Dates are kept as text and rate as a Double; no date format is enforced here.
 */
data class ProductRate(
    @field:Since(0.1) val idProduct: Int,
    @field:Since(0.1) val startDate: String,
    @field:Since(0.1) val updateDate: String,
    @field:Since(0.1) val rate: Double,
)

/**
 * Manufacture and shelf-life moments are optional strings. The shelf-life value is one combined
 * field, while LotOfProductData splits it into separate date and time.
 */
data class LotOfProduct(
    @field:Since(0.1) val id: Int,
    @field:Since(0.1) val productCode: Int,
    @field:Since(0.1) val manufactureDate: String?,
    @field:Since(0.1) val shelfLifeDateTime: String?,
)

/**
 * The defaults describe a new weight product: id 1, code 0, productType "WEIGHT", not deleted.
 * Every other field is optional and stays null until set.
 */
data class Product(
    @field:Since(0.1) val id: Int = 1,
    @field:Since(0.1) val code: Int = 0,
    @field:Since(0.1) val pluNumber: Int? = null,
    @field:Since(0.1) val name: String = "",
    @field:Since(0.1) val price: Double = 0.0,
    @field:Since(0.1) val labelTemplate: Int? = null,
    @field:Since(0.1) val barcodeStructure: String? = null,
    @field:Since(0.1) val shelfLife: Int? = null,
    @field:Since(0.1) val shelfLifeInDays: Int? = null,
    @field:Since(0.1) val tare: Double? = null,
    @field:Since(0.1) val pieceWeight: Double? = null,
    @field:Since(0.1) val manufactureDate: String? = null,
    @field:Since(0.1) val information: String? = null,
    @field:Since(0.1) val type: Int? = null,
    @field:Since(0.1) val barcodePrefixType: String? = null,
    @field:Since(0.1) val rostestCode: String? = null,
    @field:Since(0.1) val sellByDate: String? = null,
    @field:Since(0.1) val category: Int? = null,
    @field:Since(0.1) val productType: String = "WEIGHT",
    @field:Since(0.1) val deleted: Boolean = false,
    @field:Since(0.1) val message: Int? = null,
    @field:Since(0.1) val imageNumbers: Int? = null,
    @field:Since(0.1) val discountPrice: Double? = null,
    @field:Since(0.1) val labelDiscountTemplate: Int? = null,
    @field:Since(0.1) val wrappingType: Int? = null,
    @field:Since(0.1) val gtin: String? = null,
    @field:Since(0.1) val buttonNumber: Int? = null,
    @field:Since(0.1) val minWeight: Double? = null,
    @field:Since(0.1) val maxWeight: Double? = null,
    @field:Since(0.1) val minMarkingWeight: Double? = null,
    @field:Since(0.1) val maxMarkingWeight: Double? = null,
    @field:Since(0.1) val learningModeEnabled: Boolean? = null,
    @field:Since(0.1) val shelfLifeType: String? = null,
    @field:Since(0.1) val staticBarcodeType: Int? = null,
    @field:Since(0.1) val staticBarcodeValue: String? = null,
)
