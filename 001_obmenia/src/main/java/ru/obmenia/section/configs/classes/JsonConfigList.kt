package ru.obmenia.section.configs.classes

/**
 * An entry of savedTemplatesInfo.json (read and written with Gson).
 */
data class JsonConfigList(
    val filePath: String,
    var information: String
)
