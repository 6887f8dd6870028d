/*
 * Holds the fixed catalogue of hint lines shown for driver parameters: each constant pairs an
 * option code with a display text, usually in the form "<code> - <description>". Descriptions come
 * from resString, from titles or names of other enums, or from literal symbols and sizes.
 * Constants with an empty code carry only explanatory text, such as a range, unit or character
 * limit, while constants with a code describe one allowed value. Codes repeat across groups (many
 * groups reuse "0" and "1"), so a code means something only within its group and a caller must
 * pick constants by name. Nothing here checks input; the ranges and limits exist only as text.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

/**
 * Both properties are fixed when each constant is built, which happens once, when the enum class
 * is first loaded. Every resString lookup inside text is read at that moment, so if resString
 * later returns different strings, these texts keep the earlier ones.
 */
enum class DriverParamsHints(val code: String, val text: String) {
    /**
     * Localization hints use the three-letter code itself as the value. LANGUAGE_CODE below uses
     * the same six language labels but with numeric codes.
     */
    LOCALIZATION_RUS("rus", "rus - ${resString.russian}"),
    LOCALIZATION_ENG("eng", "eng - ${resString.english}"),
    LOCALIZATION_ZHO("zho", "zho - ${resString.chinese}"),
    LOCALIZATION_KAZ("kaz", "kaz - ${resString.kazakh}"),
    LOCALIZATION_KIR("kir", "kir - ${resString.kyrgyz}"),
    LOCALIZATION_ARM("arm", "arm - ${resString.armenian}"),

    /**
     * Date and time formats both restart numbering at 0, so DATE_FORMAT_0 and TIME_FORMAT_0 share
     * the code "0" and can only be told apart by constant.
     */
    DATE_FORMAT_0("0", "0 - ${resString.dateFormatDDMMYY}"),
    DATE_FORMAT_1("1", "1 - ${resString.dateFormatYYMMDD}"),
    DATE_FORMAT_2("2", "2 - ${resString.dateFormatMMDDYY}"),

    TIME_FORMAT_0("0", "0 - ${resString.timeFormat12}"),
    TIME_FORMAT_1("1", "1 - ${resString.timeFormat24}"),
    /**
     * TIME and DATE have an empty code, so they are descriptive hints rather than selectable
     * values. Their text is the bare resource string with no code prefix.
     */
    TIME("", resString.hintTime),
    DATE("", resString.hintDate),

    /**
     * Logging level codes are spaced 5, 10, 20, 30, 40 rather than consecutive. The code string
     * and the number at the start of the text are written separately and must agree, for example
     * "20" with "20 - " plus the information label.
     */
    LOGIN_TYPE_5("5", "5 - ${resString.loggingTypeTrace}"),
    LOGIN_TYPE_10("10", "10 - ${resString.loggingTypeDebug}"),
    LOGIN_TYPE_20("20", "20 - ${resString.loggingTypeInformation}"),
    LOGIN_TYPE_30("30", "30 - ${resString.loggingTypeWarning}"),
    LOGIN_TYPE_40("40", "40 - ${resString.loggingTypeError}"),

    /**
     * The same six language labels as the LOCALIZATION group, in the same order from rus to arm,
     * but coded numerically 0 to 5.
     */
    LANGUAGE_CODE_0("0", "0 - ${resString.russian}"),
    LANGUAGE_CODE_1("1", "1 - ${resString.english}"),
    LANGUAGE_CODE_2("2", "2 - ${resString.chinese}"),
    LANGUAGE_CODE_3("3", "3 - ${resString.kazakh}"),
    LANGUAGE_CODE_4("4", "4 - ${resString.kyrgyz}"),
    LANGUAGE_CODE_5("5", "5 - ${resString.armenian}"),

    /**
     * This single hint explains only the special value 0; other durations have no entry.
     */
    SCREEN_MESSAGE_DURATION("0", "0 - ${resString.noTimeLimits}"),

