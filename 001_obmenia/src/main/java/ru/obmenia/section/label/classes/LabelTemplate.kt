/*
 * Holds the editable label template as Compose state: the format type, the width and height as
 * strings in millimetres, and one snapshot list per element kind. A change to any of these
 * recomposes whatever reads it. By default the format type is 10 and the label is 58 by 30.
 */
package ru.obmenia.section.label.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

//Графический шаблон этикетки: формат, размеры (в мм) и списки элементов
class LabelTemplate(
    val labelFormatType: MutableState<Int> = mutableStateOf(10),
    val width: MutableState<String> = mutableStateOf("58"),
    val height: MutableState<String> = mutableStateOf("30"),
    val textItems: SnapshotStateList<TextItem> = mutableStateListOf(),
    val barcodeItems: SnapshotStateList<BarcodeItem> = mutableStateListOf(),
    val imageItems: SnapshotStateList<ImageItem> = mutableStateListOf(),
    val graphicItems: SnapshotStateList<GraphicItem> = mutableStateListOf(),
) {
    //Очистка всех списков элементов шаблона
    fun clearLists() {
        // Empties only the four element lists. The format, width and height keep their current
        // values.
        textItems.clear()
        barcodeItems.clear()
        imageItems.clear()
        graphicItems.clear()
    }
}
