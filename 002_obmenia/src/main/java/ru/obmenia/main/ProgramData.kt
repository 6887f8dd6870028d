/*
 * Gathers the program's data for every section into one holder. Each section sits in its own
 * Compose MutableState, so assigning a new value to one section lets the composables that read it
 * recompose without touching the others. Every field defaults to a fresh mutableStateOf around a
 * newly built section object. A ProgramData created without arguments therefore starts with
 * default data for every section.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.section.SystemSectionInfo
import ru.obmenia.section.barcode.BarcodeSectionInfo
import ru.obmenia.section.configs.classes.ConfigsSectionInfo
import ru.obmenia.section.files.FilesSectionInfo
import ru.obmenia.section.label.LabelSectionInfo
import ru.obmenia.section.prediction.PredictionSectionInfo
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.state.classes.StateSectionInfo
import ru.obmenia.section.tasks.TasksSectionInfo

data class ProgramData(
    val filesSection: MutableState<FilesSectionInfo> = mutableStateOf(FilesSectionInfo()),

    val stateSection: MutableState<StateSectionInfo> = mutableStateOf(StateSectionInfo()),

    val productSection: MutableState<ProductSectionInfo> = mutableStateOf(ProductSectionInfo()),

    val systemSection: MutableState<SystemSectionInfo> = mutableStateOf(SystemSectionInfo()),

    val barcodeSection: MutableState<BarcodeSectionInfo> = mutableStateOf(BarcodeSectionInfo()),

    val labelTabInfo: MutableState<LabelSectionInfo> = mutableStateOf(LabelSectionInfo()),

    val tasksTabInfo: MutableState<TasksSectionInfo> = mutableStateOf(TasksSectionInfo()),

    val configsSection: MutableState<ConfigsSectionInfo> = mutableStateOf(ConfigsSectionInfo()),

    val predictionTabInfo: MutableState<PredictionSectionInfo> = mutableStateOf(PredictionSectionInfo()),

    // Scale Driver Test: свои данные разделов "Состояние весов" и "Штрихкод"
    val scaleStateSection: MutableState<ru.obmenia.section.StateSectionInfo> = mutableStateOf(ru.obmenia.section.StateSectionInfo()),

    val scaleBarcodeSection: MutableState<ru.obmenia.section.BarcodeSectionInfo> = mutableStateOf(ru.obmenia.section.BarcodeSectionInfo())
)
