package ru.obmenia.main.enums

import com.google.zxing.BarcodeFormat

/**
 * Типы штрихкодов структуры: code - код типа на весах, len - обязательная длина (null - без
 * ограничения), withCheckSum - тип с контрольной суммой (только цифры), defValue - пример для
 * предпросмотра этикетки, format - формат zxing для отрисовки предпросмотра.
 */
enum class SupportedBarcodeType(
    val code: Int,
    val title: String,
    val len: Int?,
    val withCheckSum: Boolean,
    val defValue: String,
    val format: BarcodeFormat?
) {
    EAN_13(8, "EAN-13", 13, true, "4601234567893", BarcodeFormat.EAN_13),
    EAN_13_PLUS_5(17, "EAN-13+5", 18, true, "4601234567893 12345", BarcodeFormat.EAN_13),
    QR_CODE(12, "QR Code", null, false, "4601234567893", BarcodeFormat.QR_CODE),
    DATABAR_EXPANDED(19, "GS1 DataBar Expanded", null, false, "(01)04601234567893(3103)001234", BarcodeFormat.RSS_EXPANDED),
    DATABAR_EXPANDED_STACKED(20, "GS1 DataBar Expanded Stacked", null, false, "(01)04601234567893(3103)001234", BarcodeFormat.RSS_EXPANDED),
    DATA_MATRIX(21, "DataMatrix", null, false, "(01)04601234567893(21)5Qbag!", BarcodeFormat.DATA_MATRIX);

    companion object {
        fun getByCode(code: Int?): SupportedBarcodeType? = values().firstOrNull { it.code == code }

        fun getByName(name: String): SupportedBarcodeType? = values().firstOrNull { it.name == name }
    }
}
