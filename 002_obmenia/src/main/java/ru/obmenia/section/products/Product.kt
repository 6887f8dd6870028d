/*
 * Holds one product record as an immutable value, serialized and deserialized with Gson under
 * version control.
 */
package ru.obmenia.section.products

import com.google.gson.annotations.Since

/**
 * Every field carries Since(0.1), so a Gson built with a version below 0.1 skips all of them.
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so fields absent
 * from JSON keep these defaults.
 */
data class Product(
    @field:Since(0.1) val id: Int = 1,
    @field:Since(0.1) val code: Int = 0,
    @field:Since(0.1) val pluNumber: Int? = null,
    @field:Since(0.1) val name: String = "",
    @field:Since(0.1) val price: Double = 0.0,
    @field:Since(0.1) val labelTemplate: Int? = null,
    @field:Since(0.1) val barcodeStructure: String? = null,
    @field:Since(0.1) val shelfLifeInDays: Int = 0,
    @field:Since(0.1) val tare: Double? = null,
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
)
