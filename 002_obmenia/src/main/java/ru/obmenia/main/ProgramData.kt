package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.section.BarcodeSectionInfo
import ru.obmenia.section.StateSectionInfo
import ru.obmenia.section.SystemSectionInfo
import ru.obmenia.section.files.FilesSectionInfo
import ru.obmenia.section.label.LabelSectionInfo
import ru.obmenia.section.products.ProductSectionInfo

/**
 * Sections sit in Compose MutableState, so replacing a section's value redraws the composables
 * reading it. Default arguments run per construction, so each ProgramData gets its own state
 * holders.
 */
data class ProgramData(
    val FilesSection: MutableState<FilesSectionInfo> = mutableStateOf(FilesSectionInfo()),

    val StateSection: MutableState<StateSectionInfo> = mutableStateOf(StateSectionInfo()),

    val ProductSection: MutableState<ProductSectionInfo> = mutableStateOf(ProductSectionInfo()),

    val SystemSection: MutableState<SystemSectionInfo> = mutableStateOf(SystemSectionInfo()),

    val BarcodeSection: MutableState<BarcodeSectionInfo> = mutableStateOf(BarcodeSectionInfo()),

    val LabelTabInfo: MutableState<LabelSectionInfo> = mutableStateOf(LabelSectionInfo())
)