    /**
     * First label format table: codes 0 to 9 name fixed sizes starting at 58x30. The values 10 to
     * 99 share one hint with an empty code, which marks them as edited formats.
     */
    LABEL_FORMAT_0("0", "0 - 58x30"),
    LABEL_FORMAT_1("1", "1 - 58x40"),
    LABEL_FORMAT_2("2", "2 - 58x50"),
    LABEL_FORMAT_3("3", "3 - 58x60"),
    LABEL_FORMAT_4("4", "4 - 58x40 (${resString.withMarkings})"),
    LABEL_FORMAT_5("5", "5 - 58x60 (${resString.withMarkings})"),
    LABEL_FORMAT_6("6", "6 - 58x80"),
    LABEL_FORMAT_7("7", "7 - 58x90"),
    LABEL_FORMAT_8("8", "8 - 58x100"),
    LABEL_FORMAT_9("9", "9 - 58x120"),
    LABEL_FORMAT_10_99("", "10 - 99 (${resString.edited})"),

    /**
     * The second label format table shifts every size up by one compared with the first: 0 is the
     * default, 1 is 58x30, and so on up to 10 for 58x120, with 11 to 100 edited. The same code
     * means a different size in each table; code 4, for example, is 58x40 with markings in the
     * first table and 58x60 in the second. Use the table that matches the parameter.
     */
    LABEL_FORMAT_0_2("0", "0 - ${resString.default}"),
    LABEL_FORMAT_1_2("1", "1 - 58x30"),
    LABEL_FORMAT_2_2("2", "2 - 58x40"),
    LABEL_FORMAT_3_2("3", "3 - 58x50"),
    LABEL_FORMAT_4_2("4", "4 - 58x60"),
    LABEL_FORMAT_5_2("5", "5 - 58x40 (${resString.withMarkings})"),
    LABEL_FORMAT_6_2("6", "6 - 58x60 (${resString.withMarkings})"),
    LABEL_FORMAT_7_2("7", "7 - 58x80"),
    LABEL_FORMAT_8_2("8", "8 - 58x90"),
    LABEL_FORMAT_9_2("9", "9 - 58x100"),
    LABEL_FORMAT_10_2("10", "10 - 58x120"),
    LABEL_FORMAT_11_100_2("", "11 - 100 (${resString.edited})"),

    /**
     * Coordinate and label width hints are text only; the limits 0-53, 0-120 and 0-58 are not
     * enforced here.
     */
    RANGE_X("", "${resString.range}: 0-53"),
    RANGE_Y("", "${resString.range}: 0-120"),
    LABEL_WIDTH_RANGE("", "${resString.range}: 0-58"),
    BC_TEST_LINE_0("0", "0 - ${resString.withoutLine}"),
    BC_TEST_LINE_1("1", "1 - ${resString.withLine}"),
    /**
     * Picture and font hints have empty codes and describe only a limit, a byte cap or a unit.
     */
    PICTURE_NUMBER("", "${resString.range}: 1-4"),
    PICTURE_LINE_DATA("", resString.bytesLimit),
    PICTURE_SIZE("", resString.valueInMillimeters),
    FONT("", "${resString.range}: 0-6"),
    /**
     * Two string-number hints exist because the allowed range depends on what the string holds: 1
     * to 5 for static text properties and 1 to 2 for the shop name.
     */
    STRING_NUMBER_1_5("", "${resString.range}: 1-5 (${resString.paramStaticTextProp})"),
    STRING_NUMBER_1_2("", "${resString.range}: 1-2 (${resString.paramShopName})"),
    /**
     * This hint, like PRODUCT_NAME, ROSTEST and MESSAGE_STRING below, states a maximum length
     * only. No truncation or rejection happens in this enum.
     */
    STATIC_TEXT_PROP("", "${resString.charactersMaximumNumber}: 30"),
    FONT_ALIGN_0("0", "0 - ${resString.positioningLeft}"),
    FONT_ALIGN_1("1", "1 - ${resString.positioningCenter}"),
    FONT_ALIGN_2("2", "2 - ${resString.positioningRight}"),
    FILE_PATH_HINT("", resString.filePathHint),

