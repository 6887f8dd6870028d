package ru.obmenia.section.products.parsers

import ru.obmenia.section.products.ProductCsv
import ru.obmenia.section.products.classes.MessageData
import ru.obmenia.section.products.classes.ProductData

/**
 * Разбор товаров из CSV выгрузки DIGI QLoad (строки уже прочитаны в CP866). Столбцы читаются
 * в порядке ProductCsv, разделитель ';'. Товары добавляются в inputProducts с id по порядку.
 */
class ParserDigiQLoadCSV(
    private val file: List<String>,
    private val inputProducts: MutableList<ProductData>,
    private val messages: MutableList<MessageData>
) {
    fun parseAllData() {
        val firstId = (inputProducts.maxOfOrNull { it.id.value } ?: 0) + 1
        CsvParser(file.joinToString("\n"), ";", "\n", ProductCsv::class.java)
            .parseAllData(true)
            .map { it.convertToProductDto() }
            .forEachIndexed { i, product ->
                product.id.value = firstId + i
                inputProducts.add(product)
            }
    }
}
