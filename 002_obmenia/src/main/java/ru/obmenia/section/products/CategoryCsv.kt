/*
 * Turns a category record whose two fields carry CsvEnabled numbers 1 and 2 into CategoryData with
 * mutable-state fields.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.mutableStateOf
import ru.obmenia.section.products.classes.CategoryData
import ru.obmenia.section.products.classes.CsvEnabled

data class CategoryCsv(
    @field:CsvEnabled(
        number = 1
    )
    val idCategory: Int? = 0,
    @field:CsvEnabled(
        number = 2
    )
    val name: String = ""
) {
    fun convertToCategoryDto(): CategoryData? {
        // A null or zero id returns null; id 5 with an empty name becomes "Новая категория №5".
        if (idCategory == 0|| idCategory == null) return null else {
            return CategoryData(
                idCategory = mutableStateOf(idCategory.toString()),
                name = mutableStateOf(name.ifEmpty { "Новая категория №$idCategory" })
            )
        }
    }
}
