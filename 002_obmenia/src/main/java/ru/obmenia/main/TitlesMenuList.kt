/*
 * Menu sections with indexes 0 to 5; findByIndex looks an index up in a map that is built once and
 * returns null for null or any unknown index.
 */
package ru.obmenia.main

enum class TitlesMenuList(val index: Int, val title: String) {
    FILES(0, "Работа с файлами"),
    STATE(1, "Состояние весов"),
    PRODUCT_MESSAGE(2, "Товары и сообщения"),
    SYSTEM(3, "Системные настройки"),
    BARCODE(4, "Штрихкод"),
    LABEL_FORMAT(5, "Формат этикетки");

    companion object {
        private val types = values().associateBy(TitlesMenuList::index)
        fun findByIndex(index: Int?) = types[index]
    }
}
