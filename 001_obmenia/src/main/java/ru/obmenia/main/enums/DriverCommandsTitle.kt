/*
 * Maps each driver command that a task can run to the DriverCommands constant it executes, the
 * group it is listed under and its display title. Every entry has the same name as its
 * DriverCommands constant, and no two entries share a command. Entries are written group by group,
 * so values() returns them in that grouped order. Each title is read from resString once, when the
 * enum is first initialised, and then stays fixed for the life of the process.
 */
package ru.obmenia.main.enums

import driver.DriverCommands
import ru.obmenia.main.resString

/**
 * Команды драйвера, доступные в диспетчере задач: command - команда драйвера, group - группа в
 * списке, title - название (то же, что показывает строка состояния после команды).
 */
enum class DriverCommandsTitle(val command: DriverCommands, val group: DriverCommandGroups, val title: String) {
    //Файлы
    GET_FILE(DriverCommands.GET_FILE, DriverCommandGroups.FILES, resString.commandGetFile),
    /**
     * Moving an entry to another group changes only where it is listed, not which driver command
     * it runs.
     */
    SEND_FILE(DriverCommands.SEND_FILE, DriverCommandGroups.FILES, resString.commandSendFile),
    SEND_ALL_FILES_FROM_FOLDER(DriverCommands.SEND_ALL_FILES_FROM_FOLDER, DriverCommandGroups.FILES, resString.commandSendAllFilesFromFolder),
    /**
     * The entry name follows the driver constant EXT_GET_CONTENTS_LIST_FROM_FOLDER, while the
     * title comes from commandExtGetContentListFromFolder; renaming one side does not rename the
     * other.
     */
    EXT_GET_CONTENTS_LIST_FROM_FOLDER(DriverCommands.EXT_GET_CONTENTS_LIST_FROM_FOLDER, DriverCommandGroups.FILES, resString.commandExtGetContentListFromFolder),
    CREATE_FOLDER(DriverCommands.CREATE_FOLDER, DriverCommandGroups.FILES, resString.commandCreateFolderOnScale),
    DELETE_FILE_OR_FOLDER(DriverCommands.DELETE_FILE_OR_FOLDER, DriverCommandGroups.FILES, resString.commandDeleteFileOrFolderOnScale),
    PRINT_FILE(DriverCommands.PRINT_FILE, DriverCommandGroups.FILES, resString.commandPrintFile),

    //Товары и сообщения
    ADD_PRODUCT_TO_JSON_DATA(DriverCommands.ADD_PRODUCT_TO_JSON_DATA, DriverCommandGroups.PRODUCTS, resString.commandAddProductToJsonData),
    /**
     * This is the command addCategoryToJSON executes after writing GROUP_CODE and CATEGORY_NAME;
     * the next two entries match addMessageToJSON and addLotOfProductToJSON in the same way.
     */
    ADD_CATEGORY_TO_JSON_DATA(DriverCommands.ADD_CATEGORY_TO_JSON_DATA, DriverCommandGroups.PRODUCTS, resString.commandAddCategoryToJsonData),
    ADD_MESSAGE_TO_JSON_DATA(DriverCommands.ADD_MESSAGE_TO_JSON_DATA, DriverCommandGroups.PRODUCTS, resString.commandAddMessageToJsonData),
    ADD_LOT_OF_PRODUCT_TO_JSON_DATA(DriverCommands.ADD_LOT_OF_PRODUCT_TO_JSON_DATA, DriverCommandGroups.PRODUCTS, resString.commandAddLotOfProductToJsonData),
    /**
     * From here to CLEAR_DB_PRODUCTS_AND_MESSAGES, each title is the same resString value that the
     * matching wrapper passes to changeRequestResult, so the task list and the status line show
     * one text per command.
     */
    GET_USING_GROUP_CODE(DriverCommands.GET_USING_GROUP_CODE, DriverCommandGroups.PRODUCTS, resString.commandGetUsingGroupCode),
    SET_USING_GROUP_CODE(DriverCommands.SET_USING_GROUP_CODE, DriverCommandGroups.PRODUCTS, resString.commandSetUsingGroupCode),
    GET_PACKER(DriverCommands.GET_PACKER, DriverCommandGroups.PRODUCTS, resString.commandGetPacker),
    /**
     * The wrapper setPacker writes PACKER_LEVEL, PACKER_NAME and PACKER_PASSWORD before executing
     * this command; the entry itself carries no parameters.
     */
    SET_PACKER(DriverCommands.SET_PACKER, DriverCommandGroups.PRODUCTS, resString.commandSetPacker),
    DELETE_PACKER(DriverCommands.DELETE_PACKER, DriverCommandGroups.PRODUCTS, resString.commandDeletePacker),
    /**
     * The entry holds only the command; the delete mode and the optional new group are parameters
     * that deleteCategory writes before it runs.
     */
    DELETE_CATEGORY(DriverCommands.DELETE_CATEGORY, DriverCommandGroups.PRODUCTS, resString.commandDeleteCategory),
    /**
     * The kind of clearing is not part of the entry; clearDBProductsAndMessages sends it as
     * TYPE_DB_CLEAR_DATA with code 0, 1 or 2.
     */
    CLEAR_DB_PRODUCTS_AND_MESSAGES(DriverCommands.CLEAR_DB_PRODUCTS_AND_MESSAGES, DriverCommandGroups.PRODUCTS, resString.commandClearDBProductsAndMessages),

