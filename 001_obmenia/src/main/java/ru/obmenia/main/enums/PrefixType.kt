/*
 * Prefix kinds with a UI code, a title and a separate CSV code, resolvable by code or by constant
 * name through maps built once.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

/**
 * csvCode is always code + 1 here; for example, GS1 has code 3 and csvCode 4.
 */
enum class PrefixType(val code: Int, val title: String, val csvCode: Int) {
    NUMBER_SCALES(0, resString.prefixScaleNumber, 1),
    GROUP_CODE(1, resString.prefixGroupCode, 2),
    PRODUCT_TYPE(2, resString.prefixProductType, 3),
    GS1(3, resString.prefixGS1, 4),
    ;

    companion object {
        private val types = values().associateBy(PrefixType::code)
        private val types2 = values().associateBy(PrefixType::name)
        fun findByCode(code: Int?) = types[code]
        /**
         * Matches the exact constant name, so "GS1" finds GS1 while "gs1" gives null.
         */
        fun findByName(name: String) = types2[name]
    }
}
