/*
 * Holds the product section's lists and selected page numbers as Compose snapshot state, so
 * composables reading them recompose on any list or page change.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

/**
 * Page numbers start at 1; each instance gets fresh state holders, but copy() shares the same
 * lists and page states with the original.
 */
data class ProductTableData(
    val categories: MutableList<CategoryData> = mutableStateListOf(),
    val labelTemplates: MutableList<LabelTemplateData> = mutableStateListOf(),
    val messages: MutableList<MessageData> = mutableStateListOf(),
    val productRates: MutableList<ProductRateData> = mutableStateListOf(),
    val products: MutableList<ProductData> = mutableStateListOf(),
    val productsSelectedPage: MutableState<Int> = mutableStateOf(1),
    val categoriesSelectedPage: MutableState<Int> = mutableStateOf(1),
    val messagesSelectedPage: MutableState<Int> = mutableStateOf(1)
)
