/*
 * Holds the observable state of a label section as Compose snapshot state: label format and paper
 * settings, two parameter objects, a list of image files with decoded size and pixel bytes, font
 * flags, store name and user text lines, and preview and tab flags. Composables that read these
 * holders recompose when a new value is assigned.
 */
package ru.obmenia.section.label

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.section.files.FileStatus

/**
 * copy() reuses the same state holders, so a copy shares state with the original. Replacing
 * PixelsArray or FontList with a new array notifies readers, while changing elements in place does
 * not.
 */
data class LabelSectionInfo (
    val LabelFormat: MutableState<Int> = mutableStateOf(0),

    val PaperLength: MutableState<String> = mutableStateOf("30"),

    val MainLabelParameters: MutableState<MainLabelParameters> = mutableStateOf(MainLabelParameters()),

    val ExtraLabelParameters: MutableState<ExtraLabelParameters> = mutableStateOf(ExtraLabelParameters()),

    val PrintingEAN13: MutableState<Boolean> = mutableStateOf(false),

    val ImagePath: List<FileStatus> = mutableStateListOf(),

    val CurrentDirectory: MutableState<String> = mutableStateOf(""),

    val ImageNumber: MutableState<Int> = mutableStateOf(1),

    val ImageHeight: MutableState<Int> = mutableStateOf(0),

    val ImageWidth: MutableState<Int> = mutableStateOf(0),

    val PixelsArray: MutableState<ByteArray> = mutableStateOf(ByteArray(0)),

    val FontList: MutableState<BooleanArray> = mutableStateOf(booleanArrayOf(true, true, true, true, true, true, true)),

    val DefaultLabelFormat: MutableState<String> = mutableStateOf(""),
    
    val StoreNameStringNumber: MutableState<Int> = mutableStateOf(1),

    val StoreName: MutableState<String> = mutableStateOf(""),
    
    val UserTextStringNumber: MutableState<Int> = mutableStateOf(1),
    
    val UserText: MutableState<String> = mutableStateOf(""),

    val PreviewWindowState: MutableState<Boolean> = mutableStateOf(false),

    val WindowSizeIsChanged: MutableState<Boolean> = mutableStateOf(false),

    val PreviewDataResult: MutableState<Int> = mutableStateOf(0),

    val SelectedTab: MutableState<Int> = mutableStateOf(0),
)