    /**
     * Currency codes 0 to 12 are paired with literal symbols or abbreviations instead of resString
     * text, so these texts do not follow the interface language.
     */
    CURRENCY_CODE_0("0", "0 - ₽"),
    CURRENCY_CODE_1("1", "1 - $"),
    CURRENCY_CODE_2("2", "2 - €"),
    CURRENCY_CODE_3("3", "3 - 元"),
    CURRENCY_CODE_4("4", "4 - ¥"),
    CURRENCY_CODE_5("5", "5 - ₼"),
    CURRENCY_CODE_6("6", "6 - ֏"),
    CURRENCY_CODE_7("7", "7 - Br"),
    CURRENCY_CODE_8("8", "8 - ₸"),
    CURRENCY_CODE_9("9", "9 - L"),
    CURRENCY_CODE_10("10", "10 - m"),
    CURRENCY_CODE_11("11", "11 - ₴"),
    CURRENCY_CODE_12("12", "12 - с."),

    TYPE_DB_CLEAR_DATA_0("0", "0 - ${resString.clearingGoodsAndMessages}"),
    TYPE_DB_CLEAR_DATA_1("1", "1 - ${resString.clearingOnlyGoods}"),
    TYPE_DB_CLEAR_DATA_2("2", "2 - ${resString.clearingOnlyMessages}"),
    TYPE_DB_CLEAR_DATA_3("3", "3 - ${resString.clearingMarkingCodes}"),

    /**
     * These generic numeric range hints all have empty codes, and their bounds appear only in the
     * text; RANGE_1_9999, for example, shows the range label followed by ": 1-9999".
     */
    RANGE_0_99("", "${resString.range}: 0-99"),
    RANGE_0_255("", "${resString.range}: 0-255"),
    RANGE_1_9999("", "${resString.range}: 1-9999"),
    RANGE_0_65535("", "${resString.range}: 0-65535"),
    RANGE_1_65535("", "${resString.range}: 1-65535"),
    RANGE_1_999999("", "${resString.range}: 1-999999"),
    RANGE_1_9999999("", "${resString.range}: 1-9999999"),

    PRODUCT_NAME("", "${resString.charactersMaximumNumber}: 28"),
    ROSTEST("", "${resString.charactersMaximumNumber}: 4"),
    /**
     * Only two codes here. The text for 0 reads the same paramGroupCode string that
     * LABEL_ITEM_TYPE_6 uses, so editing that resource changes both hints.
     */
    USE_GROUP_CODE_AS_PROP_0("0", "0 - ${resString.paramGroupCode}"),
    USE_GROUP_CODE_AS_PROP_1("1", "1 - ${resString.paramManufacturedDate}"),

    MESSAGE_STRING("", "${resString.charactersMaximumNumber}: 50"),

    PREFIX_BC_TYPE_0("0", "0 - ${resString.prefixScaleNumber}"),
    PREFIX_BC_TYPE_1("1", "1 - ${resString.prefixGroupCode}"),
    PREFIX_BC_TYPE_2("2", "2 - ${resString.prefixProductType}"),
    PREFIX_BC_TYPE_3("3", "3 - ${resString.prefixGS1}"),

    /**
     * Barcode format codes are sparse (0, 6 to 9, 15 and 255). Apart from 0, each text reuses the
     * title of the matching ShtrihBarcodeType constant, but the code string is a literal that has
     * to be kept in step with it by hand.
     */
    BC_FORMAT_0("0", "0 - ${resString.default}"),
    BC_FORMAT_6("6", "6 - ${ShtrihBarcodeType.BARCODE_6.title}"),
    BC_FORMAT_7("7", "7 - ${ShtrihBarcodeType.BARCODE_7.title}"),
    BC_FORMAT_8("8", "8 - ${ShtrihBarcodeType.BARCODE_8.title}"),
    BC_FORMAT_9("9", "9 - ${ShtrihBarcodeType.BARCODE_9.title}"),
    BC_FORMAT_15("15", "15 - ${ShtrihBarcodeType.BARCODE_15.title}"),
    BC_FORMAT_255("255", "255 - ${ShtrihBarcodeType.STATIC.title}"),

    PREFIX_TYPE_0("0", "0 – ${resString.prefixWeight}"),
    PREFIX_TYPE_1("1", "1 - ${resString.prefixPiece}"),
    PREFIX_TYPE_2("2", "2 – ${resString.prefixTotal}"),

