/*
 * Describes label layouts that are numbered in two schemes, each with a width and height;
 * findByFirstCode and findBySecondCode map either code back to its entry.
 */
package ru.obmenia.main

/**
 * secondCode is always firstCode minus one, so firstCode 0x0A and secondCode 0x09 both give
 * TYPE_10; both schemes stay unique, so associateBy loses no entry.
 */
enum class LabelFormatType(val firstCode: Int, val secondCode: Int, val title: String, val labelWidth: Int, val labelHight: Int) {
    /**
     * DEFAULT's secondCode is -1, so findBySecondCode(-1) returns it; its size matches TYPE_01.
     */
    DEFAULT(0x00, -1, "Нет", 58, 30),
    TYPE_01(0x01, 0x00, "58x30, ШК", 58, 30),
    TYPE_02(0x02, 0x01, "58x40, ШК", 58, 40),
    TYPE_03(0x03, 0x02, "58x50, ШК", 58, 50),
    TYPE_04(0x04, 0x03, "58x60, ШК", 58, 60),
    TYPE_05(0x05, 0x04, "58x40, ШК, с разметкой", 58, 40),
    TYPE_06(0x06, 0x05, "58x60, ШК, с разметкой", 58, 60),
    TYPE_07(0x07, 0x06, "58x80, ШК", 58, 80),
    TYPE_08(0x08, 0x07, "58x90, ШК", 58, 90),
    TYPE_09(0x09, 0x08, "58x100, ШК", 58, 100),
    TYPE_10(0x0A, 0x09, "58x120, ШК", 58, 120),
    TYPE_11(0x0B, 0x0A, "Формат 1 [редактируемый]", 58, 30),
    TYPE_12(0x0C, 0x0B, "Формат 2 [редактируемый]", 58, 40),
    TYPE_13(0x0D, 0x0C, "Формат 3 [редактируемый]", 58, 50),
    TYPE_14(0x0E, 0x0D, "Формат 4 [редактируемый]", 58, 60),
    TYPE_15(0x0F, 0x0E, "Формат 5 [редактируемый]", 58, 40);

    companion object {
        private val types1 = values().associateBy { it.firstCode }
        fun findByFirstCode(code: Int?) = code?.let { types1[it] }

        private val types2 = values().associateBy { it.secondCode }
        fun findBySecondCode(code: Int?) = code?.let { types2[it] }
    }
}
