package ru.obmenia.section.files

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import driver.MertechPrintScalesDriver
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.AppColors
import ru.obmenia.main.ScaleTabs
import ru.obmenia.main.WindowType

/**
 * Draws the scale tab row and, below it, a scrollable pane with the selected tab's content. Tabs
 * cannot be switched while filesSection reports loading.
 */
@Composable
fun filesTabs(scope: CoroutineScope,
              connectData: MutableState<ScaleConnectData>,
              filesSection: MutableState<FilesSectionInfo>,
              driver: MutableState<MertechPrintScalesDriver>) {
    TabRow(selectedTabIndex = filesSection.value.selectedTab.value, backgroundColor = AppColors.GRAY.value) {
        ScaleTabs.values().forEachIndexed { i, tab ->
            Tab(
                selected = filesSection.value.selectedTab.value == i,
                onClick = remember(filesSection, i) {
                    {
                        // Replaces the whole FilesSectionInfo rather than only its selectedTab
                        // value, so anything reading filesSection.value recomposes as well.
                        filesSection.value = filesSection.value.copy(
                            selectedTab = mutableStateOf(i),
                        )
                    }
                },
                enabled = !filesSection.value.isLoading.value,
                text = {
                    Text(
                        modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp),
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.Bold,
                        text = tab.name,
                    )
                }
            )
        }
    }
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The same state drives both the Column and the scrollbar, so the bar follows the content.
        val scrollState = rememberScrollState()
        // weight(1f, true) fills the width left after the 5 dp scrollbar.
        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .weight(1f, true)
                .padding(15.dp, 15.dp, 15.dp, 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // selectedTab must stay within ScaleTabs.values() or this throws. Clicks only store
            // indices from forEachIndexed above.
            val tab = ScaleTabs.values()[filesSection.value.selectedTab.value]

            // Only GET_FILE and SEND_FILE have content. Any other tab leaves the pane empty.
            when (tab) {
                ScaleTabs.GET_FILE -> filesTabsContent(scope, connectData, WindowType.GET_FILE, filesSection, driver)
                ScaleTabs.SEND_FILE -> filesTabsContent(scope, connectData, WindowType.SEND_FILE, filesSection, driver)
                else -> {}
            }

        }
        VerticalScrollbar(
            modifier = Modifier.width(5.dp),
            adapter = rememberScrollbarAdapter(
                scrollState = scrollState
            )
        )
    }
}
