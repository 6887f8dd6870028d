/*
 * Reacts to a configs-section tab click by recording the chosen tab. For the templates tab only,
 * it also rebuilds that tab's file list from what loadConfigTemplateList fills in.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import ru.obmenia.main.enums.ConfigsSectionTabs
import ru.obmenia.section.configs.classes.ConfigFileInfo
import ru.obmenia.section.configs.classes.ConfigsSectionInfo
import ru.obmenia.section.configs.classes.JsonConfigList
import ru.obmenia.section.configs.loadConfigTemplateList

class ConfigsTabClick(
    private val programData: MutableState<ProgramData>,
    private val tab: ConfigsSectionTabs
) : () -> Unit {
    override fun invoke() {
        (programData.value.configsSection.value as ConfigsSectionInfo).selectedTab.value = tab

        // Other tabs only change the selection; nothing is reloaded.
        if (tab == ConfigsSectionTabs.TEMPLATES) {
            val listFromFile = mutableListOf<JsonConfigList>()
            loadConfigTemplateList(listFromFile)
            (programData.value.configsSection.value as ConfigsSectionInfo).templateTab.value.configFileList.clear()
            for (item in listFromFile) {
                (programData.value.configsSection.value as ConfigsSectionInfo).templateTab.value.configFileList.add(
                    ConfigFileInfo(item.filePath, mutableStateOf(item.information), mutableStateOf(File(item.filePath).name))
                )
            }
        }
    }
}
