/*
 * Attaches a localized title to each DriverParamTypes value so a parameter type can be shown by
 * name, and getType finds the entry that wraps a given type.
 */
package ru.obmenia.main.enums

import driver.DriverParamTypes
import ru.obmenia.main.resString

enum class DriverParamTypesTitle(val paramTypes: DriverParamTypes, val title: String) {
    INT(DriverParamTypes.INT, resString.paramTypeDigit),
    STRING(DriverParamTypes.STRING, resString.paramTypeString),
    STRING_UTF8(DriverParamTypes.STRING_UTF8, resString.paramTypeStringUTF8),
    BYTE_ARRAY(DriverParamTypes.BYTE_ARRAY, resString.paramTypeByteArray);

    companion object {
        fun getType(paramTypes: DriverParamTypes): DriverParamTypesTitle? {
            // Returns null if no entry wraps the given type.
            return entries.firstOrNull { it.paramTypes == paramTypes }
        }
    }
}