    //Формат этикетки
    GET_FORMAT_LABEL(DriverCommands.GET_FORMAT_LABEL, DriverCommandGroups.LABELS, resString.commandGetFormatLabel),
    /**
     * Label commands here mostly come in GET/SET pairs for the same label setting, and each side
     * has its own title string.
     */
    SET_FORMAT_LABEL(DriverCommands.SET_FORMAT_LABEL, DriverCommandGroups.LABELS, resString.commandSetFormatLabel),
    GET_FORMAT_TOTAL_LABEL(DriverCommands.GET_FORMAT_TOTAL_LABEL, DriverCommandGroups.LABELS, resString.commandGetFormatTotalLabel),
    SET_FORMAT_TOTAL_LABEL(DriverCommands.SET_FORMAT_TOTAL_LABEL, DriverCommandGroups.LABELS, resString.commandSetFormatTotalLabel),
    GET_PARAMS_LABEL(DriverCommands.GET_PARAMS_LABEL, DriverCommandGroups.LABELS, resString.commandGetParamsLabel),
    SET_PARAMS_LABEL(DriverCommands.SET_PARAMS_LABEL, DriverCommandGroups.LABELS, resString.commandSetParamsLabel),
    GET_ADDING_PARAMS_LABEL(DriverCommands.GET_ADDING_PARAMS_LABEL, DriverCommandGroups.LABELS, resString.commandGetAddingParamsLabel),
    SET_ADDING_PARAMS_LABEL(DriverCommands.SET_ADDING_PARAMS_LABEL, DriverCommandGroups.LABELS, resString.commandSetAddingParamsLabel),
    GET_FONTS_ITEMS_LABEL(DriverCommands.GET_FONTS_ITEMS_LABEL, DriverCommandGroups.LABELS, resString.commandGetFontsItemsLabel),
    SET_FONTS_ITEMS_LABEL(DriverCommands.SET_FONTS_ITEMS_LABEL, DriverCommandGroups.LABELS, resString.commandSetFontsItemsLabel),
    EXT_GET_ALIGN_PARAMS_LABEL(DriverCommands.EXT_GET_ALIGN_PARAMS_LABEL, DriverCommandGroups.LABELS, resString.commandExtGetAlignParamsLabel),
    EXT_SET_ALIGN_PARAMS_LABEL(DriverCommands.EXT_SET_ALIGN_PARAMS_LABEL, DriverCommandGroups.LABELS, resString.commandExtSetAlignParamsLabel),
    EXT_GET_DATAMATRIX_LABEL_ITEM(DriverCommands.EXT_GET_DATAMATRIX_LABEL_ITEM, DriverCommandGroups.LABELS, resString.commandGetDatamatrixLabelItem),
    EXT_SET_DATAMATRIX_LABEL_ITEM(DriverCommands.EXT_SET_DATAMATRIX_LABEL_ITEM, DriverCommandGroups.LABELS, resString.commandSetDatamatrixLabelItem),
    GET_USER_TEXT(DriverCommands.GET_USER_TEXT, DriverCommandGroups.LABELS, resString.commandGetUserText),
    SET_USER_TEXT(DriverCommands.SET_USER_TEXT, DriverCommandGroups.LABELS, resString.commandSetUserText),
    /**
     * The UTF-8 variants reuse the plain title and append " (UTF-8)", so changing
     * commandGetUserText changes both entries; the shop-name pair below works the same way.
     */
    GET_USER_TEXT_UTF8(DriverCommands.GET_USER_TEXT_UTF8, DriverCommandGroups.LABELS, "${resString.commandGetUserText} (UTF-8)"),
    SET_USER_TEXT_UTF8(DriverCommands.SET_USER_TEXT_UTF8, DriverCommandGroups.LABELS, "${resString.commandSetUserText} (UTF-8)"),
    GET_NAME_SHOP(DriverCommands.GET_NAME_SHOP, DriverCommandGroups.LABELS, resString.commandGetNameShop),
    SET_NAME_SHOP(DriverCommands.SET_NAME_SHOP, DriverCommandGroups.LABELS, resString.commandSetNameShop),
    GET_NAME_SHOP_UTF8(DriverCommands.GET_NAME_SHOP_UTF8, DriverCommandGroups.LABELS, "${resString.commandGetNameShop} (UTF-8)"),
    SET_NAME_SHOP_UTF8(DriverCommands.SET_NAME_SHOP_UTF8, DriverCommandGroups.LABELS, "${resString.commandSetNameShop} (UTF-8)"),
    GET_SHOP_ADDRESS(DriverCommands.GET_SHOP_ADDRESS, DriverCommandGroups.LABELS, resString.commandGetShopAddress),
    SET_SHOP_ADDRESS(DriverCommands.SET_SHOP_ADDRESS, DriverCommandGroups.LABELS, resString.commandSetShopAddress),
    GET_CURRENCY(DriverCommands.GET_CURRENCY, DriverCommandGroups.LABELS, resString.commandGetCurrency),
    SET_CURRENCY(DriverCommands.SET_CURRENCY, DriverCommandGroups.LABELS, resString.commandSetCurrency),
    GET_AVAILABLE_FONTS(DriverCommands.GET_AVAILABLE_FONTS, DriverCommandGroups.LABELS, resString.commandGetAvailableFonts),
    LOAD_IMAGE(DriverCommands.LOAD_IMAGE, DriverCommandGroups.LABELS, resString.commandLoadImage),
    GET_PICTURE_SIZE(DriverCommands.GET_PICTURE_SIZE, DriverCommandGroups.LABELS, resString.commandGetPictureSize),
    /**
     * The four ADD_JSON_LABEL_*_ITEM entries each have their own title, separate from
     * SEND_JSON_LABEL_DATA and GET_JSON_LABEL_DATA that follow.
     */
    ADD_JSON_LABEL_TEXT_ITEM(DriverCommands.ADD_JSON_LABEL_TEXT_ITEM, DriverCommandGroups.LABELS, resString.commandAddJsonLabelTextItem),
    ADD_JSON_LABEL_BARCODE_ITEM(DriverCommands.ADD_JSON_LABEL_BARCODE_ITEM, DriverCommandGroups.LABELS, resString.commandAddJsonLabelBarcodeItem),
    ADD_JSON_LABEL_IMAGE_ITEM(DriverCommands.ADD_JSON_LABEL_IMAGE_ITEM, DriverCommandGroups.LABELS, resString.commandAddJsonLabelImageItem),
    ADD_JSON_LABEL_GRAPHIC_ITEM(DriverCommands.ADD_JSON_LABEL_GRAPHIC_ITEM, DriverCommandGroups.LABELS, resString.commandAddJsonLabelGraphicItem),
    SEND_JSON_LABEL_DATA(DriverCommands.SEND_JSON_LABEL_DATA, DriverCommandGroups.LABELS, resString.commandSendJsonLabelData),
    GET_JSON_LABEL_DATA(DriverCommands.GET_JSON_LABEL_DATA, DriverCommandGroups.LABELS, resString.commandGetJsonLabelData),
    PRINT_LABEL(DriverCommands.PRINT_LABEL, DriverCommandGroups.LABELS, resString.commandPrintLabel),

