/*
 * Ties the JSON key of each product field to a localized title. Most keys are the constant name in
 * camel case, but PRODUCT_TYPE uses "type" and SHELF_LIFE_DATE uses "sellByDate", so keys must be
 * read from jsonParamName, not built from the name.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class JsonProductParams(val jsonParamName: String, val title: String) {
    ID("id", "ID"),
    CODE("code", resString.paramItemCode),
    PLU_NUMBER("pluNumber", resString.paramPLUNumber),
    NAME1("name1", resString.paramNameFirst),
    NAME2("name2", resString.paramNameSecond),
    PRICE("price", resString.paramPrice),
    LABEL_TEMPLATE("labelTemplate", resString.paramLabelFormat),
    BARCODE_STRUCTURE("barcodeStructure", resString.paramBCFormat),
    SHELF_LIFE_IN_DAYS("shelfLifeInDays", resString.paramShelfLifeInDays),
    TARE("tare", resString.paramTare),
    PIECE_WEIGHT("pieceWeight", resString.paramPieceWeight),
    MANUFACTURE_DATE("manufactureDate", resString.paramManufacturedDate),
    PRODUCT_TYPE("type", resString.paramGoodsType),
    BARCODE_PREFIX_TYPE("barcodePrefixType", resString.paramPrefixBCType),
    ROSTEST_CODE("rostestCode", resString.paramROSTEST),
    SHELF_LIFE_DATE("sellByDate", resString.paramShelfLifeDate),
    CATEGORY("category", resString.paramCategoryName),
    MESSAGE("message", resString.paramComposition),
    MIN_WEIGHT("minWeight", resString.paramMinWeight),
    MAX_WEIGHT("maxWeight", resString.paramMaxWeight);

    companion object {
        /**
         * Matches the enum constant name, not jsonParamName: findByName("PRICE") returns PRICE,
         * but findByName("price") returns null.
         */
        fun findByName(str: String): JsonProductParams? = entries.firstOrNull { it.name == str }
    }
}
