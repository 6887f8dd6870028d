/*
 * Holds one product's editable fields, each wrapped in a Compose MutableState so that composables
 * reading a field recompose when it changes. Numeric-looking values such as price, tare and shelf
 * life are kept as strings, defaulting to empty, while id starts at 1, productType at WEIGHT_GOOD,
 * deleted at false and barcodePrefixType at null.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.PrefixType
import ru.obmenia.main.ProductType

/**
 * Because the properties are MutableState references, a data-class copy() shares the same state
 * holders, so editing a field of the copy also changes the original.
 */
data class ProductData(
        val id: MutableState<Int> = mutableStateOf(1),

        val code: MutableState<String> = mutableStateOf(""),
        val pluNumber: MutableState<String> = mutableStateOf(""),
        val name: MutableState<String> = mutableStateOf(""),
        val name2: MutableState<String> = mutableStateOf(""),
        val price: MutableState<String> = mutableStateOf(""),
        val labelTemplate: MutableState<String> = mutableStateOf(""),
        val barcodeStructure: MutableState<String> = mutableStateOf(""),
        val shelfLifeInDays: MutableState<String> = mutableStateOf(""),
        val tare: MutableState<String> = mutableStateOf(""),
        val manufactureDate: MutableState<String> = mutableStateOf(""),
        val information: MutableState<String> = mutableStateOf(""),
        val type: MutableState<String> = mutableStateOf(""),

        val barcodePrefixType: MutableState<PrefixType?> = mutableStateOf(null),
        val rostestCode: MutableState<String> = mutableStateOf(""),
        val sellByDate: MutableState<String> = mutableStateOf(""),
        val category: MutableState<String> = mutableStateOf(""),
        val productType: MutableState<ProductType> = mutableStateOf(ProductType.WEIGHT_GOOD),
        val deleted: MutableState<Boolean> = mutableStateOf(false),
        val message: MutableState<String> = mutableStateOf(""),
)
