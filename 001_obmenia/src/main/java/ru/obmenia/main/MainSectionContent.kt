/*
 * Renders the sub-tab list under one side-menu section, and only while that section is the open
 * one. The instance is tied to a single section, and each call checks it against the shared
 * selection state; if they differ, the column stays empty. For the matching section it walks that
 * section's tab enum in declaration order. Each row is marked selected by comparing the tab with
 * the section's stored selected tab in the shared program data, and it gets a click handler
 * object. The product section also hands its CSV template list to a template reader that uses the
 * coroutine scope and the scale connection state.
 */
package ru.obmenia.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.enums.ConfigsSectionTabs
import ru.obmenia.main.enums.FileSectionTabs
import ru.obmenia.main.enums.LabelSectionTabs
import ru.obmenia.main.enums.PredictionSectionTabs
import ru.obmenia.main.enums.ProductSectionTabs
import ru.obmenia.main.enums.SectionList
import ru.obmenia.section.products.readTemplateFile

/**
 * The section given here is fixed for the instance, while the selected section and program data
 * are shared state that several instances read.
 */
class MainSectionContent(
    private val section: SectionList,
    private val selectedSection: MutableState<SectionList?>,
    private val programData: MutableState<ProgramData>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) {
    @Composable
    operator fun invoke(animatedVisibility: AnimatedVisibilityScope) {
        // IntrinsicSize.Max sizes the column to the intrinsic height of its rows rather than to
        // the space it is offered.
        Column(
            modifier = Modifier
                .height(IntrinsicSize.Max),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both checks must hold. With section FILES and selectedSection CONFIGS, no branch
            // matches and nothing is drawn.
            if (section == SectionList.FILES && selectedSection.value == SectionList.FILES) {
                FileSectionTabs.values().forEach { tab ->
                    val title = tab.title
                    // The selected tab is read through three nested states, so a change at any
                    // level recomposes this row.
                    val selected = programData.value.filesSection.value.selectedTab.value == tab
                    // Keying remember on programData and tab reuses the same handler across
                    // recompositions unless one of them changes.
                    val onClick = remember(programData, tab) { FileTabClick(programData, tab) }
                    row(title, selected = selected, onClick = onClick)
                }
            } else if (section == SectionList.CONFIGS && selectedSection.value == SectionList.CONFIGS) {
                ConfigsSectionTabs.values().forEach { tab ->
                    val title = tab.title
                    val selected = programData.value.configsSection.value.selectedTab.value == tab
                    val onClick = remember(programData, tab) { ConfigsTabClick(programData, tab) }
                    row(title, selected = selected, onClick = onClick)
                }
            } else if (section == SectionList.PRODUCT_MESSAGE && selectedSection.value == SectionList.PRODUCT_MESSAGE) {
                ProductSectionTabs.values().forEach { tab ->
                    val title = tab.title
                    val selected = programData.value.productSection.value.selectedTab.value == tab
                    val onClick = remember(programData, tab) { ProductTabClick(programData, tab) }
                    row(title, selected = selected, onClick = onClick)
                    // This call runs during composition right after the TEMPLATES row, each time
                    // this branch recomposes, and passes a newly built ProductTemplatesReader.
                    if (tab == ProductSectionTabs.TEMPLATES) {
                        readTemplateFile(
                            programData.value.productSection.value.csvTemplateList,
                            ProductTemplatesReader(scope, connectData)
                        )
                    }
                }
            } else if (section == SectionList.LABEL_FORMAT && selectedSection.value == SectionList.LABEL_FORMAT) {
                LabelSectionTabs.values().forEach { tab ->
                    val title = tab.title
                    // Label and prediction tabs keep their selection in labelTabInfo and
                    // predictionTabInfo instead of a section field.
                    val selected = programData.value.labelTabInfo.value.selectedTab.value == tab
                    val onClick = remember(programData, tab) { LabelTabClick(programData, tab) }
                    row(title, selected = selected, onClick = onClick)
                }
            } else if (section == SectionList.PREDICTION && selectedSection.value == SectionList.PREDICTION) {
                PredictionSectionTabs.values().forEach { tab ->
                    val title = tab.title
                    val selected = programData.value.predictionTabInfo.value.selectedTab.value == tab
                    val onClick = remember(programData, tab) { PredictionTabClick(programData, tab) }
                    row(title, selected = selected, onClick = onClick)
                }
            }
        }
    }

}