    /**
     * File type codes 0 to 10 overlap other groups' numbering; FILE_TYPE_0 and
     * FILE_DATA_SEPARATOR_0, for example, both carry "0".
     */
    FILE_TYPE_0("0", "0 - ${resString.fileTypeAnyFile}"),
    FILE_TYPE_1("1", "1 - ${resString.fileTypeConfigFile}"),
    FILE_TYPE_2("2", "2 - ${resString.fileTypeAPKFile}"),
    FILE_TYPE_3("3", "3 - ${resString.fileTypeLogFile}"),
    FILE_TYPE_4("4", "4 - ${resString.fileTypeCSVProductsFile}"),
    FILE_TYPE_5("5", "5 - ${resString.fileTypeRetailBackupFile}"),
    FILE_TYPE_6("6", "6 - ${resString.fileTypeCSVCategoriesFile}"),
    FILE_TYPE_7("7", "7 - ${resString.fileTypeScaleBackupFile}"),
    FILE_TYPE_8("8", "8 - ${resString.fileTypeCSVMessagesFile}"),
    FILE_TYPE_9("9", "9 - ${resString.fileTypeMarkingCodes}"),
    FILE_TYPE_10("10", "10 - ${resString.fileTypeJSONItems}"),

    /**
     * The first entry explains the parameter. Codes 0 and 1 choose a semicolon or a comma, which
     * the text shows in quotes.
     */
    FILE_DATA_SEPARATOR_HINT("", resString.fileDataSeparatorHint),
    FILE_DATA_SEPARATOR_0("0", "0 - \";\""),
    FILE_DATA_SEPARATOR_1("1", "1 - \",\""),

    SCALE_SAVE_FOLDER_HINT1("", resString.scaleSaveFolderHint1),
    SCALE_SAVE_FOLDER_HINT2("", resString.scaleSaveFolderHint2),

    FILE_ON_SCALE_HINT("", resString.hintFileOnScale),

    /**
     * Backup hints run in this order: introductory lines, one line per bit position 0 to 4, a
     * further explanation, then what a bit value means (0 exclude, 1 include). All have empty
     * codes, so none is a selectable value. By these texts the value is read bit by bit; for
     * example, setting bits 0 and 2 gives 1 + 4 = 5.
     */
    BACKUP_PARAM_HINT1("", resString.backupParamHint1),
    BACKUP_PARAM_HINT2("", resString.backupParamHint2),
    BACKUP_PARAM_0B("", "0 ${resString.bit}: ${resString.backupContentSettingsFile}"),
    BACKUP_PARAM_1B("", "1 ${resString.bit}: ${resString.backupContentObmeniaFolder}"),
    BACKUP_PARAM_2B("", "2 ${resString.bit}: ${resString.backupContentProductsFile}"),
    BACKUP_PARAM_3B("", "3 ${resString.bit}: ${resString.backupContentLabelsFile}"),
    BACKUP_PARAM_4B("", "4 ${resString.bit}: ${resString.backupContentRetailBotFile}"),
    BACKUP_PARAM_HINT3("", resString.backupParamHint3),
    BACKUP_PARAM_0("", "0 - ${resString.exclude}"),
    BACKUP_PARAM_1("", "1 - ${resString.include}"),

    ITEM_CODE_HINT("", resString.itemCodeHint),

    /**
     * Protocol choice: 0 is UDP and 1 is TCP. The text is a literal and is not localized.
     */
    PROTOCOL_UDP("0", "0 - udp"),
    PROTOCOL_TCP("1", "1 - tcp"),

    /**
     * This is a unit hint only; it states grams and does no conversion.
     */
    IN_GRAMS("", resString.hintValueInGrams),

