/*
 * Renders a paged table of configuration file entries, with an optional import menu and actions on
 * each row. The shared tableData list is cut into the current page using rowsCount and
 * selectedPage, and the page number is clamped when the list shrinks. Import and row actions
 * change tableData and the isLoading flag owned by the caller, and the results of device transfers
 * and template saves are reported through changeRequestResult. A details window is driven by two
 * remembered states that a row click sets together.
 */
package ru.obmenia.section.configs.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.File

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.filterAndPagesRow
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.main.resString
import ru.obmenia.section.configs.importConfigFromDeviceClick
import ru.obmenia.section.configs.importConfigFromFileClick
import ru.obmenia.section.configs.saveConfigTemplateList
import ru.obmenia.section.configs.saveToTemplate
import ru.obmenia.section.configs.classes.ConfigFileInfo
import ru.obmenia.section.configs.classes.JsonConfigList
import ru.obmenia.section.configs.configCardWindow
import ru.obmenia.section.configs.configTableRow
import ru.obmenia.section.products.tabs.tableBlock
import ru.obmenia.section.products.tabs.tableTitleRow

/**
 * rowsCount must be positive because both the page count and the slice bounds divide or multiply
 * by it. tableData is changed in place by imports and deletes, so the caller must keep the same
 * list across recompositions for those changes to show.
 */
@Composable
fun configsTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    rowsCount: Int,
    tableData: MutableList<ConfigFileInfo>,
    selectedPage: MutableState<Int>,
    isLoading: MutableState<Boolean>,
    importTheme: Boolean
) {
    Row(modifier = Modifier.fillMaxSize()) {

        Column {

            Column(modifier = Modifier.fillMaxSize()) {

                // Visibility flag shared with configCardWindow, set to true only by a row click
                // and only after selectedItem has been updated.
                val windowState = remember {
                    mutableStateOf(false)
                }
                // Holds an entry with an empty path until the first row click, and remember keeps
                // the choice across recompositions.
                val selectedItem = remember {
                    mutableStateOf(ConfigFileInfo(""))
                }

                // Page count; an empty table still has one page
                val maxPageValue =
                    (tableData.size / rowsCount) + if (tableData.size % rowsCount <= 0 && tableData.size != 0) 0 else 1
                // Page counts: 25 items with rowsCount 10 give 2 + 1 = 3 pages, 20 items give 2 +
                // 0 = 2, and 0 items give 0 + 1 = 1. If a delete drops the count from 3 to 2 while
                // page 3 is open, the page is reset to 2 so the slice below stays in range.
                if (maxPageValue < selectedPage.value) selectedPage.value = maxPageValue
                // Example: page 3, rowsCount 10 and 25 items give start 20 and end 30, which is
                // clamped to 25, so rows 20 to 24 are shown.
                val startValue = (selectedPage.value - 1) * rowsCount
                var maxValue = selectedPage.value * rowsCount
                if (maxValue >= tableData.size) maxValue = tableData.size
                // subList returns a view of tableData that is rebuilt on every composition, so
                // each pass shows the list as it is then.
                val tablePage = tableData.subList(startValue, maxValue)

                Row(modifier = Modifier.fillMaxWidth().height(30.dp), verticalAlignment = Alignment.Bottom) {

                    // The import menu is built only when importTheme is true. Rows still receive
                    // importTheme to adjust their own actions.
                    if (importTheme) {

                        val importButtonExpanded = remember { mutableStateOf(false) }

                        animationMenuButton(
                            text = resString.import,
                            icon = AppButtonsIcon.ARROW_DROP_DOWN.icon,
                            click = { importButtonExpanded.value = true },
                            content = {
                                DropdownMenu(
                                    expanded = importButtonExpanded.value,
                                    onDismissRequest = { importButtonExpanded.value = false },
                                    modifier = Modifier.width(IntrinsicSize.Max)
                                ) {
                                    largeCustomDropdownMenuItem(
                                        resString.fromFile,
                                        onClick = {
                                            importConfigFromFileClick(scope, connectData, tableData, isLoading)
                                        },
                                        expanded = importButtonExpanded)
                                    // Unlike the file item, this item is also passed the current
                                    // connection flag.
                                    largeCustomDropdownMenuItem(
                                        resString.fromDevice,
                                        connectData.value.isConnected.value,
                                        onClick = {
                                            importConfigFromDeviceClick(scope, connectData, tableData, isLoading)
                                        },
                                        expanded = importButtonExpanded)
                                }
                            },
                            alwaysVisible = true
                        )
                    }

                    // Gets the page count computed above and the shared selectedPage, so a page
                    // change recomposes this function with a new slice.
                    filterAndPagesRow(
                        mutableStateOf(""),
                        selectedPage,
                        maxPageValue,
                        tableData.size,
                        tableData.size,
                        rowsCount,
                        true
                    )

                }

                tableTitleRow(listOf(TableTitleCells.CONFIG_INFORMATION))

                tableBlock(modifier = Modifier.weight(1f).padding(bottom = 10.dp)) {
                    // Each row's lambdas capture that row's fileInfo, so every action works on the
                    // entry that was clicked.
                    tablePage.forEach { fileInfo ->
                        configTableRow(
                            item = fileInfo,
                            importTheme = importTheme,
                            isConnected = connectData.value.isConnected,
                            rowClick = {
                                selectedItem.value = fileInfo
                                windowState.value = true
                            },
                            saveToTemplateClick = {
                                saveToTemplate(fileInfo) {
                                    // saveToTemplate hands its result text to this callback, which
                                    // shows it under the save-json command label.
                                    changeRequestResult(
                                        scope,
                                        connectData,
                                        resString.saveJsonFile,
                                        resultText = it
                                    )
                                }
                            },
                            exportToDeviceClick = {
                                isLoading.value = true
                                scope.launch(Dispatchers.IO) {
                                    // Runs on the IO dispatcher, off the UI thread. isLoading was
                                    // already set to true before the launch so the UI shows
                                    // loading right away.
                                    val requestResult = sendFile(ScaleWorkingFileType.CONFIG, fileInfo.filePath)
                                    // Cleared whatever requestResult holds, and before the result
                                    // is reported, so the loading state never stays on after a
                                    // send.
                                    isLoading.value = false
                                    changeRequestResult(
                                        scope,
                                        connectData,
                                        command = resString.commandSendFile,
                                        resultCode = requestResult
                                    )
                                }
                            },
                            deleteClick = {
                                File(fileInfo.filePath).delete()
                                tableData.remove(fileInfo)
                                saveConfigTemplateList(tableData.map { JsonConfigList(it.filePath, it.information.value) }.toMutableList())
                            }
                        )
                    }
                }
                // Placed after the table and given the shared windowState so it can react to row
                // clicks. It receives whichever entry selectedItem holds at this composition.
                configCardWindow(windowState, selectedItem.value, importTheme)
            }
        }
    }
}
