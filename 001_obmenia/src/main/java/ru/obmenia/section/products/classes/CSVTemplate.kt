/*
 * Describes a CSV import template as editable Compose state. By default each template gets one
 * CSVTemplateParam per JsonProductParams entry, in enum order. The ForJSON classes repeat the same
 * shape with plain strings and nullable column fields.
 */
package ru.obmenia.section.products.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import ru.obmenia.main.enums.JsonProductParams

/**
 * Шаблон разбора CSV: для каждого параметра товара — номер (или имя) столбца файла.
 */
data class CSVTemplate(
    val id: Int,
    val name: MutableState<String> = mutableStateOf(""),
    val paramList: MutableList<CSVTemplateParam> =
        JsonProductParams.entries.map { CSVTemplateParam(it) }.toMutableStateList(),
)

/**
 * ParserCustomProductCSV reads gettingColumnNumber first as a 1-based index, and uses
 * gettingColumnName only when the number does not parse as an integer.
 */
data class CSVTemplateParam(
    val param: JsonProductParams,
    val gettingColumnNumber: MutableState<String> = mutableStateOf(""),
    val gettingColumnName: MutableState<String> = mutableStateOf(""),
)

data class CSVTemplateForJSON(
    val id: Int,
    val name: String,
    val paramList: List<CSVTemplateParamForJSON>,
)

data class CSVTemplateParamForJSON(
    val param: String,
    val gettingColumnNumber: String?,
    val gettingColumnName: String?,
)
