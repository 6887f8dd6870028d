/*
 * Tabs of the configs section, import and templates, with localized titles.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class ConfigsSectionTabs(val title: String) {
    IMPORT(resString.configsSectionImport),
    TEMPLATES(resString.configsSectionTemplate)
}