    STATIC_BARCODE_HINT("", resString.staticBarcodeHint),
    /**
     * Static barcode codes come from BarcodeTypes.id through toString, and the same id starts the
     * text, so code and text stay in step with that enum whatever the id values are.
     */
    STATIC_BARCODE_TYPE_EAN_8(
        BarcodeTypes.EAN_8.id.toString(),
        "${BarcodeTypes.EAN_8.id} - ${BarcodeTypes.EAN_8.title}"
    ),
    STATIC_BARCODE_TYPE_EAN_13(
        BarcodeTypes.EAN_13.id.toString(),
        "${BarcodeTypes.EAN_13.id} - ${BarcodeTypes.EAN_13.title}"
    ),
    STATIC_BARCODE_TYPE_UPC_A(
        BarcodeTypes.UPC_A.id.toString(),
        "${BarcodeTypes.UPC_A.id} - ${BarcodeTypes.UPC_A.title}"
    ),
    STATIC_BARCODE_TYPE_UPC_E(
        BarcodeTypes.UPC_E.id.toString(),
        "${BarcodeTypes.UPC_E.id} - ${BarcodeTypes.UPC_E.title}"
    ),

    GOODS_TYPE_HINT("", resString.goodsTypeHint),

    /**
     * Label item entries use the name of a LabelTextItems or LabelBarcodeItems constant as the
     * code, and the text is that name, " - " and a description. Renaming the referenced constant
     * changes the code string as well. The numbers 1 to 51 in these constant names are separate
     * from the code values.
     */
    LABEL_ITEM_TYPE_1(
        LabelTextItems.NAME_PRODUCT.name,
        LabelTextItems.NAME_PRODUCT.name + " - ${resString.labelParamItemName}"
    ),
    LABEL_ITEM_TYPE_2(
        LabelTextItems.NAME_SHOP.name,
        LabelTextItems.NAME_SHOP.name + " - ${resString.paramShopName}"
    ),
    LABEL_ITEM_TYPE_3(
        LabelTextItems.SHOP_ADDRESS.name,
        LabelTextItems.SHOP_ADDRESS.name + " - ${resString.paramShopAddress}"
    ),
    LABEL_ITEM_TYPE_4(
        LabelTextItems.NUMBER_PLU.name,
        LabelTextItems.NUMBER_PLU.name + " - ${resString.paramPLUNumber}"
    ),
    LABEL_ITEM_TYPE_5(
        LabelTextItems.CODE_PRODUCT.name,
        LabelTextItems.CODE_PRODUCT.name + " - ${resString.paramItemCode}"
    ),
    LABEL_ITEM_TYPE_6(
        LabelTextItems.GROUP_CODE.name,
        LabelTextItems.GROUP_CODE.name + " - ${resString.paramGroupCode}"
    ),
    LABEL_ITEM_TYPE_7(
        LabelTextItems.MESSAGES.name,
        LabelTextItems.MESSAGES.name + " - ${resString.labelParamMessage}"
    ),
    LABEL_ITEM_TYPE_8(
        LabelTextItems.TEXT_LABEL_NUMBER.name,
        LabelTextItems.TEXT_LABEL_NUMBER.name + " - ${resString.labelParamInscriptionLabelNumber}"
    ),
    LABEL_ITEM_TYPE_9(
        LabelTextItems.NUMBER_LABEL.name,
        LabelTextItems.NUMBER_LABEL.name + " - ${resString.paramLabelNumber}"
    ),
    LABEL_ITEM_TYPE_10(
        LabelTextItems.TEXT_SCALES_NUMBER.name,
        LabelTextItems.TEXT_SCALES_NUMBER.name + " - ${resString.labelParamInscriptionScaleNumber}"
    ),
    LABEL_ITEM_TYPE_11(
        LabelTextItems.NUMBER_SCALES.name,
        LabelTextItems.NUMBER_SCALES.name + " - ${resString.paramScaleNumber}"
    ),
    LABEL_ITEM_TYPE_12(
        LabelTextItems.PACKER_NAME.name,
        LabelTextItems.PACKER_NAME.name + " - ${resString.paramPackerName}"
    ),
    LABEL_ITEM_TYPE_13(
        LabelTextItems.TEXT_PACKED.name,
        LabelTextItems.TEXT_PACKED.name + " - ${resString.labelParamInscriptionPacked}"
    ),
    LABEL_ITEM_TYPE_14(
        LabelTextItems.DATE.name,
        LabelTextItems.DATE.name + " - ${resString.paramDate}"
    ),
    LABEL_ITEM_TYPE_15(
        LabelTextItems.TIME.name,
        LabelTextItems.TIME.name + " - ${resString.paramTime}"
    ),
    LABEL_ITEM_TYPE_16(
        LabelTextItems.TEXT_DATE_SHELF_LIFE.name,
        LabelTextItems.TEXT_DATE_SHELF_LIFE.name + " - ${resString.labelParamInscriptionShelfLifeDate}"
    ),
    LABEL_ITEM_TYPE_17(
        LabelTextItems.DATE_SHELF_LIFE.name,
        LabelTextItems.DATE_SHELF_LIFE.name + " - ${resString.paramShelfLifeDate}"
    ),
    LABEL_ITEM_TYPE_18(
        LabelTextItems.TEXT_EXPIRATION_DATE.name,
        LabelTextItems.TEXT_EXPIRATION_DATE.name + " - ${resString.labelParamInscriptionShelfLifeInDays}"
    ),
    LABEL_ITEM_TYPE_19(
        LabelTextItems.DATE_SHELF_LIFE_IN_DAYS.name,
        LabelTextItems.DATE_SHELF_LIFE_IN_DAYS.name + " - ${resString.paramShelfLifeInDays}"
    ),
    LABEL_ITEM_TYPE_20(
        LabelTextItems.TEXT_DATE_CREATE.name,
        LabelTextItems.TEXT_DATE_CREATE.name + " - ${resString.labelParamInscriptionManufacturingDate}"
    ),
    LABEL_ITEM_TYPE_21(
        LabelTextItems.DATE_MANUFACTURING.name,
        LabelTextItems.DATE_MANUFACTURING.name + " - ${resString.productManufacturingDate}"
    ),
    LABEL_ITEM_TYPE_22(
        LabelTextItems.TEXT_WEIGHT.name,
        LabelTextItems.TEXT_WEIGHT.name + " - ${resString.labelParamInscriptionMass}"
    ),
    LABEL_ITEM_TYPE_23(
        LabelTextItems.WEIGHT.name,
        LabelTextItems.WEIGHT.name + " - ${resString.paramWeight}"
    ),
    LABEL_ITEM_TYPE_24(
        LabelTextItems.TEXT_TARE.name,
        LabelTextItems.TEXT_TARE.name + " - ${resString.labelParamInscriptionTare}"
    ),
    LABEL_ITEM_TYPE_25(
        LabelTextItems.TARE.name,
        LabelTextItems.TARE.name + " - ${resString.paramTare}"
    ),
    LABEL_ITEM_TYPE_26(
        LabelTextItems.TEXT_GROSS_WEIGHT.name,
        LabelTextItems.TEXT_GROSS_WEIGHT.name + " - ${resString.labelParamInscriptionGrossWeight}"
    ),
    LABEL_ITEM_TYPE_27(
        LabelTextItems.GROSS_WEIGHT.name,
        LabelTextItems.GROSS_WEIGHT.name + " - ${resString.labelParamGrossWeight}"
    ),
    LABEL_ITEM_TYPE_28(
        LabelTextItems.CALCULATED_NET_WEIGHT.name,
        LabelTextItems.CALCULATED_NET_WEIGHT.name + " - ${resString.labelParamNetWeight}"
    ),
    LABEL_ITEM_TYPE_29(
        LabelTextItems.TEXT_PRICE.name,
        LabelTextItems.TEXT_PRICE.name + " - ${resString.labelParamInscriptionPrice}"
    ),
    LABEL_ITEM_TYPE_30(
        LabelTextItems.PRICE_PRODUCT.name,
        LabelTextItems.PRICE_PRODUCT.name + " - ${resString.paramPrice}"
    ),
    LABEL_ITEM_TYPE_31(
        LabelTextItems.TEXT_DISCOUNT_PRICE.name,
        LabelTextItems.TEXT_DISCOUNT_PRICE.name + " - ${resString.labelParamInscriptionDiscountPrice}"
    ),
    LABEL_ITEM_TYPE_32(
        LabelTextItems.DISCOUNT_PRICE.name,
        LabelTextItems.DISCOUNT_PRICE.name + " - ${resString.labelParamDiscountPrice}"
    ),
    LABEL_ITEM_TYPE_33(
        LabelTextItems.TEXT_COST.name,
        LabelTextItems.TEXT_COST.name + " - ${resString.labelParamInscriptionCost}"
    ),
    LABEL_ITEM_TYPE_34(
        LabelTextItems.COST.name,
        LabelTextItems.COST.name + " - ${resString.paramCost}"
    ),
    LABEL_ITEM_TYPE_35(
        LabelTextItems.TEXT_DISCOUNT_COST.name,
        LabelTextItems.TEXT_DISCOUNT_COST.name + " - ${resString.labelParamInscriptionDiscountCost}"
    ),
    LABEL_ITEM_TYPE_36(
        LabelTextItems.DISCOUNT_COST.name,
        LabelTextItems.DISCOUNT_COST.name + " - ${resString.labelParamDiscountCost}"
    ),
    LABEL_ITEM_TYPE_37(
        LabelTextItems.QUANTITY_OPERATIONS_SUM.name,
        LabelTextItems.QUANTITY_OPERATIONS_SUM.name + " - ${resString.labelParamSumOperationsAmount}"
    ),
    LABEL_ITEM_TYPE_38(
        LabelTextItems.CURRENCY_EQUIVALENT_COST.name,
        LabelTextItems.CURRENCY_EQUIVALENT_COST.name + " - ${resString.labelParamGrossEquivValue}"
    ),
    LABEL_ITEM_TYPE_39(
        LabelTextItems.TEXT_GLOBAL_1.name,
        LabelTextItems.TEXT_GLOBAL_1.name + " - ${resString.labelParamText1}"
    ),
    LABEL_ITEM_TYPE_40(
        LabelTextItems.TEXT_GLOBAL_2.name,
        LabelTextItems.TEXT_GLOBAL_2.name + " - ${resString.labelParamText2}"
    ),
    LABEL_ITEM_TYPE_41(
        LabelTextItems.TEXT_GLOBAL_3.name,
        LabelTextItems.TEXT_GLOBAL_3.name + " - ${resString.labelParamText3}"
    ),
    LABEL_ITEM_TYPE_42(
        LabelTextItems.TEXT_GLOBAL_4.name,
        LabelTextItems.TEXT_GLOBAL_4.name + " - ${resString.labelParamText4}"
    ),
    LABEL_ITEM_TYPE_43(
        LabelTextItems.TEXT_GLOBAL_5.name,
        LabelTextItems.TEXT_GLOBAL_5.name + " - ${resString.labelParamText5}"
    ),
    /**
     * Entries 44 and 45 draw on LabelBarcodeItems instead of LabelTextItems. Entry 44 takes its
     * description from that enum's title, and entry 45 from resString.
     */
    LABEL_ITEM_TYPE_44(
        LabelBarcodeItems.DATAMATRIX.name,
        LabelBarcodeItems.DATAMATRIX.name + " - ${LabelBarcodeItems.DATAMATRIX.title}"
    ),
    LABEL_ITEM_TYPE_45(
        LabelBarcodeItems.BARCODE.name,
        LabelBarcodeItems.BARCODE.name + " - ${resString.labelParamBarcode}"
    ),
    /**
     * From entry 46 onward, each description is the referenced LabelTextItems constant's own title
     * instead of a resString value.
     */
    LABEL_ITEM_TYPE_46(
        LabelTextItems.TEXT_TOTAL_VALUE.name,
        LabelTextItems.TEXT_TOTAL_VALUE.name + " - ${LabelTextItems.TEXT_TOTAL_VALUE.title}"
    ),
    LABEL_ITEM_TYPE_47(
        LabelTextItems.TOTAL_VALUE.name,
        LabelTextItems.TOTAL_VALUE.name + " - ${LabelTextItems.TOTAL_VALUE.title}"
    ),
    LABEL_ITEM_TYPE_48(
        LabelTextItems.TEXT_PACKAGES_COUNT.name,
        LabelTextItems.TEXT_PACKAGES_COUNT.name + " - ${LabelTextItems.TEXT_PACKAGES_COUNT.title}"
    ),
    LABEL_ITEM_TYPE_49(
        LabelTextItems.PACKAGES_COUNT.name,
        LabelTextItems.PACKAGES_COUNT.name + " - ${LabelTextItems.PACKAGES_COUNT.title}"
    ),
    LABEL_ITEM_TYPE_50(
        LabelTextItems.TIME_MANUFACTURING.name,
        LabelTextItems.TIME_MANUFACTURING.name + " - ${LabelTextItems.TIME_MANUFACTURING.title}"
    ),
    LABEL_ITEM_TYPE_51(
        LabelTextItems.TIME_SHELF_LIFE.name,
        LabelTextItems.TIME_SHELF_LIFE.name + " - ${LabelTextItems.TIME_SHELF_LIFE.title}"
    ),

