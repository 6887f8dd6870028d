/*
 * Lists the parts a barcode template can be built from. Each part has a localized title, a sample
 * value, a BarcodeElementsType and a default setting kept as a string. The type tells how that
 * string is read. For LENGTH parts it is a digit count, for DATE parts the name of a
 * BarcodeDateFormat, and for the TYPE part the name of a SupportedBarcodeType.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class BarcodeElements(
    val title: String,
    val valueForExample: String,
    val type: BarcodeElementsType,
    val defaultTypeValue: String
) {
    /**
     * The sample 01 has two digits, which matches the default length of 2.
     */
    PREFIX(
        title = resString.paramPrefixBC,
        valueForExample = "01",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "2"
    ),
    CODE(
        title = resString.paramItemCode,
        valueForExample = "1234567",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "7"
    ),
    PLU(
        title = resString.paramPLUNumber,
        valueForExample = "1234567",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "7"
    ),
    /**
     * The title joins the weight and piece labels with a slash. The sample 10500 has five digits
     * and fits within the default length of 6.
     */
    QUANTITY(
        title = "${resString.weight}/${resString.nPieces}",
        valueForExample = "10500",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "6"
    ),
    /**
     * The sample 00200 is padded with zeros to the full default length of 5.
     */
    TARE(
        title = resString.paramTare,
        valueForExample = "00200",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "5"
    ),
    PRICE(
        title = resString.paramPrice,
        valueForExample = "995555",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "6"
    ),
    COST(
        title = resString.paramCost,
        valueForExample = "995555",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "6"
    ),
    /**
     * The default is the DDMMYY constant name, so it must be parsed with BarcodeDateFormat.valueOf
     * and not read as a number.
     */
    MANUFDATE(
        title = resString.paramManufacturedDate,
        valueForExample = "010223",
        type = BarcodeElementsType.DATE,
        defaultTypeValue = BarcodeDateFormat.DDMMYY.name
    ),
    SHLDATE(
        title = resString.paramShelfLifeDate,
        valueForExample = "050725",
        type = BarcodeElementsType.DATE,
        defaultTypeValue = BarcodeDateFormat.DDMMYY.name
    ),
    WRAPTYPE(
        title = resString.paramWrappingType,
        valueForExample = "01",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "2"
    ),
    /**
     * AI has the TEXT type, so its default "2" is stored as text, even though it looks like the
     * digit counts of the LENGTH parts.
     */
    AI(
        title = "AI",
        valueForExample = "02",
        type = BarcodeElementsType.TEXT,
        defaultTypeValue = "2"
    ),
    TEXT(
        title = resString.staticText,
        valueForExample = "Test",
        type = BarcodeElementsType.TEXT,
        defaultTypeValue = "Test"
    ),
    /**
     * Both the sample and the default are the EAN_13 name, so this part names a barcode type
     * instead of holding digits.
     */
    CHECKSUM(
        title = resString.checkSum,
        valueForExample = SupportedBarcodeType.EAN_13.name,
        type = BarcodeElementsType.TYPE,
        defaultTypeValue = SupportedBarcodeType.EAN_13.name
    ),
    /**
     * The sample 12345678 has eight digits, which matches the default length of 8.
     */
    GTIN(
        title = resString.paramGTIN,
        valueForExample = "12345678",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "8"
    ),
    TOTAL_WEIGHT_OR_QUANTITY(
        title = "${resString.labelParamTotalWeight}/${resString.totalQuantity}",
        valueForExample = "10500",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "6"
    ),
    TOTAL_WEIGHT(
        title = resString.labelParamTotalWeight,
        valueForExample = "10500",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "6"
    ),
    TOTAL_PACKAGES(
        title = resString.labelParamPackagesCount,
        valueForExample = "21",
        type = BarcodeElementsType.LENGTH,
        defaultTypeValue = "6"
    ),
}
