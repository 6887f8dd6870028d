/*
 * Describes every text item a label can carry, giving each a title from resString, an optional
 * maxLen, a currency flag and up to four DriverParams entries. In every entry the four
 * DriverParams are either all set or all left null, so an item has either a full x, y, font and
 * align set (their names end in X_POS and Y_POS and start with FONT_ and ALIGN_) or none.
 * Declaration order fixes each entry's ordinal and the order of entries, and most TEXT_ entries
 * other than TEXT_GLOBAL_ ones sit directly before a related value entry, as TEXT_TARE before
 * TARE.
 */
package ru.obmenia.main.enums

import driver.DriverParams

import ru.obmenia.main.resString

/**
 * Every constructor argument except title has a default, so an entry that names only title gets
 * maxLen null, withCurrency false and no DriverParams; withCurrency is true in just four entries:
 * PRICE_PRODUCT, DISCOUNT_PRICE, COST and DISCOUNT_COST.
 */
enum class LabelTextItems(
    val title: String,
    val maxLen: Int? = null,
    val withCurrency: Boolean = false,
    val xParam: DriverParams? = null,
    val yParam: DriverParams? = null,
    val fParam: DriverParams? = null,
    val aParam: DriverParams? = null
    ) {

    /**
     * NAME_PRODUCT and NAME_SHOP share maxLen 28; the product name's DriverParams use the
     * GOODS_NAME prefix rather than the entry's own name.
     */
    NAME_PRODUCT(
        title = resString.labelParamItemName,
        maxLen = 28,
        xParam = DriverParams.GOODS_NAME_X_POS,
        yParam = DriverParams.GOODS_NAME_Y_POS,
        fParam = DriverParams.FONT_GOODS_NAME,
        aParam = DriverParams.ALIGN_GOODS_NAME
    ),
    NAME_SHOP(
        title = resString.paramShopName,
        maxLen = 28,
        xParam = DriverParams.SHOP_NAME_X_POS,
        yParam = DriverParams.SHOP_NAME_Y_POS,
        fParam = DriverParams.FONT_SHOP_NAME,
        aParam = DriverParams.ALIGN_SHOP_NAME
    ),
    /**
     * SHOP_ADDRESS has the largest maxLen here, 53, and is one of twelve entries with no
     * DriverParams at all.
     */
    SHOP_ADDRESS(
        title = resString.paramShopAddress,
        maxLen = 53,
    ),
    /**
     * NUMBER_PLU and CODE_PRODUCT both have maxLen 5.
     */
    NUMBER_PLU(
        title = resString.paramPLUNumber,
        maxLen = 5,
        xParam = DriverParams.PLU_NUMBER_X_POS,
        yParam = DriverParams.PLU_NUMBER_Y_POS,
        fParam = DriverParams.FONT_PLU_NUMBER,
        aParam = DriverParams.ALIGN_PLU_NUMBER
    ),
    CODE_PRODUCT(
        title = resString.paramItemCode,
        maxLen = 5,
        xParam = DriverParams.ITEM_CODE_X_POS,
        yParam = DriverParams.ITEM_CODE_Y_POS,
        fParam = DriverParams.FONT_ITEM_CODE,
        aParam = DriverParams.ALIGN_ITEM_CODE
    ),
    /**
     * GROUP_CODE sets all four DriverParams but no maxLen, so its maxLen stays null.
     */
    GROUP_CODE(
        title = resString.paramGroupCode,
        xParam = DriverParams.GROUP_CODE_X_POS,
        yParam = DriverParams.GROUP_CODE_Y_POS,
        fParam = DriverParams.FONT_GROUP_CODE,
        aParam = DriverParams.ALIGN_GROUP_CODE
    ),
    MESSAGES(
        title = resString.labelParamMessage,
        maxLen = 50,
        xParam = DriverParams.MESSAGE_X_POS,
        yParam = DriverParams.MESSAGE_Y_POS,
        fParam = DriverParams.FONT_MESSAGE,
        aParam = DriverParams.ALIGN_MESSAGE
    ),
    /**
     * TEXT_LABEL_NUMBER's DriverParams use the INSCR_ prefix, as do those of every other TEXT_
     * entry that has them except the TEXT_GLOBAL_ ones; NUMBER_LABEL follows with maxLen 4.
     */
    TEXT_LABEL_NUMBER(
        title = resString.labelParamInscriptionLabelNumber,
        xParam = DriverParams.INSCR_LABEL_NUMBER_X_POS,
        yParam = DriverParams.INSCR_LABEL_NUMBER_Y_POS,
        fParam = DriverParams.FONT_INSCR_LABEL_NUMBER,
        aParam = DriverParams.ALIGN_INSCR_LABEL_NUMBER
    ),
    NUMBER_LABEL(
        title = resString.paramLabelNumber,
        maxLen = 4,
        xParam = DriverParams.LABEL_NUMBER_X_POS,
        yParam = DriverParams.LABEL_NUMBER_Y_POS,
        fParam = DriverParams.FONT_LABEL_NUMBER,
        aParam = DriverParams.ALIGN_LABEL_NUMBER
    ),
    TEXT_SCALES_NUMBER(
        title = resString.labelParamInscriptionScaleNumber,
        xParam = DriverParams.INSCR_SCALES_NUMBER_X_POS,
        yParam = DriverParams.INSCR_SCALES_NUMBER_Y_POS,
        fParam = DriverParams.FONT_INSCR_SCALES_NUMBER,
        aParam = DriverParams.ALIGN_INSCR_SCALES_NUMBER
    ),
    /**
     * NUMBER_SCALES has the smallest maxLen in the enum, 2.
     */
    NUMBER_SCALES(
        title = resString.paramScaleNumber,
        maxLen = 2,
        xParam = DriverParams.SCALES_NUMBER_X_POS,
        yParam = DriverParams.SCALES_NUMBER_Y_POS,
        fParam = DriverParams.FONT_SCALES_NUMBER,
        aParam = DriverParams.ALIGN_SCALES_NUMBER
    ),
    /**
     * PACKER_NAME's position params use the PACKER_NAME_ prefix but its font and align use
     * FONT_PACKER and ALIGN_PACKER, so a search by one prefix misses the other pair.
     */
    PACKER_NAME(
        title = resString.paramPackerName,
        maxLen = 50,
        xParam = DriverParams.PACKER_NAME_X_POS,
        yParam = DriverParams.PACKER_NAME_Y_POS,
        fParam = DriverParams.FONT_PACKER,
        aParam = DriverParams.ALIGN_PACKER
    ),
    /**
     * TEXT_PACKED takes its DriverParams from the INSCR_PACKAGE group.
     */
    TEXT_PACKED(
        title = resString.labelParamInscriptionPacked,
        xParam = DriverParams.INSCR_PACKAGE_X_POS,
        yParam = DriverParams.INSCR_PACKAGE_Y_POS,
        fParam = DriverParams.FONT_INSCR_PACKAGE,
        aParam = DriverParams.ALIGN_INSCR_PACKAGE
    ),
    /**
     * DATE and TIME carry a full DriverParams set but leave maxLen null.
     */
    DATE(
        title = resString.paramDate,
        xParam = DriverParams.DATE_X_POS,
        yParam = DriverParams.DATE_Y_POS,
        fParam = DriverParams.FONT_DATE,
        aParam = DriverParams.ALIGN_DATE
    ),
    TIME(
        title = resString.paramTime,
        xParam = DriverParams.TIME_X_POS,
        yParam = DriverParams.TIME_Y_POS,
        fParam = DriverParams.FONT_TIME,
        aParam = DriverParams.ALIGN_TIME
    ),
    TEXT_DATE_SHELF_LIFE(
        title = resString.labelParamInscriptionShelfLifeDate,
        xParam = DriverParams.INSCR_SHELF_LIFE_DATE_X_POS,
        yParam = DriverParams.INSCR_SHELF_LIFE_DATE_Y_POS,
        fParam = DriverParams.FONT_INSCR_SHELF_LIFE_DATE,
        aParam = DriverParams.ALIGN_INSCR_SHELF_LIFE_DATE
    ),
    DATE_SHELF_LIFE(
        title = resString.paramShelfLifeDate,
        xParam = DriverParams.SHELF_LIFE_DATE_X_POS,
        yParam = DriverParams.SHELF_LIFE_DATE_Y_POS,
        fParam = DriverParams.FONT_SHELF_LIFE_DATE,
        aParam = DriverParams.ALIGN_SHELF_LIFE_DATE
    ),
    /**
     * TIME_SHELF_LIFE, like TIME_MANUFACTURING, sets only title, so it has no DriverParams and a
     * null maxLen, unlike DATE_SHELF_LIFE above.
     */
    TIME_SHELF_LIFE(
        title = resString.productShelfLifeTime,
    ),
    /**
     * TEXT_EXPIRATION_DATE and DATE_SHELF_LIFE_IN_DAYS use the INSCR_SHELF_LIFE_IN_DAYS and
     * SHELF_LIFE_IN_DAYS groups, not names built from their entry names.
     */
    TEXT_EXPIRATION_DATE(
        title = resString.labelParamInscriptionShelfLifeInDays,
        xParam = DriverParams.INSCR_SHELF_LIFE_IN_DAYS_X_POS,
        yParam = DriverParams.INSCR_SHELF_LIFE_IN_DAYS_Y_POS,
        fParam = DriverParams.FONT_INSCR_SHELF_LIFE_IN_DAYS,
        aParam = DriverParams.ALIGN_INSCR_SHELF_LIFE_IN_DAYS,
    ),
    DATE_SHELF_LIFE_IN_DAYS(
        title = resString.paramShelfLifeInDays,
        xParam = DriverParams.SHELF_LIFE_IN_DAYS_X_POS,
        yParam = DriverParams.SHELF_LIFE_IN_DAYS_Y_POS,
        fParam = DriverParams.FONT_SHELF_LIFE_IN_DAYS,
        aParam = DriverParams.ALIGN_SHELF_LIFE_IN_DAYS,
    ),
    /**
     * TEXT_DATE_CREATE and DATE_MANUFACTURING map to the INSCR_MANUFACTURED and MANUFACTURED_DATE
     * groups.
     */
    TEXT_DATE_CREATE(
        title = resString.labelParamInscriptionManufacturingDate,
        xParam = DriverParams.INSCR_MANUFACTURED_X_POS,
        yParam = DriverParams.INSCR_MANUFACTURED_Y_POS,
        fParam = DriverParams.FONT_INSCR_MANUFACTURED,
        aParam = DriverParams.ALIGN_INSCR_MANUFACTURED,
    ),
    DATE_MANUFACTURING(
        title = resString.productManufacturingDate,
        xParam = DriverParams.MANUFACTURED_DATE_X_POS,
        yParam = DriverParams.MANUFACTURED_DATE_Y_POS,
        fParam = DriverParams.FONT_MANUFACTURED_DATE,
        aParam = DriverParams.ALIGN_MANUFACTURED_DATE,
    ),
    TIME_MANUFACTURING(
        title = resString.productManufacturingTime,
    ),
    TEXT_WEIGHT(
        title = resString.labelParamInscriptionMass,
        xParam = DriverParams.INSCR_WEIGHT_X_POS,
        yParam = DriverParams.INSCR_WEIGHT_Y_POS,
        fParam = DriverParams.FONT_INSCR_WEIGHT,
        aParam = DriverParams.ALIGN_INSCR_WEIGHT,
    ),
    /**
     * WEIGHT, GROSS_WEIGHT, CALCULATED_NET_WEIGHT and TOTAL_VALUE share maxLen 9, while TARE below
     * has 11.
     */
    WEIGHT(
        title = resString.paramWeight,
        maxLen = 9,
        xParam = DriverParams.WEIGHT_X_POS,
        yParam = DriverParams.WEIGHT_Y_POS,
        fParam = DriverParams.FONT_WEIGHT,
        aParam = DriverParams.ALIGN_WEIGHT,
    ),
    /**
     * TEXT_TARE has no DriverParams although TARE has a full set, so this pair does not follow the
     * pattern of TEXT_WEIGHT and WEIGHT.
     */
    TEXT_TARE(
        title = resString.labelParamInscriptionTare,
    ),
    TARE(
        title = resString.paramTare,
        maxLen = 11,
        xParam = DriverParams.TARE_X_POS,
        yParam = DriverParams.TARE_Y_POS,
        fParam = DriverParams.FONT_TARE,
        aParam = DriverParams.ALIGN_TARE,
    ),
    /**
     * The gross and net weight entries take their DriverParams from the INSCR_BRUTTO, BRUTTO and
     * NETTO groups.
     */
    TEXT_GROSS_WEIGHT(
        title = resString.labelParamInscriptionGrossWeight,
        xParam = DriverParams.INSCR_BRUTTO_X_POS,
        yParam = DriverParams.INSCR_BRUTTO_Y_POS,
        fParam = DriverParams.FONT_INSCR_BRUTTO,
        aParam = DriverParams.ALIGN_INSCR_BRUTTO,
    ),
    GROSS_WEIGHT(
        title = resString.labelParamGrossWeight,
        maxLen = 9,
        xParam = DriverParams.BRUTTO_X_POS,
        yParam = DriverParams.BRUTTO_Y_POS,
        fParam = DriverParams.FONT_BRUTTO,
        aParam = DriverParams.ALIGN_BRUTTO,
    ),
    CALCULATED_NET_WEIGHT(
        title = resString.labelParamNetWeight,
        maxLen = 9,
        xParam = DriverParams.NETTO_X_POS,
        yParam = DriverParams.NETTO_Y_POS,
        fParam = DriverParams.FONT_NETTO,
        aParam = DriverParams.ALIGN_NETTO,
    ),
    /**
     * From TEXT_TOTAL_VALUE through PACKAGES_COUNT no entry has DriverParams; TOTAL_VALUE has
     * maxLen 9 and PACKAGES_COUNT has maxLen 3.
     */
    TEXT_TOTAL_VALUE(
        title = resString.labelParamInscriptionTotalWeight,
    ),
    TOTAL_VALUE(
        title = resString.labelParamTotalWeight,
        maxLen = 9,
    ),
    TEXT_PACKAGES_COUNT(
        title = resString.labelParamInscriptionPackagesCount,
    ),
    PACKAGES_COUNT(
        title = resString.labelParamPackagesCount,
        maxLen = 3,
    ),
    TEXT_PRICE(
        title = resString.labelParamInscriptionPrice,
        xParam = DriverParams.INSCR_PRICE_X_POS,
        yParam = DriverParams.INSCR_PRICE_Y_POS,
        fParam = DriverParams.FONT_INSCR_PRICE,
        aParam = DriverParams.ALIGN_INSCR_PRICE,
    ),
    /**
     * PRICE_PRODUCT and COST are the only entries with both withCurrency true and DriverParams;
     * DISCOUNT_PRICE and DISCOUNT_COST also set withCurrency but have none, and all four use
     * maxLen 10.
     */
    PRICE_PRODUCT(
        title = resString.paramPrice,
        maxLen = 10,
        withCurrency = true,
        xParam = DriverParams.PRICE_X_POS,
        yParam = DriverParams.PRICE_Y_POS,
        fParam = DriverParams.FONT_PRICE,
        aParam = DriverParams.ALIGN_PRICE,
    ),
    TEXT_DISCOUNT_PRICE(
        title = resString.labelParamInscriptionDiscountPrice,
    ),
    DISCOUNT_PRICE(
        title = resString.labelParamDiscountPrice,
        maxLen = 10,
        withCurrency = true,
    ),
    TEXT_COST(
        title = resString.labelParamInscriptionCost,
        xParam = DriverParams.INSCR_COST_X_POS,
        yParam = DriverParams.INSCR_COST_Y_POS,
        fParam = DriverParams.FONT_INSCR_COST,
        aParam = DriverParams.ALIGN_INSCR_COST,
    ),
    COST(
        title = resString.paramCost,
        maxLen = 10,
        withCurrency = true,
        xParam = DriverParams.COST_X_POS,
        yParam = DriverParams.COST_Y_POS,
        fParam = DriverParams.FONT_COST,
        aParam = DriverParams.ALIGN_COST,
    ),
    TEXT_DISCOUNT_COST(
        title = resString.labelParamInscriptionDiscountCost,
    ),
    DISCOUNT_COST(
        title = resString.labelParamDiscountCost,
        maxLen = 10,
        withCurrency = true,
    ),
    /**
     * QUANTITY_OPERATIONS_SUM maps to the SUM_COUNT group with maxLen 4.
     */
    QUANTITY_OPERATIONS_SUM(
        title = resString.labelParamSumOperationsAmount,
        maxLen = 4,
        xParam = DriverParams.SUM_COUNT_X_POS,
        yParam = DriverParams.SUM_COUNT_Y_POS,
        fParam = DriverParams.FONT_SUM_COUNT,
        aParam = DriverParams.ALIGN_SUM_COUNT,
    ),
    /**
     * CURRENCY_EQUIVALENT_COST has maxLen 10 like the price and cost entries but leaves
     * withCurrency false.
     */
    CURRENCY_EQUIVALENT_COST(
        title = resString.labelParamGrossEquivValue,
        maxLen = 10,
        xParam = DriverParams.CURR_EQUIV_X_POS,
        yParam = DriverParams.CURR_EQUIV_Y_POS,
        fParam = DriverParams.FONT_CURR_EQUIV,
        aParam = DriverParams.ALIGN_CURR_EQUIV,
    ),

    // Дополнительные
    TEXT_GLOBAL_1(
        title = resString.labelParamText1,
        maxLen = 30,
        xParam = DriverParams.STATIC_TEXT1_X_POS,
        yParam = DriverParams.STATIC_TEXT1_Y_POS,
        fParam = DriverParams.FONT_STATIC_TEXT1,
        aParam = DriverParams.ALIGN_STATIC_TEXT1,
    ),
    /**
     * TEXT_GLOBAL_1 above and the entries through TEXT_GLOBAL_5 follow one pattern: maxLen 30 and
     * the STATIC_TEXT group with the same number.
     */
    TEXT_GLOBAL_2(
        title = resString.labelParamText2,
        maxLen = 30,
        xParam = DriverParams.STATIC_TEXT2_X_POS,
        yParam = DriverParams.STATIC_TEXT2_Y_POS,
        fParam = DriverParams.FONT_STATIC_TEXT2,
        aParam = DriverParams.ALIGN_STATIC_TEXT2,
    ),
    TEXT_GLOBAL_3(
        title = resString.labelParamText3,
        maxLen = 30,
        xParam = DriverParams.STATIC_TEXT3_X_POS,
        yParam = DriverParams.STATIC_TEXT3_Y_POS,
        fParam = DriverParams.FONT_STATIC_TEXT3,
        aParam = DriverParams.ALIGN_STATIC_TEXT3,
    ),
    TEXT_GLOBAL_4(
        title = resString.labelParamText4,
        maxLen = 30,
        xParam = DriverParams.STATIC_TEXT4_X_POS,
        yParam = DriverParams.STATIC_TEXT4_Y_POS,
        fParam = DriverParams.FONT_STATIC_TEXT4,
        aParam = DriverParams.ALIGN_STATIC_TEXT4,
    ),
    /**
     * As the last entry, TEXT_GLOBAL_5 has the highest ordinal; an entry appended after it leaves
     * all other ordinals unchanged, while one inserted earlier shifts every later one.
     */
    TEXT_GLOBAL_5(
        title = resString.labelParamText5,
        maxLen = 30,
        xParam = DriverParams.STATIC_TEXT5_X_POS,
        yParam = DriverParams.STATIC_TEXT5_Y_POS,
        fParam = DriverParams.FONT_STATIC_TEXT5,
        aParam = DriverParams.ALIGN_STATIC_TEXT5,
    )
}
