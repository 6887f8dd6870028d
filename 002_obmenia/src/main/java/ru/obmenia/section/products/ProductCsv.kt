/*
 * Holds one product row as CSV text, each field tagged with its CsvEnabled column number, and
 * converts it into a ProductData of Compose state values. The conversion cleans the raw strings:
 * dates drop their dots or become empty, the barcode code becomes a structure title, the prefix
 * and type codes map to enums with fallbacks, and nulls become empty strings. Each value goes into
 * its own mutableStateOf.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.ShtrihBarcodeType
import ru.obmenia.main.enums.PrefixType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.section.products.classes.CsvEnabled
import ru.obmenia.section.products.classes.ProductData

/**
 * Fields stay raw strings. Optional columns default to null, the names to empty text, and price,
 * shelf life and code to zero as text.
 */
data class ProductCsv(
    @field:CsvEnabled(number = 1)
    var pluNumber: String? = null,

    @field:CsvEnabled(number = 2)
    var name1: String = "",

    @field:CsvEnabled(number = 3)
    var name2: String = "",

    @field:CsvEnabled(number = 4)
    var price: String = "0.0",

    @field:CsvEnabled(number = 5)
    var shelfLifeInDays: String = "0",

    @field:CsvEnabled(number = 6)
    var tare: String? = null,

    @field:CsvEnabled(number = 7)
    var category: String? = null,

    @field:CsvEnabled(number = 8)
    var code: String = "0",

    @field:CsvEnabled(number = 9)
    var message: String? = null,

    @field:CsvEnabled(number = 10)
    var image: String? = null,

    @field:CsvEnabled(number = 11)
    var rostestCode: String? = null,

    @field:CsvEnabled(number = 12)
    var sellByDate: String? = null,

    @field:CsvEnabled(number = 13)
    var type: String? = null,

    @field:CsvEnabled(number = 14)
    var barcodeStructure: String? = null,

    @field:CsvEnabled(number = 15)
    var labelTemplate: String? = null,

    @field:CsvEnabled(number = 16)
    var barcodePrefixType: String? = null,

    @field:CsvEnabled(number = 17)
    var manufactureDate: String? = null
) {
    /**
     * Builds a new ProductData and leaves this row unchanged.
     */
    fun convertToProductDto(): ProductData {
        // Placeholder date meaning "no date set"
        val nullableDate = "01.01.01"

        // A date with three dot-separated parts keeps its order as the table's six digits:
        // "15.03.24" becomes "150324". The placeholder, a wrong part count or null gives "". The
        // parts themselves are not checked.
        val sellByDate = this.sellByDate?.let {
            when {
                it == nullableDate -> ""
                it.split(".").size != 3 -> ""
                else -> it.replace(".", "")
            }
        } ?: ""

        // Uses the same rule as the sell-by date, so "01.02.23" gives "010223".
        val manufactureDate = manufactureDate?.let {
            when {
                it == nullableDate -> ""
                it.split(".").size != 3 -> ""
                else -> it.replace(".", "")
            }
        } ?: ""

        // An empty or absent code, or a number the lookup does not map, gives the BARCODE_NONE
        // title. Text that is not a whole number makes toInt throw.
        val barcodeStructure = barcodeStructure?.let {
            when {
                it.isEmpty() -> ShtrihBarcodeType.BARCODE_NONE.title
                else -> ShtrihBarcodeType.getBarcodeStructureByShtrihBarcodeCode(it.toInt())
                    ?: ShtrihBarcodeType.BARCODE_NONE.title
            }
        } ?: ShtrihBarcodeType.BARCODE_NONE.title

        // A null code stays null. Text that is not a number is read as 1, so "abc" looks up
        // csvCode 1. The result is null if no PrefixType entry matches.
        val barcodePrefixType = if (barcodePrefixType == null) {
            null
        } else {
            (barcodePrefixType?.toIntOrNull() ?: 1).let { c -> PrefixType.entries.firstOrNull { it.csvCode == c } }
        }

        // An absent, "0" or non-numeric type becomes 1, while "2" stays 2. The resulting number is
        // stored as text and also used to look up productType.
        val type = if (type == null || type == "0") {
            1
        } else {
            type?.toIntOrNull() ?: 1
        }

        // The sell-by date goes into shelfLifeDate. productType falls back to WEIGHT_GOOD when no
        // entry matches the type number.
        return ProductData(
            code = mutableStateOf(code),
            pluNumber = mutableStateOf(pluNumber ?: ""),
            name = mutableStateOf(name1),
            name2 = mutableStateOf(name2),
            price = mutableStateOf(price),
            labelTemplate = mutableStateOf(labelTemplate ?: ""),
            barcodeStructure = mutableStateOf(barcodeStructure),
            shelfLife = mutableStateOf(shelfLifeInDays),
            tare = mutableStateOf(tare ?: ""),
            manufactureDate = mutableStateOf(manufactureDate),
            type = mutableStateOf(type.toString()),
            barcodePrefixType = mutableStateOf(barcodePrefixType),
            rostestCode = mutableStateOf(rostestCode ?: ""),
            shelfLifeDate = mutableStateOf(sellByDate),
            category = mutableStateOf(category ?: ""),
            productType = mutableStateOf(
                ProductType.getByCSVCodeOrNull(type) ?: ProductType.WEIGHT_GOOD
            ),
            message = mutableStateOf(message ?: "")
        )
    }
}
