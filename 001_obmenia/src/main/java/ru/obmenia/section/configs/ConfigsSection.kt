/*
 * Shows the configuration section as either an indeterminate progress bar or one of two tabs of
 * config files, plus the table row composable those tabs can use for each file. configsSection
 * reads the section state's isLoading flag and selected tab, and hands the chosen tab's file list,
 * selected page and the same isLoading state to configsTab, together with a flag that is true only
 * for the import tab. configTableRow draws one file as a clickable label beside a menu button. The
 * button opens a dropdown whose items depend on whether the row belongs to the import view. All
 * actions are callbacks supplied by the caller.
 */
package ru.obmenia.section.configs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.resString
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.ConfigsSectionTabs
import ru.obmenia.section.configs.classes.ConfigFileInfo
import ru.obmenia.section.configs.classes.ConfigsSectionInfo
import ru.obmenia.section.configs.tabs.configsTab

@Composable
fun configsSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    sectionData: MutableState<ConfigsSectionInfo>
) {
    // The flag is read through its MutableState value, so flipping isLoading recomposes this
    // branch. While it is true, no tab is composed at all and only the progress bar shows.
    if (!sectionData.value.isLoading.value) {
        // Both tabs pass the value 50 and differ only in which tab state supplies the list and
        // page, and in the final flag (true for IMPORT, false for TEMPLATES). Any other tab value
        // renders nothing.
        when (sectionData.value.selectedTab.value) {
            ConfigsSectionTabs.IMPORT -> {
                configsTab(
                    scope,
                    connectData,
                    50,
                    sectionData.value.importTab.value.configFileList,
                    sectionData.value.importTab.value.selectedPage,
                    sectionData.value.isLoading,
                    true
                )
            }

            ConfigsSectionTabs.TEMPLATES -> {
                configsTab(
                    scope,
                    connectData,
                    50,
                    sectionData.value.templateTab.value.configFileList,
                    sectionData.value.templateTab.value.selectedPage,
                    sectionData.value.isLoading,
                    false
                )
            }
            else -> {

            }
        }
    } else {
        // The row fills the whole area so the progress bar is centred both horizontally and
        // vertically.
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            LinearProgressIndicator()
        }
    }
}

/**
 * Rows are 25 dp high. importTheme defaults to false, which gives the template set of menu items.
 */
@Composable
fun configTableRow(
    item: ConfigFileInfo,
    importTheme: Boolean = false,
    isConnected: MutableState<Boolean>,
    rowClick: () -> Unit,
    saveToTemplateClick: () -> Unit,
    exportToDeviceClick: () -> Unit,
    deleteClick: () -> Unit
) {
    // Remembered per row, this state is set to true by clicking the menu column and back to false
    // by onDismissRequest. Each menu item also receives it as expanded.
    val buttonExpanded = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth()
            .height(25.dp)
            .padding(start = 5.dp, top = 0.dp, end = 0.dp, bottom = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the label all the width left after the 25 dp menu column. The end
        // padding comes before the background, so a 5 dp gap stays uncoloured.
        Box(
            modifier = Modifier.weight(1f).fillMaxHeight()
                .padding(start = 0.dp, top = 0.dp, end = 5.dp, bottom = 0.dp)
                .background(AppColors.LIGHT_GRAY.value)
                .clickable (
                    onClick = { rowClick() },
                    role = Role.Button
                ),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                // a row without information (a fresh import) shows its file name
                text = item.information.value.ifEmpty { item.filename.value },
                modifier = Modifier.padding(start = 5.dp),
                color = AppColors.BLACK.value,
                fontSize = 11.sp,
                maxLines = 1
            )
        }
        // Because padding precedes background, 5 dp of the 25 dp width is left uncoloured, as with
        // the label.
        Column(
            modifier = Modifier.width(25.dp).fillMaxHeight()
                .padding(start = 0.dp, top = 0.dp, end = 5.dp, bottom = 0.dp)
                .background(AppColors.DARK_LILAC.value)
                .clickable(
                    onClick = {
                        buttonExpanded.value = true
                    },
                    role = Role.Button
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Icon(
                imageVector = AppButtonsIcon.MENU.icon,
                contentDescription = null,
                modifier = Modifier.padding(2.dp),
                tint = AppColors.WHITE.value
            )
            // Declared inside the button column, so the menu opens anchored to that column.
            // IntrinsicSize.Max sizes the menu to its widest item.
            DropdownMenu(
                expanded = buttonExpanded.value,
                onDismissRequest = {
                    buttonExpanded.value = false
                },
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                // Import rows offer save-as-template and export. Template rows offer export and
                // delete. Export appears in both.
                if(importTheme) {
                    largeCustomDropdownMenuItem(
                        text = resString.saveAsConfigTemplate,
                        enabled = true,
                        onClick = saveToTemplateClick,
                        expanded = buttonExpanded
                    )
                }
                // Enabled only while isConnected is true. Since the value is read during
                // composition, the item re-enables when the connection state changes.
                largeCustomDropdownMenuItem(
                    text = resString.exportToConnectionsDevice,
                    enabled = isConnected.value,
                    onClick = { exportToDeviceClick() },
                    expanded = buttonExpanded
                )
                if(!importTheme) {
                    largeCustomDropdownMenuItem(
                        text = resString.delete,
                        enabled = true,
                        onClick = deleteClick,
                        expanded = buttonExpanded
                    )
                }
            }
        }
    }
}
