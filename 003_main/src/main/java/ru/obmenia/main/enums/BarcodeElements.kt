/*
 * Lists the kinds of element a barcode layout can hold. Each element has a display title, a
 * BarcodeElementsType and a default value. How that default value is read depends on the type: a
 * digit count for LENGTH, a pattern for DATE and TIME, and a barcode type name for TYPE. getByName
 * turns a stored name back into an element.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

/**
 * The title is a lambda, so resString.value is read on every call and the text follows whatever
 * that value holds at the time.
 */
enum class BarcodeElements(
    val title: () -> String,
    val type: BarcodeElementsType,
    val defaultTypeValue: String,
    val textMaxLength: Int? = null
) {
    PREFIX({ resString.value.prefixTitle }, BarcodeElementsType.LENGTH, "2"),
    CODE({ resString.value.codeTitle }, BarcodeElementsType.LENGTH, "7"),
    PLU({ resString.value.pluTitle }, BarcodeElementsType.LENGTH, "7"),
    QUANTITY({ resString.value.quantityTitle }, BarcodeElementsType.LENGTH, "6"),
    TARE({ resString.value.tareTitle }, BarcodeElementsType.LENGTH, "5"),
    PRICE({ resString.value.priceTitle }, BarcodeElementsType.LENGTH, "6"),
    COST({ resString.value.costTitle }, BarcodeElementsType.LENGTH, "6"),
    MANUFDATE({ resString.value.manufDateTitle }, BarcodeElementsType.DATE, "DDMMYY"),
    SHLDATE({ resString.value.shlDateTitle }, BarcodeElementsType.DATE, "DDMMYY"),
    SHLTIME({ resString.value.productShelfLifeTime }, BarcodeElementsType.TIME, "HHMM"),
    WRAPTYPE({ resString.value.paramWrappingType }, BarcodeElementsType.LENGTH, "2"),
    /**
     * The AI title is a literal string and does not come from resString.
     */
    AI({ "AI" }, BarcodeElementsType.TEXT, "2"),
    TEXT({ resString.value.staticText }, BarcodeElementsType.TEXT, "Test"),
    /**
     * The default is the constant name of SupportedBarcodeType.EAN_13. Renaming that constant
     * changes the default stored here.
     */
    CHECKSUM({ resString.value.checkSum }, BarcodeElementsType.TYPE, SupportedBarcodeType.EAN_13.name),
    GTIN({ resString.value.paramGTIN }, BarcodeElementsType.LENGTH, "8"),
    TOTAL_WEIGHT_OR_QUANTITY({ resString.value.labelParamTotalWeight + "/" + resString.value.totalQuantity }, BarcodeElementsType.LENGTH, "6"),
    TOTAL_WEIGHT({ resString.value.labelParamTotalWeight }, BarcodeElementsType.LENGTH, "6"),
    TOTAL_PACKAGES({ resString.value.labelParamPackagesCount }, BarcodeElementsType.LENGTH, "6"),
    IN_RECOGNITION_TOP_FLAG({ resString.value.paramBarcodeInRecognitionTopFlag }, BarcodeElementsType.LENGTH, "1"),
    TOP_1({ resString.value.paramBarcodeProductCodeInTop1 }, BarcodeElementsType.LENGTH, "7"),
    TOP_2({ resString.value.paramBarcodeProductCodeInTop2 }, BarcodeElementsType.LENGTH, "7"),
    TOP_3({ resString.value.paramBarcodeProductCodeInTop3 }, BarcodeElementsType.LENGTH, "7"),
    TOP_4({ resString.value.paramBarcodeProductCodeInTop4 }, BarcodeElementsType.LENGTH, "7"),
    TOP_5({ resString.value.paramBarcodeProductCodeInTop5 }, BarcodeElementsType.LENGTH, "7"),
    TOP_N({ resString.value.paramBarcodeInTopNFlag }, BarcodeElementsType.LENGTH, "1"),
    /**
     * CART_PRODUCTS is the only entry that sets textMaxLength, to 1, with a default of ";". Every
     * other entry leaves it null.
     */
    CART_PRODUCTS({ resString.value.paramBarcodeCartProductList }, BarcodeElementsType.TEXT, ";", 1);

    companion object {

        /**
         * Scans values() and looks for an exact, case-sensitive match of the name. It returns null
         * when nothing matches, where valueOf would throw instead.
         */
        fun getByName(name: String): BarcodeElements? {
            BarcodeElements.values().forEach { element ->
                if (element.name == name)
                    return element
            }
            return null
        }
    }
}
