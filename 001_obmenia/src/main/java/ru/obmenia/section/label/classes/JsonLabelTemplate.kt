/*
 * Holds the label template in the form used for reading and writing it as JSON with Gson. The
 * template carries its format, its size and four item lists, and each item class stores plain
 * numbers where the editable item classes use MutableState strings. Every field is nullable, so a
 * key missing from a file comes back as null.
 */
package ru.obmenia.section.label.classes

import ru.obmenia.main.enums.LabelBarcodeItems
import ru.obmenia.main.enums.LabelTextItems

//Классы для чтения/записи графического шаблона в файл Json (Gson)
data class JsonLabelTemplate(
    val labelFormatType: Int?,
    val width: String?,
    val height: String?,
    val barcodeItems: List<JsonBarcodeItem>?,
    val textItems: List<JsonTextItem>?,
    val imageItems: List<JsonImageItem>?,
    val graphicItems: List<JsonGraphicItem>?,
)

data class JsonTextItem(
    val type: LabelTextItems?,
    val x: Int?,
    val y: Int?,
    val align: Int?,
    val font: Int?,
    val orientation: Int?,
)

data class JsonBarcodeItem(
    val type: LabelBarcodeItems?,
    val x: Int?,
    val y: Int?,
    val number: Int?,
    val width: Int?,
    val height: Int?,
    val lineVerification: Boolean?,
    val orientation: Int?,
)

data class JsonImageItem(
    val imageNumber: Int?,
    val x: Int?,
    val y: Int?,
    val width: Int?,
    val height: Int?,
    val orientation: Int?,
)

/**
 * Only the two corner points are stored here. The width, height and hover or pressed flags of
 * GraphicItem have no place in the file.
 */
data class JsonGraphicItem(
    val x: Int?,
    val y: Int?,
    val xEnd: Int?,
    val yEnd: Int?,
)