    ADDING_WITH_CLEARING("0", "0 - ${resString.itemsAddingTypeWithClearing}"),
    ADDING_WITHOUT_CLEARING("1", "1 - ${resString.itemsAddingTypeWithoutClearing}"),

    PREDICTION_CONFIRM_WITHOUT_WAITING("0", "0 - ${resString.predictionConfirmWithoutWaiting}"),
    PREDICTION_CONFIRM_WITH_RETRAINING("1", "1 - ${resString.predictionConfirmWithRetraining}"),
    PREDICTION_CONFIRM_WITHOUT_RETRAINING("2", "2 - ${resString.predictionConfirmWithoutRetraining}"),

    CATEGORY_DELETE_TYPE_0("0", "0 - ${resString.hintCategoryDeleteType0}"),
    CATEGORY_DELETE_TYPE_1("1", "1 - ${resString.hintCategoryDeleteType1}"),
    CATEGORY_DELETE_TYPE_2("2", "2 - ${resString.hintCategoryDeleteType2}"),
    /**
     * This entry sits with the category delete types and also uses code "0", the same as
     * CATEGORY_DELETE_TYPE_0. Its text explains what 0 means for the category id parameter.
     */
    CATEGORY_ID_FOR_DELETE("0", "0 - ${resString.hintCategoryIdForDelete}"),

