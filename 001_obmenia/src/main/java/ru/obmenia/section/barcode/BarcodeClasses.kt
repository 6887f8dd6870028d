package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.gson.GsonBuilder
import java.io.File
import ru.obmenia.main.enums.BarcodeChars
import ru.obmenia.main.enums.BarcodeDateFormat
import ru.obmenia.main.enums.BarcodeElements
import ru.obmenia.main.enums.BarcodeElementsType
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.section.files.appDataLocation

//Данные раздела штрихкодов: тип префикса, три префикса и структуры штрихкодов по умолчанию (1-6)
data class BarcodeSectionInfo(
    val prefixType: MutableState<Int> = mutableStateOf(0),
    val prefixBCWeightGoods: MutableState<String> = mutableStateOf(""),
    val prefixBCPieceGoods: MutableState<String> = mutableStateOf(""),
    val prefixBCTotalLabel: MutableState<String> = mutableStateOf(""),
    val defaultBarcodeStructures: SnapshotStateList<BarcodeClasses> = mutableStateListOf(BarcodeClasses()),
)

//Структура штрихкода: номер, строка структуры @{ЭЛЕМЕНТ:значение}… и тип штрихкода
data class BarcodeClasses(
    val number: MutableState<Int> = mutableStateOf(1),
    val structure: MutableState<String> = mutableStateOf(""),
    val type: MutableState<SupportedBarcodeType> = mutableStateOf(SupportedBarcodeType.EAN_13),
)

//Структура штрихкода в Json (массив структур драйвера и товаров)
data class BarcodeJsonClasses(
    val number: String,
    val structure: String,
    val type: Int?,
)

//Элемент редактора структуры штрихкода и его значение (длина, текст, формат даты, тип контрольной суммы)
data class BarcodeElementData(
    val element: BarcodeElements,
    val value: MutableState<String>,
)

//Проверки структуры штрихкода: null - не проверяется, false - не выполнена
data class BarcodeRestrictions(
    val length: MutableState<Boolean?> = mutableStateOf(null),
    val currentLen: MutableState<Float> = mutableStateOf(0f),
    val lengthMultipleOfTwo: MutableState<Boolean?> = mutableStateOf(null),
    val onlyDigit: MutableState<Boolean?> = mutableStateOf(null),
    val checkSum: MutableState<Boolean?> = mutableStateOf(null),
    val ean13Plus5Last: MutableState<Boolean?> = mutableStateOf(null),
)

//Json-строка массива структур штрихкодов (пустые структуры не передаются)
fun getBarcodeJsonString(list: List<BarcodeClasses>): String {
    return GsonBuilder().create().toJson(
        list.filter { it.structure.value != "" }.map {
            BarcodeJsonClasses(it.number.value.toString(), it.structure.value, it.type.value.code)
        }
    )
}

//Чтение сохранённых структур (строки ТИП:структура) из Barcode_Structures.csv
fun getBarcodeListFromFile(list: MutableList<String>) {
    list.clear()
    val file = File(appDataLocation + "Barcode_Structures.csv")
    if (file.exists()) list.addAll(file.readLines().filter { it.isNotBlank() })
}

//Разбор строки структуры на пары (элемент, значение)
private fun parseBarcodeStructure(structure: String): List<Pair<String, String>> =
    Regex("@\\{(\\w+):([^}]*)}").findAll(structure).map { it.groupValues[1] to it.groupValues[2] }.toList()

//Перевод структуры старого вида (символы BarcodeChars, например PPNNNNNNVVVVC) в вид @{ЭЛЕМЕНТ:значение}
fun convertOldTypeBarcodeToNew(old: String): String {
    if (old.isEmpty() || old.any { ch -> BarcodeChars.entries.none { it.code == ch } }) return old
    val result = StringBuilder()
    var i = 0
    while (i < old.length) {
        var j = i
        while (j < old.length && old[j] == old[i]) j++
        val count = j - i
        when (BarcodeChars.entries.first { it.code == old[i] }) {
            BarcodeChars.PREFIX -> result.append("@{${BarcodeElements.PREFIX.name}:$count}")
            BarcodeChars.NUMBER -> result.append("@{${BarcodeElements.CODE.name}:$count}")
            BarcodeChars.VALUE, BarcodeChars.QUANTITY -> result.append("@{${BarcodeElements.QUANTITY.name}:$count}")
            BarcodeChars.ORGANIZATION -> result.append("@{${BarcodeElements.GTIN.name}:$count}")
            BarcodeChars.CHECKSUM_EAN13, BarcodeChars.CHECKSUM_CODE ->
                repeat(count) { result.append("@{${BarcodeElements.CHECKSUM.name}:${SupportedBarcodeType.EAN_13.name}}") }
        }
        i = j
    }
    return result.toString()
}

//Сборка строки структуры из элементов редактора и обновление проверок
fun generatePreviewBarcodeStructureString(
    barcodeStructure: MutableState<String>,
    elementsList: List<BarcodeElementData>,
    barcodeType: SupportedBarcodeType,
    barcodeRestrictions: MutableState<BarcodeRestrictions>,
) {
    barcodeStructure.value = elementsList.joinToString("") { "@{${it.element.name}:${it.value.value}}" }
    checkBarcodeStructure(barcodeType, barcodeStructure, barcodeRestrictions)
}

//Проверка структуры штрихкода; true - структура НЕ годится для типа startType
fun checkBarcodeStructure(
    startType: SupportedBarcodeType,
    barcodeStructure: MutableState<String>,
    barcodeRestrictions: MutableState<BarcodeRestrictions>,
): Boolean {
    // Структура старого вида (PPNNNNNNQQQQC) проверяется по её элементам
    val elements = parseBarcodeStructure(convertOldTypeBarcodeToNew(barcodeStructure.value)).mapNotNull { (name, value) ->
        BarcodeElements.entries.firstOrNull { it.name == name }?.let { it to value }
    }
    // Длина элемента: LENGTH - число знаков, TEXT - длина текста, DATE - длина формата, TYPE - 1 знак
    val currentLen = elements.sumOf { (element, value) ->
        when (element.type) {
            BarcodeElementsType.LENGTH -> value.toIntOrNull() ?: 0
            BarcodeElementsType.TEXT -> value.length
            BarcodeElementsType.DATE -> value.length
            BarcodeElementsType.TYPE -> 1
        }
    }
    val requiredLen: Int? = startType.len
    // Поля обновляются по месту: вызов идёт и при компоновке окна редактора
    val restrictions = barcodeRestrictions.value
    restrictions.length.value = if (requiredLen != null && requiredLen > 0) currentLen == requiredLen else null
    restrictions.currentLen.value = currentLen.toFloat()
    restrictions.lengthMultipleOfTwo.value = null
    restrictions.onlyDigit.value = if (startType.withCheckSum)
        elements.filter { it.first.type == BarcodeElementsType.TEXT }.all { it.second.all { ch -> ch.isDigit() } }
    else null
    restrictions.checkSum.value = if (startType.withCheckSum) elements.any { it.first == BarcodeElements.CHECKSUM } else null
    restrictions.ean13Plus5Last.value = if (startType == SupportedBarcodeType.EAN_13_PLUS_5)
        elements.lastOrNull()?.let { it.first.type == BarcodeElementsType.DATE && it.second == BarcodeDateFormat.DDDYY.name } ?: false
    else null
    return barcodeStructure.value.isEmpty() || restrictions.length.value == false ||
            restrictions.lengthMultipleOfTwo.value == false || restrictions.onlyDigit.value == false ||
            restrictions.checkSum.value == false || restrictions.ean13Plus5Last.value == false
}