    //Штрихкод
    GET_PREFIX_BARCODE_TYPE(DriverCommands.GET_PREFIX_BARCODE_TYPE, DriverCommandGroups.BARCODE, resString.commandGetPrefixBarcodeType),
    /**
     * Every barcode entry apart from the JSON pair at the end of the group uses a title key that
     * matches its own command name.
     */
    SET_PREFIX_BARCODE_TYPE(DriverCommands.SET_PREFIX_BARCODE_TYPE, DriverCommandGroups.BARCODE, resString.commandSetPrefixBarcodeType),
    GET_BARCODE_STRUCTURE(DriverCommands.GET_BARCODE_STRUCTURE, DriverCommandGroups.BARCODE, resString.commandGetBarcodeStructure),
    SET_BARCODE_STRUCTURE(DriverCommands.SET_BARCODE_STRUCTURE, DriverCommandGroups.BARCODE, resString.commandSetBarcodeStructure),
    GET_PARAMS_PREFIXES_BARCODE(DriverCommands.GET_PARAMS_PREFIXES_BARCODE, DriverCommandGroups.BARCODE, resString.commandGetParamsPrefixesBarcode),
    SET_PARAM_PREFIX_BARCODE(DriverCommands.SET_PARAM_PREFIX_BARCODE, DriverCommandGroups.BARCODE, resString.commandSetParamPrefixBarcode),
    GET_JSON_BARCODE_STRUCTURES(DriverCommands.GET_JSON_BARCODE_STRUCTURES, DriverCommandGroups.BARCODE, resString.commandGetJsonBarcodeStructures),
    SET_JSON_BARCODE_STRUCTURES(DriverCommands.SET_JSON_BARCODE_STRUCTURES, DriverCommandGroups.BARCODE, resString.commandSetJsonBarcodeStructures),