    /**
     * Rotation codes step by 90 degrees: code n stands for n × 90°, so 3 is 270°.
     */
    LABEL_ITEM_ROTATE_0("0", "0 - 0°"),
    LABEL_ITEM_ROTATE_1("1", "1 - 90°"),
    LABEL_ITEM_ROTATE_2("2", "2 - 180°"),
    LABEL_ITEM_ROTATE_3("3", "3 - 270°"),

    /**
     * Shelf-life units use ShelfLifeTypes names as codes and that enum's text as the description.
     * For example, the code is "DAYS" and the text is "DAYS - " followed by the days label.
     */
    SHELF_LIFE_IN_HOURS(ShelfLifeTypes.HOURS.name, ShelfLifeTypes.HOURS.name + " - ${ShelfLifeTypes.HOURS.text}"),
    SHELF_LIFE_IN_DAYS(ShelfLifeTypes.DAYS.name, ShelfLifeTypes.DAYS.name + " - ${ShelfLifeTypes.DAYS.text}"),
    SHELF_LIFE_IN_WEEKS(ShelfLifeTypes.WEEKS.name, ShelfLifeTypes.WEEKS.name + " - ${ShelfLifeTypes.WEEKS.text}"),
    SHELF_LIFE_IN_MONTHS(ShelfLifeTypes.MONTHS.name, ShelfLifeTypes.MONTHS.name + " - ${ShelfLifeTypes.MONTHS.text}"),
    SHELF_LIFE_IN_YEARS(ShelfLifeTypes.YEARS.name, ShelfLifeTypes.YEARS.name + " - ${ShelfLifeTypes.YEARS.text}"),
    SHELF_LIFE_NOT_LIMITED(
        ShelfLifeTypes.NOT_LIMITED.name,
        ShelfLifeTypes.NOT_LIMITED.name + " - ${ShelfLifeTypes.NOT_LIMITED.text}"
    ),

    /**
     * A generic on/off pair for any two-state parameter: 0 means off and 1 means on.
     */
    DISABLED("0", "0 - ${resString.off}"),
    ENABLED("1", "1 - ${resString.on}"),
}
