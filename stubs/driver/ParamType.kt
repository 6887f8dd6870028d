// Stand-in for the scales driver (older call form used by Scale Driver Test): a device's outside
// code, not rebuilt here. Only the names the project's files use exist.
package driver

import driver.DriverParams.*

/**
 * Parameters of the older call form. [p] is the parameter of the newer form with the same meaning:
 * both forms then share one value, so the stand-in serves them with one piece of code. Parameters
 * without a counterpart keep their own value.
 */
enum class ParamType(val p: DriverParams? = null) {
    AdminPassword(PASSWORD), AdvancedMode(ADVANCED_MODE), AlignBrutto(ALIGN_BRUTTO), AlignCost(ALIGN_COST), AlignCurrEquiv(ALIGN_CURR_EQUIV),
    AlignDate(ALIGN_DATE), AlignExpiryDate(ALIGN_SHELF_LIFE_DATE), AlignGoodsName(ALIGN_GOODS_NAME), AlignGroupCode(ALIGN_GROUP_CODE), AlignInscrBrutto(ALIGN_INSCR_BRUTTO),
    AlignInscrCost(ALIGN_INSCR_COST), AlignInscrExpiry(ALIGN_INSCR_SHELF_LIFE_DATE), AlignInscrLabelNumber(ALIGN_INSCR_LABEL_NUMBER), AlignInscrManufactured(ALIGN_INSCR_MANUFACTURED), AlignInscrPackage(ALIGN_INSCR_PACKAGE),
    AlignInscrPrice(ALIGN_INSCR_PRICE), AlignInscrScalesNumber(ALIGN_INSCR_SCALES_NUMBER), AlignInscrShelfLife(ALIGN_INSCR_SHELF_LIFE_IN_DAYS), AlignInscrWeight(ALIGN_INSCR_WEIGHT), AlignItemCode(ALIGN_ITEM_CODE),
    AlignLabelNumber(ALIGN_LABEL_NUMBER), AlignManufacturedDate(ALIGN_MANUFACTURED_DATE), AlignMessage(ALIGN_MESSAGE), AlignNetto(ALIGN_NETTO), AlignPLUNumber(ALIGN_PLU_NUMBER),
    AlignPrice(ALIGN_PRICE), AlignScalesNumber(ALIGN_SCALES_NUMBER), AlignShelfLife(ALIGN_SHELF_LIFE_IN_DAYS), AlignShopName(ALIGN_SHOP_NAME), AlignStaticText1(ALIGN_STATIC_TEXT1),
    AlignStaticText2(ALIGN_STATIC_TEXT2), AlignStaticText3(ALIGN_STATIC_TEXT3), AlignStaticText4(ALIGN_STATIC_TEXT4), AlignStaticText5(ALIGN_STATIC_TEXT5), AlignSumCount(ALIGN_SUM_COUNT),
    AlignTare(ALIGN_TARE), AlignTime(ALIGN_TIME), AlignWeight(ALIGN_WEIGHT), AutoprintWeight(AUTO_PRINT_WEIGHT), AvaibleFontsProp(AVAILABLE_FONT_PROP),
    BCFormat(BC_FORMAT), BCHeight(BC_HEIGHT), BCTestLine(BC_TEST_LINE), BCXPos(BC_X_POS), BCYPos(BC_Y_POS),
    BackupParams(BACKUP_PARAMS), BruttoXPos(BRUTTO_X_POS), BruttoYPos(BRUTTO_Y_POS), CommandResults(COMMAND_RESULTS), ConnectTimeout(CONNECT_TIMEOUT),
    Cost(COST), CostXPos(COST_X_POS), CostYPos(COST_Y_POS), CurPLU(CURRENT_PLU), CurrEquiv(CURRENT_EQUIV),
    CurrEquivOn(CURRENT_EQUIV_ON), CurrEquivXPos(CURR_EQUIV_X_POS), CurrEquivYPos(CURR_EQUIV_Y_POS), CurrencyCourse(CURRENCY_COURSE), Date(DATE),
    DateFormat(DATE_FORMAT), DateLP(SERVICE_DATE), DateXPos(DATE_X_POS), DateYPos(DATE_Y_POS), Discreteness(DISCRETENESS),
    DisplayType(DISPLAY_TYPE), DriverVersion(DRIVER_VERSION), Embodiment(EMBODIMENT), ErrorCode(ERROR_CODE), ErrorDescription(ERROR_DESCRIPTION),
    EthernetStatus(ETHERNET_STATUS), ExpiryDate(SHELF_LIFE_DATE), ExpiryDateXPos(SHELF_LIFE_DATE_X_POS), ExpiryDateYPos(SHELF_LIFE_DATE_Y_POS), FileDataSeparator(FILE_DATA_SEPARATOR),
    FileOnScale(FILE_ON_SCALE), FilePath(FILE_PATH), FileType(FILE_TYPE), FolderContent(FOLDER_CONTENT), FolderForSaveFile(FOLDER_FOR_SAVE_FILE),
    FolderOnScale(FOLDER_ON_SCALE), FontBrutto(FONT_BRUTTO), FontCost(FONT_COST), FontCurrEquiv(FONT_CURR_EQUIV), FontDate(FONT_DATE),
    FontExpiryDate(FONT_SHELF_LIFE_DATE), FontGoodsName(FONT_GOODS_NAME), FontGroupCode(FONT_GROUP_CODE), FontInscrBrutto(FONT_INSCR_BRUTTO), FontInscrCost(FONT_INSCR_COST),
    FontInscrExpiry(FONT_INSCR_SHELF_LIFE_DATE), FontInscrLabelNumber(FONT_INSCR_LABEL_NUMBER), FontInscrManufactured(FONT_INSCR_MANUFACTURED), FontInscrPackage(FONT_INSCR_PACKAGE), FontInscrPrice(FONT_INSCR_PRICE),
    FontInscrScalesNumber(FONT_INSCR_SCALES_NUMBER), FontInscrShelfLife(FONT_INSCR_SHELF_LIFE_IN_DAYS), FontInscrWeight(FONT_INSCR_WEIGHT), FontItemCode(FONT_ITEM_CODE), FontLabelNumber(FONT_LABEL_NUMBER),
    FontManufacturedDate(FONT_MANUFACTURED_DATE), FontMessage(FONT_MESSAGE), FontNetto(FONT_NETTO), FontPLUNumber(FONT_PLU_NUMBER), FontPrice(FONT_PRICE),
    FontScalesNumber(FONT_SCALES_NUMBER), FontShelfLife(FONT_SHELF_LIFE_IN_DAYS), FontShopName(FONT_SHOP_NAME), FontStaticText1(FONT_STATIC_TEXT1), FontStaticText2(FONT_STATIC_TEXT2),
    FontStaticText3(FONT_STATIC_TEXT3), FontStaticText4(FONT_STATIC_TEXT4), FontStaticText5(FONT_STATIC_TEXT5), FontSumCount(FONT_SUM_COUNT), FontTare(FONT_TARE),
    FontTime(FONT_TIME), FontWeight(FONT_WEIGHT), FrontAppVersion(FRONT_APP_VERSION), GoodsNameXPos(GOODS_NAME_X_POS), GoodsNameYPos(GOODS_NAME_Y_POS),
    GoodsType(GOODS_TYPE), GroupCode(GROUP_CODE), GroupCodeXPos(GROUP_CODE_X_POS), GroupCodeYPos(GROUP_CODE_Y_POS), InscrBruttoXPos(INSCR_BRUTTO_X_POS),
    InscrBruttoYPos(INSCR_BRUTTO_Y_POS), InscrCostXPos(INSCR_COST_X_POS), InscrCostYPos(INSCR_COST_Y_POS), InscrExpiryXPos(INSCR_SHELF_LIFE_DATE_X_POS), InscrExpiryYPos(INSCR_SHELF_LIFE_DATE_Y_POS),
    InscrLabelNumberXPos(INSCR_LABEL_NUMBER_X_POS), InscrLabelNumberYPos(INSCR_LABEL_NUMBER_Y_POS), InscrManufacturedXPos(INSCR_MANUFACTURED_X_POS), InscrManufacturedYPos(INSCR_MANUFACTURED_Y_POS), InscrPackageXPos(INSCR_PACKAGE_X_POS),
    InscrPackageYPos(INSCR_PACKAGE_Y_POS), InscrPriceXPos(INSCR_PRICE_X_POS), InscrPriceYPos(INSCR_PRICE_Y_POS), InscrScalesNumberXPos(INSCR_SCALES_NUMBER_X_POS), InscrScalesNumberYPos(INSCR_SCALES_NUMBER_Y_POS),
    InscrShelfLifeXPos(INSCR_SHELF_LIFE_IN_DAYS_X_POS), InscrShelfLifeYPos(INSCR_SHELF_LIFE_IN_DAYS_Y_POS), InscrWeightXPos(INSCR_WEIGHT_X_POS), InscrWeightYPos(INSCR_WEIGHT_Y_POS), Ip(IP),
    ItemCode(ITEM_CODE), ItemCodeXPos(ITEM_CODE_X_POS), ItemCodeYPos(ITEM_CODE_Y_POS), KeyboardMode(KEYBOARD_MODE), LabelFormat(LABEL_FORMAT),
    LabelLength(LABEL_LENGTH), LabelNumber(LABEL_NUMBER), LabelNumberXPos(LABEL_NUMBER_X_POS), LabelNumberYPos(LABEL_NUMBER_Y_POS), LineData(LINE_DATA),
    LoggingType(LOGGING_TYPE), ManufacturedDataXPos(MANUFACTURED_DATE_X_POS), ManufacturedDataYPos(MANUFACTURED_DATE_Y_POS), ManufacturedDate(MANUFACTURED_DATE), MessageNumber(MESSAGE_NUMBER),
    MessageString(MESSAGE_STRING_UTF8), MessageXPos(MESSAGE_X_POS), MessageYPos(MESSAGE_Y_POS), MessagesCount(MESSAGE_COUNT), Mode(MODE),
    ModelScaleVersion(MODEL_SCALE_VERSION), NameFirst(NAME_FIRST_UTF8), NameSecond, NettoXPos(NETTO_X_POS), NettoYPos(NETTO_Y_POS),
    NewPassword(NEW_PASSWORD), ObmeniaFolderContentPath(OBMENIA_FOLDER_CONTENT_PATH), PLUCount(PLU_COUNT), PLUNumber(PLU_NUMBER), PLUNumberXPos(PLU_NUMBER_X_POS),
    PLUNumberYPos(PLU_NUMBER_Y_POS), PackagingON(PACKING_ON), Picture1XPos(PICTURE1_X_POS), Picture1YPos(PICTURE1_Y_POS), Picture2XPos(PICTURE2_X_POS),
    Picture2YPos(PICTURE2_Y_POS), Picture3XPos(PICTURE3_X_POS), Picture3YPos(PICTURE3_Y_POS), Picture4XPos(PICTURE4_X_POS), Picture4YPos(PICTURE4_Y_POS),
    PictureHeight(PICTURE_HEIGHT), PictureNumber(PICTURE_NUMBER), PictureWidth(PICTURE_WIDTH), PointPosition(POINT_POSITION), Port(PORT),
    PrefixBC(PREFIX_BC), PrefixBCPieceGoods(PREFIX_BC_PIECE_GOODS), PrefixBCTotalLabel(PREFIX_BC_TOTAL_LABEL), PrefixBCType(PREFIX_BC_TYPE), PrefixBCWeightGoods(PREFIX_BC_WEIGHT_GOODS),
    Price(PRICE), PriceXPos(PRICE_X_POS), PriceYPos(PRICE_Y_POS), PrintMode(PRINT_MODE), PrinterMode(PRINTER_MODE),
    ROSTEST(ROSTEST_UTF8), RectBottomPos(RECT_BOTTOM_POS), RectLeftPos(RECT_LEFT_POS), RectRightPos(RECT_RIGHT_POS), RectUpPos(RECT_UP_POS),
    ScaleProtocolVersion(SCALE_PROTOCOL_VERSION), ScalesNumber(SCALE_NUMBER), ScalesNumberXPos(SCALES_NUMBER_X_POS), ScalesNumberYPos(SCALES_NUMBER_Y_POS), Scenarios(SCENARIOS),
    SerialNumber(SERIAL_NUMBER), ShelfLife(SHELF_LIFE_IN_DAYS), ShelfLifeXPos(SHELF_LIFE_IN_DAYS_X_POS), ShelfLifeYPos(SHELF_LIFE_IN_DAYS_Y_POS), ShopName(SHOP_NAME),
    ShopNameXPos(SHOP_NAME_X_POS), ShopNameYPos(SHOP_NAME_Y_POS), SoundON(SOUND_ON), StaticText1XPos(STATIC_TEXT1_X_POS), StaticText1YPos(STATIC_TEXT1_Y_POS),
    StaticText2XPos(STATIC_TEXT2_X_POS), StaticText2YPos(STATIC_TEXT2_Y_POS), StaticText3XPos(STATIC_TEXT3_X_POS), StaticText3YPos(STATIC_TEXT3_Y_POS), StaticText4XPos(STATIC_TEXT4_X_POS),
    StaticText4YPos(STATIC_TEXT4_Y_POS), StaticText5XPos(STATIC_TEXT5_X_POS), StaticText5YPos(STATIC_TEXT5_Y_POS), StaticTextProp(STATIC_TEXT_PROP), StringNumber(STRING_NUMBER),
    StringsCountInMessage(STRING_COUNT_IN_MESSAGE), SumCountXPos(SUM_COUNT_X_POS), SumCountYPos(SUM_COUNT_Y_POS), Tare(TARE), TareXPos(TARE_X_POS),
    TareYPos(TARE_Y_POS), Time(TIME), TimeFormat(TIME_FORMAT), TimeXPos(TIME_X_POS), TimeYPos(TIME_Y_POS),
    TypeDBClearData(TYPE_DB_CLEAR_DATA), UseGroupCodeAsProp(USE_GROUP_CODE_AS_PROP), VersionLP(SERVICE_VERSION), Weight(WEIGHT), WeightDeviceMode(WEIGHT_DEVICE_MODE),
    WeightLimit(WEIGHT_LIMIT), WeightXPos(WEIGHT_X_POS), WeightYPos(WEIGHT_Y_POS), sSum(S_SUM)
}
