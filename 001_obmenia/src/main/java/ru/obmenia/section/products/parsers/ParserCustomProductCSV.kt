/*
 * Turns the lines of a CSV file into ProductData rows appended to inputProductList, growing
 * categoryList and productsTableMessages along the way. All three lists belong to the caller and
 * are changed in place. Column indices are resolved once from the template. After that, every
 * remaining line becomes exactly one product with the next free id.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.enums.JsonProductParams
import ru.obmenia.main.enums.PrefixType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.section.products.classes.CSVTemplateParam
import ru.obmenia.section.products.classes.CategoryData
import ru.obmenia.section.products.classes.MessageData
import ru.obmenia.section.products.classes.ProductData

/**
 * Разбор CSV товаров по сохранённому шаблону: для каждого параметра берётся столбец по номеру
 * (с 1) или, если номер не задан, по имени из строки заголовков. Категория задаётся именем —
 * недостающие категории создаются; состав (MESSAGE) — текстом, для него создаётся сообщение.
 * firstLineIsHeader = true: первая строка — заголовки, товаром не считается.
 */
class ParserCustomProductCSV(
    private val file: List<String>,
    private val separator: String,
    private val parameters: List<CSVTemplateParam>,
    private val inputProductList: MutableList<ProductData>,
    private val categoryList: MutableList<CategoryData>,
    private val productsTableMessages: MutableList<MessageData>
) {
    fun parseAllData(firstLineIsHeader: Boolean) {
        // Stripping '\r' handles CRLF files. Blank lines are dropped before the header is taken,
        // so a leading empty line never becomes the header.
        val lines = file.map { it.trimEnd('\r') }.filter { it.isNotBlank() }
        if (lines.isEmpty()) return
        // Header cells get the same trimming and quote removal as data cells, so names compare
        // exactly. With no header the list is empty, and every name lookup fails.
        val header = if (firstLineIsHeader) lines[0].split(separator).map { it.trim().removeSurrounding("\"") } else listOf()
        // номер столбца (с 0) для каждого параметра шаблона
        val columns = parameters.mapNotNull { p ->
            val index = p.gettingColumnNumber.value.toIntOrNull()?.minus(1)
                ?: header.indexOf(p.gettingColumnName.value).takeIf { p.gettingColumnName.value != "" && it >= 0 }
            // A number that parses wins even when it is out of range: "3" gives index 2, but "0"
            // gives -1, and that parameter is dropped without trying its name. An empty number
            // with the name "Price" at header position 4 gives index 4.
            if (index != null && index >= 0) p.param to index else null
        }
        // Ids continue after the largest existing id; an empty list starts at 1.
        var nextId = (inputProductList.maxOfOrNull { it.id.value } ?: 0) + 1
        (if (firstLineIsHeader) lines.drop(1) else lines).forEach { line ->
            val values = line.split(separator).map { it.trim().removeSurrounding("\"") }
            val product = ProductData(id = mutableStateOf(nextId))
            var name1 = ""
            var name2 = ""
            // A line shorter than a mapped index yields "" for that parameter instead of failing.
            columns.forEach { (param, index) ->
                val v = values.getOrNull(index) ?: ""
                when (param) {
                    JsonProductParams.ID -> {}
                    JsonProductParams.CODE -> product.code.value = v
                    JsonProductParams.PLU_NUMBER -> product.pluNumber.value = v
                    JsonProductParams.NAME1 -> name1 = v
                    JsonProductParams.NAME2 -> name2 = v
                    // A decimal comma becomes a dot, so "12,50" becomes "12.50".
                    JsonProductParams.PRICE -> product.price.value = v.replace(',', '.')
                    JsonProductParams.LABEL_TEMPLATE -> product.labelTemplate.value = v
                    JsonProductParams.BARCODE_STRUCTURE -> product.barcodeStructure.value = v
                    JsonProductParams.SHELF_LIFE_IN_DAYS -> product.shelfLife.value = v
                    JsonProductParams.TARE -> product.tare.value = v
                    JsonProductParams.PIECE_WEIGHT -> product.pieceWeight.value = v
                    // Only dots and dashes are removed: "01.02.24" becomes "010224", while
                    // "01/02/24" is kept unchanged.
                    JsonProductParams.MANUFACTURE_DATE -> product.manufactureDate.value = v.replace(".", "").replace("-", "")
                    // Text that is not a number, or an unknown code, falls back to WEIGHT_GOOD.
                    JsonProductParams.PRODUCT_TYPE -> product.productType.value =
                        v.toIntOrNull()?.let { ProductType.getByCSVCodeOrNull(it) } ?: ProductType.WEIGHT_GOOD
                    JsonProductParams.BARCODE_PREFIX_TYPE -> product.barcodePrefixType.value =
                        v.toIntOrNull()?.let { c -> PrefixType.entries.firstOrNull { it.csvCode == c } }
                    JsonProductParams.ROSTEST_CODE -> product.rostestCode.value = v
                    JsonProductParams.SHELF_LIFE_DATE -> product.shelfLifeDate.value = v.replace(".", "").replace("-", "")
                    JsonProductParams.CATEGORY -> if (v != "") {
                        // Names match exactly, case included. A missing category is added at once
                        // with the largest numeric id plus one (ids "1" and "5" give "6"), so
                        // later lines with the same name reuse it.
                        val category = categoryList.firstOrNull { it.name.value == v } ?: CategoryData(
                            idCategory = mutableStateOf(
                                ((categoryList.maxOfOrNull { it.idCategory.value.toIntOrNull() ?: 0 } ?: 0) + 1).toString()
                            ),
                            name = mutableStateOf(v)
                        ).also { categoryList.add(it) }
                        product.category.value = category.idCategory.value
                    }
                    // Every non-empty value makes a new message, even when the same text already
                    // exists, so two products with one composition get two messages.
                    JsonProductParams.MESSAGE -> if (v != "") {
                        val message = MessageData(
                            id = mutableStateOf(
                                ((productsTableMessages.maxOfOrNull { it.id.value.toIntOrNull() ?: 0 } ?: 0) + 1).toString()
                            ),
                            value = mutableStateOf(v)
                        )
                        productsTableMessages.add(message)
                        product.message.value = message.id.value
                    }
                    JsonProductParams.MIN_WEIGHT -> product.minWeight.value = v
                    JsonProductParams.MAX_WEIGHT -> product.maxWeight.value = v
                }
            }
            // Both names end up in name, separated by a newline; name2 of the row stays empty.
            product.name.value = if (name2 != "") name1 + "\n" + name2 else name1
            inputProductList.add(product)
            nextId++
        }
    }
}
