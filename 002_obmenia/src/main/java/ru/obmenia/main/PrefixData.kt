package ru.obmenia.main

// Тип префикса и префиксы штрихкода (весовой, штучный, итоговый)
data class PrefixData(
    val prefixType: Int? = null,
    val prefixBCWeightGoods: Int? = null,
    val prefixBCPieceGoods: Int? = null,
    val prefixBCTotalLabel: Int? = null,
    val error: Int? = null
)
