package ru.obmenia.main

// Данные товара (PLU) для команд GET/SET_DATA_ABOUT_PRODUCT и расширенных
data class PLUData(
    val pLUNumber: Int? = null,
    val itemCode: Int? = null,
    val nameFirst: String = "",
    val nameSecond: String = "",
    val price: Int? = null,
    val shelfLife: Int? = null,
    val tare: Int? = null,
    val useGroupCodeAsProp: Int? = null,
    val groupCode: Int? = null,
    val manufacturedDateDay: Int? = null,
    val manufacturedDateMonth: Int? = null,
    val manufacturedDateYear: Int? = null,
    val messageNumber: Int? = null,
    val rOSTEST: String = "",
    val labelFormat: Int? = null,
    val bCFormat: Int? = null,
    val expiryDateDay: Int? = null,
    val expiryDateMonth: Int? = null,
    val expiryDateYear: Int? = null,
    val eCode: Int = 0
)
