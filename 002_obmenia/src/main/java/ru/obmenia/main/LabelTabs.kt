package ru.obmenia.main

enum class LabelTabs(val index: Int, val title: String) {
    PARAMETERS(0, "Параметры этикетки"),
    CURRENT(1, "Текущие значения"),
    IMAGE(2, "Изображение");

    companion object {
        // Create a map for quick lookup by index.
        private val types: Map<Int, LabelTabs> = entries.associateBy { it.index }
        /**
         * Returns null for a null index or one no tab uses.
         */
        fun findByIndex(index: Int?): LabelTabs? = types[index]
    }
}
