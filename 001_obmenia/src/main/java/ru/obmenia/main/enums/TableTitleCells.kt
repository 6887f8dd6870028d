/*
 * Table column headers, each pairing a display text with a relative width weight. Several headers
 * reuse the same text with different widths, and the texts are read from resString once, when the
 * enum is first used.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

/**
 * Заголовки столбцов таблиц: title - текст заголовка, width - вес ширины столбца в строке.
 */
enum class TableTitleCells(val title: String, val width: Float) {
    /**
     * PRODUCT and PRODUCT_NAME share the same title text but differ in width, 3 versus 4.
     */
    PRODUCT(resString.productTitle, 3f),
    PRODUCT_CODE(resString.productCode, 1f),
    PRODUCT_PLU(resString.productPLU, 1f),
    PRODUCT_NAME(resString.productTitle, 4f),
    PRODUCT_PRICE(resString.paramPrice, 1f),
    PRODUCT_TYPE(resString.productType, 1.5f),
    PRODUCT_CATEGORY(resString.productCategory, 2f),
    PRODUCT_IMAGE(resString.labelParamImage, 1f),
    CATEGORY_CODE(resString.categoryCode, 1f),
    CATEGORY_NAME(resString.paramCategoryName, 4f),
    PRODUCTS_IN_CATEGORY_COUNT(resString.productsTiedToCategory, 2f),
    MESSAGE_CODE(resString.paramMessageNumber, 1f),
    MESSAGE_TEXT(resString.text, 5f),
    LOT_MANUFACTURING_DATE(resString.productManufacturingDate, 2f),
    LOT_SHELF_LIFE_DATETIME(resString.paramShelfLifeDate, 2f),
    TEMPLATE_NAME(resString.templateTableNameColumn, 5f),
    CONFIG_INFORMATION(resString.configInformation, 1f),
    NUMBER(resString.tableNumber, 0.5f),
    DATE(resString.paramDate, 1f),
    DELETE(resString.delete, 0.3f),
    /**
     * TOP1 to TOP5 build their titles from resString.tableTop plus a digit, e.g. "<tableTop> 3".
     */
    TOP1("${resString.tableTop} 1", 1f),
    TOP2("${resString.tableTop} 2", 1f),
    TOP3("${resString.tableTop} 3", 1f),
    TOP4("${resString.tableTop} 4", 1f),
    TOP5("${resString.tableTop} 5", 1f),
    WEIGHTING_COUNT(resString.weightingsCount, 1f),
    /**
     * Uses the same title text and width as PRODUCT_CODE, kept as a separate entry for the
     * prediction table.
     */
    PREDICT_PRODUCT_CODE(resString.productCode, 1f),
    PREDICT_PRODUCT_PERCENT(resString.predictAccuracyPercent, 1f)
}
