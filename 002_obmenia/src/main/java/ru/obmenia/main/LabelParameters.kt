/*
 * Enumerates the elements that can be placed on a label, each with a numeric code, a display title
 * and a flag for whether it carries a font setting; findByCode maps a code back to its element.
 */
package ru.obmenia.main

/**
 * presenceFont defaults to false, so only entries that pass true count as having a font, which 36
 * of the 43 do.
 */
enum class LabelParameters(val code: Int, val title: String, val presenceFont: Boolean = false) {
    ITEM_NAME_POSITION(0x00, "Наименование товара", true),
    STORE_NAME_POSITION(0x01, "Наименование магазина", true),
    DATE_POSITION(0x02, "Дата", true),
    TIME_POSITION(0x03, "Время", true),
    EXPIRATION_DATE_POSITION(0x04, "Дата срока годности", true),
    MASS_POSITION(0x05, "Масса", true),
    TARE_POSITION(0x06, "Тара", true),
    PRICE_POSITION(0x07, "Цена", true),
    LABEL_NUMBER_POSITION(0x08, "Номера этикетки", true),
    SCALE_NUMBER_POSITION(0x09, "Номер весов", true),
    GROUP_CODE_POSITION(0x0A, "Групповой код", true),
    MESSAGE_POSITION(0x0B, "Сообщение", true),
    COST_POSITION(0x0C, "Сумма", true),
    /**
     * The barcode is one of the seven entries with no font, along with the four images and the two
     * rectangle corners.
     */
    EAN13_POSITION(0x0D, "ШК EAN13"),
    LABEL_PACKED_POSITION(0x0E, "Надпись \"Упаковано\"", true),
    LABEL_SELL_BY_POSITION(0x0F, "Надпись \"Годен до\"", true),
    LABEL_MASS_POSITION(0x10, "Надпись \"Масса\"", true),
    LABEL_PRICE_POSITION(0x11, "Надпись \"Цена, руб/кг\"", true),
    LABEL_COST_POSITION(0x12, "Надпись \"Сумма\"", true),
    IMAGE1_POSITION(0x13, "Изображение 1"),
    IMAGE2_POSITION(0x14, "Изображение 2"),
    /**
     * Together with the next entry it gives two opposite corners, 0x15 and 0x16.
     */
    RECT_UPPER_LEFT_CORNER_POSITION(0x15, "Верхний левый угол прямоугольника"),
    RECT_LOWER_RIGHT_CORNER_POSITION(0x16, "Нижний правый угол прямоугольника"),
    PLU_POSITION(0x17, "Номер ПЛУ", true),
    CODE_POSITION(0x18, "Код товара", true),
    SUM_OPERATIONS_AMOUNT_POSITION(0x19, "Кол-во операций суммирования", true),
    IMAGE3_POSITION(0x1A, "Изображение 3"),
    IMAGE4_POSITION(0x1B, "Изображение 4"),
    EXPIRATION_DAYS_POSITION(0x1C, "Срок годности в днях", true),
    MANUFACTURING_DATE_POSITION(0x1D, "Дата изготовления", true),
    GROSS_WEIGHT_POSITION(0x1E, "Масса брутто", true),
    NET_WEIGHT_POSITION(0x1F, "Расчётная масса нетто", true),
    GROSS_EQUIVALENT_VALUE_POSITION(0x20, "Вал. экв. стоимости", true),
    LABEL_EXPIRATION_DAYS_POSITION(0x21, "Надпись \"Срок годности\"", true),
    LABEL_MANUFACTURING_DATE_POSITION(0x22, "Надпись \"Изготовлено\"", true),
    LABEL_GROSS_WEIGHT_POSITION(0x23, "Надпись \"Масса брутто\"", true),
    TEXT1_POSITION(0x24, "Текст 1", true),
    TEXT2_POSITION(0x25, "Текст 2", true),
    TEXT3_POSITION(0x26, "Текст 3", true),
    TEXT4_POSITION(0x27, "Текст 4", true),
    TEXT5_POSITION(0x28, "Текст 5", true),
    LABEL_LABEL_NUMBER(0x29, "Надпись\"L:\"", true),
    LABEL_SCALE_NUMBER(0x2A, "Надпись\"№:\"", true);

    companion object {
        /**
         * Codes run from 0x00 to 0x2A with no gaps in declaration order, so each code equals its
         * ordinal; associateBy keeps the last entry on a duplicate code, so codes must stay
         * unique.
         */
        private val types = values().associateBy { it.code }
        /**
         * Returns null for a null code or one past 0x2A, such as 0x2B.
         */
        fun findByCode(code: Int?) = code?.let { types[it] }
    }
}
