/*
 * Lists three label tabs, each with a title and an index equal to its ordinal.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class LabelSectionTabs(val index: Int, val title: String) {
    PARAMETERS(0, resString.labelParams),
    CURRENT(1, resString.labelValues),
    IMAGE(2, resString.labelPictures)
}