    //Драйвер
    CHANGE_DRIVER_LANG(DriverCommands.CHANGE_DRIVER_LANG, DriverCommandGroups.DRIVER, resString.commandChangeDriverLang),

    //Система
    SET_SCALE_NUMBER(DriverCommands.SET_SCALE_NUMBER, DriverCommandGroups.SYSTEM, resString.commandSetScaleNumber),
    /**
     * SET_ZERO and SET_TARE are listed with the system commands, since there is no separate
     * weighing group in this enum.
     */
    EXT_SET_SCENARIO(DriverCommands.EXT_SET_SCENARIO, DriverCommandGroups.SYSTEM, resString.commandExtSetScenario),
    EXT_RELOAD_FRONT_APPLICATION(DriverCommands.EXT_RELOAD_FRONT_APPLICATION, DriverCommandGroups.SYSTEM, resString.commandExtReloadFrontApplication),
    BEEP(DriverCommands.BEEP, DriverCommandGroups.SYSTEM, resString.commandBeep),
    SET_ZERO(DriverCommands.SET_ZERO, DriverCommandGroups.SYSTEM, resString.commandSetZero),
    SET_TARE(DriverCommands.SET_TARE, DriverCommandGroups.SYSTEM, resString.commandSetTare),

    //Состояние весов
    QUERY_STATE_SCALES(DriverCommands.QUERY_STATE_SCALES, DriverCommandGroups.STATES, resString.commandQueryStateScales),
    /**
     * None of the state entries has a SET_ counterpart in this enum.
     */
    GET_SCALE_INFORMATION(DriverCommands.GET_SCALE_INFORMATION, DriverCommandGroups.STATES, resString.commandGetScaleInformation),
    GET_OBMENIA_PROTOCOL_VERSION(DriverCommands.GET_OBMENIA_PROTOCOL_VERSION, DriverCommandGroups.STATES, resString.commandGetObmeniaProtocolVersion),
    EXT_GET_VERSION_FRONT_APPLICATION(DriverCommands.EXT_GET_VERSION_FRONT_APPLICATION, DriverCommandGroups.STATES, resString.commandExtGetVersionFrontApplication),
    EXT_GET_MODEL_SCALES(DriverCommands.EXT_GET_MODEL_SCALES, DriverCommandGroups.STATES, resString.commandExtGetModelScales),
    EXT_GET_SERIAL_NUMBER(DriverCommands.EXT_GET_SERIAL_NUMBER, DriverCommandGroups.STATES, resString.commandExtGetSerialNumber),
    EXT_GET_SCENARIOS_LIST(DriverCommands.EXT_GET_SCENARIOS_LIST, DriverCommandGroups.STATES, resString.commandExtGetScenarioList),

    //Распознавание
    START_PREDICTION(DriverCommands.START_PREDICTION, DriverCommandGroups.PREDICTION, resString.commandStartPrediction),
    /**
     * The list ends with a trailing comma and no semicolon, so adding members or a companion
     * object to this enum needs a semicolon after the last entry.
     */
    CONFIRM_ITEM_AFTER_PREDICTION(DriverCommands.CONFIRM_ITEM_AFTER_PREDICTION, DriverCommandGroups.PREDICTION, resString.commandConfirmItemAfterPrediction),
}
