/*
 * Describes label sizes, each with a width, a height, a title and two codes, so a format can be
 * found from either numbering.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class LabelFormatType(val firstCode: Int, val secondCode: Int, val title: String, val labelWidth: Int, val labelHeight: Int) {
    /**
     * DEFAULT has secondCode -1 and the same 58x30 size as TYPE_01, and in every entry secondCode
     * is firstCode minus one.
     */
    DEFAULT(0, -1, resString.default, 58, 30),
    TYPE_01(1, 0, "58x30", 58, 30),
    TYPE_02(2, 1, "58x40", 58, 40),
    TYPE_03(3, 2, "58x50", 58, 50),
    TYPE_04(4, 3, "58x60", 58, 60),
    TYPE_05(5, 4, "58x40 ${resString.withMarkings}", 58, 40),
    TYPE_06(6, 5, "58x60 ${resString.withMarkings}", 58, 60),
    TYPE_07(7, 6, "58x80", 58, 80),
    TYPE_08(8, 7, "58x90", 58, 90),
    TYPE_09(9, 8, "58x100", 58, 100),
    TYPE_10(10, 9, "58x120", 58, 120);

    companion object {
        private val types1 = entries.associateBy(LabelFormatType::firstCode)
        private val types2 = entries.associateBy(LabelFormatType::secondCode)
        /**
         * Both lookups return null for a null or unmatched code; findByFirstCode(1) gives TYPE_01,
         * while findBySecondCode(1) gives TYPE_02.
         */
        fun findByFirstCode(code: Int?): LabelFormatType? = code?.let { types1[code] }
        fun findBySecondCode(code: Int?): LabelFormatType? = code?.let { types2[code] }
    }
}
