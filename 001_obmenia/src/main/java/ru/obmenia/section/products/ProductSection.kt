/*
 * Lays out the products section as a fixed-height bar with Import and Export drop-down buttons
 * above a content area. The content area shows either a progress bar or the tab chosen in the
 * shared section state. Because isLoading and selectedTab are read here as Compose state, any
 * change to them recomposes this function and swaps what is shown. The coroutine scope and
 * connection data are passed on to both menus and to the tabs that take them.
 */
package ru.obmenia.section.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.ProductSectionTabs
import ru.obmenia.main.resString
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.tabs.additionalFeaturesTab
import ru.obmenia.section.products.tabs.categoryTab
import ru.obmenia.section.products.tabs.csvTemplateTab
import ru.obmenia.section.products.tabs.lotOfProductTab
import ru.obmenia.section.products.tabs.messageTab
import ru.obmenia.section.products.tabs.productTab
import ru.obmenia.section.tasks.TasksSectionInfo

@Composable
fun productsSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    Row(Modifier.fillMaxSize()) {
        // Row count passed unchanged to every tab except the extra-features one, so changing it
        // here affects all five of those tabs at once.
        val rowsCount = 50
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.padding(bottom = 10.dp).fillMaxWidth().height(30.dp)) {
                // Each menu keeps its own remembered open flag, so the two drop-downs open
                // independently; the flag survives recomposition but resets to closed if this row
                // leaves the composition.
                val importButtonExpanded = remember { mutableStateOf(false) }
                val exportButtonExpanded = remember { mutableStateOf(false) }
                // Clicking only sets the flag to true; dismissing outside the menu sets it back to
                // false, and the same MutableState is handed to the menu content so items can
                // close it too.
                animationMenuButton(
                    text = resString.import,
                    icon = AppButtonsIcon.ARROW_DROP_DOWN.icon,
                    content = {
                        DropdownMenu(
                            expanded = importButtonExpanded.value,
                            modifier = Modifier.width(IntrinsicSize.Max),
                            onDismissRequest = { importButtonExpanded.value = false },
                            content = { importMenuContent(importButtonExpanded, connectData, scope, productSection) }
                        )
                    }, click = { importButtonExpanded.value = true }
                )
                // Same open, dismiss and content pattern as the import button, driven by the
                // separate export flag.
                animationMenuButton(resString.export, AppButtonsIcon.ARROW_DROP_DOWN.icon,
                    content = {
                        DropdownMenu(
                            expanded = exportButtonExpanded.value,
                            modifier = Modifier.width(IntrinsicSize.Max),
                            onDismissRequest = { exportButtonExpanded.value = false },
                            content = {
                                exportMenuContent(exportButtonExpanded, connectData, scope, productSection)
                            },
                        )
                    }, click = { exportButtonExpanded.value = true }
                )
            }
            // While isLoading is true no tab is composed, so any state a tab remembers is dropped
            // and rebuilt once loading ends.
            if (!productSection.value.isLoading.value) {
                // Only the matching tab is composed; a value not listed below falls to the empty
                // else branch and leaves the area under the buttons blank.
                when (productSection.value.selectedTab.value) {
                    ProductSectionTabs.PRODUCTS -> productTab(productSection, tasksSection, rowsCount, scope, connectData)
                    ProductSectionTabs.CATEGORIES -> categoryTab(productSection, tasksSection, rowsCount)
                    ProductSectionTabs.MESSAGES -> messageTab(productSection, tasksSection, rowsCount)
                    ProductSectionTabs.LOTS_OF_PRODUCT -> lotOfProductTab(
                        productSection,
                        tasksSection,
                        rowsCount
                    )

                    // Templates and extra features also get the scope and connection data, unlike
                    // the categories, messages and lots tabs, which receive only the section
                    // states and the row count.
                    ProductSectionTabs.TEMPLATES -> csvTemplateTab(scope, connectData, productSection, rowsCount)
                    ProductSectionTabs.EXTRA -> additionalFeaturesTab(scope, connectData, productSection)
                    else -> {}
                }
            } else {
                // Indeterminate bar centred in the remaining space, shown instead of any tab while
                // loading.
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) { LinearProgressIndicator() }
            }
        }
    }
}
