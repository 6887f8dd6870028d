/*
 * Builds the files section from the shared FilesSectionInfo: the selected tab picks one of three
 * panels, which are assembled from the row helpers at the end of the file. The get and send panels
 * collect a request type, paths and options into the section state and check them before the start
 * button is enabled. On start they set isLoading, run the driver calls one after another on
 * Dispatchers.IO, write each result into its FileStatus entry and report it through
 * changeRequestResult. While isLoading is set, the inputs and the start button are disabled, and
 * the flag is cleared after the last request. Printing passes the chosen scale file and the delete
 * flag to printFile.
 */
package ru.obmenia.section.files

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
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
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.checkBoxRow
import ru.obmenia.elements.chooseFileButton
import ru.obmenia.elements.confirmButton
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.customDropdownMenuItem
import ru.obmenia.elements.requestButton
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driverWrapper.getErrorDescription
import ru.obmenia.main.driverWrapper.getFile
import ru.obmenia.main.driverWrapper.itemsAddingTypeCheck
import ru.obmenia.main.driverWrapper.printFile
import ru.obmenia.main.driverWrapper.sendAllFilesFromFolder
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.BackupContainerData
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.FileSectionTabs
import ru.obmenia.main.enums.ItemsAddingType
import ru.obmenia.main.enums.PredictionArchiveType
import ru.obmenia.main.enums.PredictionDeleteFileType
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.enums.Separator
import ru.obmenia.main.resString
import java.io.File

/**
 * Files section: the tab picked in the left menu (filesSection.selectedTab) is shown - getting a
 * file from the scale, sending files to the scale, printing a file stored on the scale.
 */
@Composable
fun filesSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    filesSection: MutableState<FilesSectionInfo>
) {
    Row(modifier = Modifier.fillMaxSize()) {
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier.verticalScroll(scrollState).weight(1f, true).padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the selected tab's panel is composed. Its remembered dropdown states are
            // dropped when the user switches to another tab.
            when (filesSection.value.selectedTab.value) {
                FileSectionTabs.GET_FILE -> getFileTab(scope, connectData, filesSection.value)
                FileSectionTabs.SEND_FILE -> sendFileTab(scope, connectData, filesSection.value)
                FileSectionTabs.PRINT_FILE -> printFileTab(scope, connectData, filesSection.value)
            }
            // isLoading is set before the transfer starts on the IO dispatcher
            if (filesSection.value.isLoading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp))
            }
        }
        // Uses the same scrollState as the column, so the bar follows the column's scrolling.
        VerticalScrollbar(
            modifier = Modifier.width(5.dp),
            adapter = rememberScrollbarAdapter(scrollState)
        )
    }
}

// получение файла с весов
@Composable
private fun getFileTab(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, section: FilesSectionInfo) {
    // The start click below captures this value, so the request uses the type shown when the
    // button was composed.
    val type = section.gettingWorkingFileType.value
    // for FILE at least one scale file must be picked; the save folder must exist
    val isValid = (type != ScaleWorkingFileType.FILE || section.gettingScaleFilePathList.isNotEmpty()) &&
            section.gettingFilePath.value != "" && File(section.gettingFilePath.value).isDirectory &&
            (type != ScaleWorkingFileType.SCALE_BACKUP || section.gettingBackupParams.any { it.value })

    // Only types marked for getting are offered. No onSelect is passed, so changing the type keeps
    // the picked scale files.
    fileTypeRow(section, ScaleWorkingFileType.entries.filter { it.getting }, section.gettingWorkingFileType, connectData)

    // файлы на весах
    if (type == ScaleWorkingFileType.FILE) {
        sectionRow {
            Column(modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value)) {
                // A read-only field (enabled false) that shows the picked paths joined by "; ".
                // For example, two files give "/a/b.txt; /c.csv".
                customButtonForList(
                    text = section.gettingScaleFilePathList.joinToString("; ") { it.file.value.path },
                    label = resString.hintFileOnScale,
                    enabled = mutableStateOf(false)
                )
            }
            // Multiple scale files can be picked here. Each picked path is wrapped in a new
            // FileStatus with no result yet.
            scaleExplorerButton(
                scope = scope,
                connectData = connectData,
                buttonEnabled = !section.isLoading.value,
                confirmClick = { list ->
                    // the new pick replaces the previous list
                    section.gettingScaleFilePathList.clear()
                    list.forEach { section.gettingScaleFilePathList.add(FileStatus(file = mutableStateOf(File(it)))) }
                },
                multipleChoice = true
            )
        }
    }
    // папка для сохранения файла
    sectionRow {
        Column(modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value)) {
            // A read-only display of the target folder. The button next to it writes into
            // gettingFilePath.
            customButtonForList(
                text = section.gettingFilePath.value,
                label = resString.folderForSaveFile,
                enabled = mutableStateOf(false)
            )
        }
        // Opens a folder dialog that stores the chosen folder in gettingFilePath. Its start folder
        // is currentDirectory, which the get and send tabs share.
        chooseFileButton(
            scope = scope,
            folder = section.gettingFilePath,
            fileDialogType = FileDialogType.OPEN_DIR,
            currentDirectory = section.currentDirectory,
            enabled = !section.isLoading.value
        )
    }
    // разделитель данных в CSV-файле
    if (type == ScaleWorkingFileType.PRODUCTS || type == ScaleWorkingFileType.CATEGORIES || type == ScaleWorkingFileType.MESSAGES) {
        // The CSV separator is offered only for products, categories and messages.
        enumMenuRow(resString.paramFileDataSeparator, section.dataSeparator, Separator.entries, { it.str }, !section.isLoading.value)
    }
    // состав резервной копии
    if (type == ScaleWorkingFileType.SCALE_BACKUP) {
        // The chosen flags become the backup bytes passed to getFile.
        backupParamsRows(section.gettingBackupParams)
    }
    // архив статистики распознавания
    if (type == ScaleWorkingFileType.ARCHIVE_PREDICTION_STATISTIC) {
        // Archive type and delete mode are read only for the prediction statistics archive.
        enumMenuRow(resString.type, section.predictionArchiveType, PredictionArchiveType.entries, { it.title }, !section.isLoading.value)
        enumMenuRow(resString.delete, section.predictionDeleteFileType, PredictionDeleteFileType.entries, { it.title }, !section.isLoading.value)
    }

    // The button needs no running transfer, a live connection and valid input.
    startButtonRow(resString.buttonForGetData, !section.isLoading.value && connectData.value.isConnected.value && isValid) {
        // Set on the UI side before launching, so the button and inputs turn disabled at the next
        // recomposition.
        section.isLoading.value = true
        scope.launch(Dispatchers.IO) {
            // one request per picked file for FILE, one request for every other type
            val files = if (type == ScaleWorkingFileType.FILE) section.gettingScaleFilePathList.toList() else listOf(null)
            // The requests run one at a time. On Windows, java.io.File turns "/data/a.txt" into
            // "\data\a.txt", and the replace below turns it back into "/data/a.txt" for the scale.
            files.forEach { fileStatus ->
                val result = getFile(
                    type,
                    section.gettingFilePath.value,
                    fileStatus?.file?.value?.path?.replace('\\', '/') ?: "",
                    section.dataSeparator.value,
                    backupParamsBytes(section.gettingBackupParams, type),
                    section.predictionArchiveType.value,
                    section.predictionDeleteFileType.value
                )
                // The result code and its description go to the file's own entry, and
                // fileStatusList shows a non-zero code as an error.
                fileStatus?.status?.value = result
                fileStatus?.statusDescription?.value = getErrorDescription(result)
                // Every request reports its result separately, so several picked files give
                // several reports.
                changeRequestResult(scope, connectData, resString.commandGetFile, result)
            }
            // Cleared only after the last request, which re-enables the inputs.
            section.isLoading.value = false
        }
    }
    // Lists the picked scale files with their last results. The delete buttons are disabled while
    // loading.
    fileStatusList(section.gettingScaleFilePathList, !section.isLoading.value)
}

// отправка файлов на весы
@Composable
private fun sendFileTab(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, section: FilesSectionInfo) {
    val type = section.sendingWorkingFileType.value
    // Sending needs at least one local path. A folder on the scale is not required, because an
    // empty choice means the scale's default folder.
    val isValid = section.sendingFilePath.isNotEmpty() &&
            (type != ScaleWorkingFileType.SCALE_BACKUP || section.sendingBackupParams.any { it.value })

    // Only types marked for sending are offered.
    fileTypeRow(section, ScaleWorkingFileType.entries.filter { it.sending }, section.sendingWorkingFileType, connectData) {
        // the picked files belong to the previous type
        section.sendingFilePath.clear()
    }

    // файлы (или папка) на компьютере
    sectionRow {
        Column(modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value)) {
            // A read-only display of the picked local paths, joined by "; ".
            customButtonForList(
                text = section.sendingFilePath.joinToString("; ") { it.file.value.path },
                label = resString.filePathHint,
                enabled = mutableStateOf(false)
            )
        }
        // The dialog kind follows the type: a folder dialog for ALL_FOLDER, and multiple files
        // only for FILE. The results are stored in sendingFilePath as FileStatus entries.
        chooseFileButton(
            scope = scope,
            files = section.sendingFilePath,
            fileDialogType = if (type == ScaleWorkingFileType.ALL_FOLDER) FileDialogType.OPEN_DIR else FileDialogType.OPEN_FILE,
            currentDirectory = section.currentDirectory,
            multiple = type == ScaleWorkingFileType.FILE,
            enabled = !section.isLoading.value
        )
    }
    // папка на весах
    if (type == ScaleWorkingFileType.FILE || type == ScaleWorkingFileType.ALL_FOLDER) {
        // A scale target folder is shown only for FILE and ALL_FOLDER. Other types send without a
        // folder.
        sectionRow {
            Column(modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value)) {
                customButtonForList(
                    text = section.sendingScaleFolderPathList.firstOrNull() ?: "",
                    label = resString.scaleSaveFolderHint1 + " " + resString.scaleSaveFolderHint2,
                    enabled = mutableStateOf(false)
                )
            }
            // Only folders can be picked. Just the first pick is kept.
            scaleExplorerButton(
                scope = scope,
                connectData = connectData,
                buttonEnabled = !section.isLoading.value,
                confirmClick = { list ->
                    // an empty pick leaves the default folder of the scale
                    section.sendingScaleFolderPathList.clear()
                    if (list.isNotEmpty()) section.sendingScaleFolderPathList.add(list[0])
                },
                folderOnly = true
            )
        }
    }
    // добавление товаров с очисткой или без
    if (itemsAddingTypeCheck(type)) {
        // The adding mode is offered only when itemsAddingTypeCheck accepts the type, and its
        // value goes to sendFile.
        enumMenuRow(resString.type, section.itemsAddingType, ItemsAddingType.entries, { it.text }, !section.isLoading.value)
    }
    if (type == ScaleWorkingFileType.SCALE_BACKUP) {
        // The backup flags are turned into bytes by backupParamsBytes only when the type is
        // SCALE_BACKUP.
        backupParamsRows(section.sendingBackupParams)
    }

    // Enabled under the same conditions as the get tab, with the send rules.
    startButtonRow(resString.buttonForSendData, !section.isLoading.value && connectData.value.isConnected.value && isValid) {
        // Set before launching, so that the inputs are locked for the whole loop.
        section.isLoading.value = true
        scope.launch(Dispatchers.IO) {
            // Read once for all files. It is "" when no scale folder was picked.
            val folderOnScale = section.sendingScaleFolderPathList.firstOrNull() ?: ""
            // each file is sent on its own, so a failed send does not stop the rest
            section.sendingFilePath.toList().forEach { fileStatus ->
                val path = fileStatus.file.value.path.replace('\\', '/')
                // ALL_FOLDER sends the whole local folder in one call. Other types use sendFile,
                // which gets the scale folder only for FILE.
                val result = if (type == ScaleWorkingFileType.ALL_FOLDER)
                    sendAllFilesFromFolder(path, folderOnScale)
                else
                    sendFile(
                        type,
                        path,
                        if (type == ScaleWorkingFileType.FILE) folderOnScale else "",
                        backupParamsBytes(section.sendingBackupParams, type),
                        "",
                        section.itemsAddingType.value
                    )
                // Each local entry keeps its own code and description for the list below.
                fileStatus.status.value = result
                fileStatus.statusDescription.value = getErrorDescription(result)
                // Reported once per file.
                changeRequestResult(scope, connectData, resString.commandSendFile, result)
            }
            // Cleared after the last file, whatever the results were.
            section.isLoading.value = false
        }
    }
    // The delete button removes a path from the send list. It is disabled during a transfer.
    fileStatusList(section.sendingFilePath, !section.isLoading.value)
}

// печать файла, хранящегося на весах
@Composable
private fun printFileTab(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, section: FilesSectionInfo) {
    // Only one scale file can be chosen for printing. An empty pick clears it.
    sectionRow {
        Column(modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value)) {
            customButtonForList(
                text = section.printFileOnScale.value,
                label = resString.hintFileOnScale,
                enabled = mutableStateOf(false)
            )
        }
        // Takes the first picked path, or "" when nothing is picked, which disables printing.
        scaleExplorerButton(
            scope = scope,
            connectData = connectData,
            confirmClick = { list -> section.printFileOnScale.value = list.firstOrNull() ?: "" }
        )
    }
    // The flag is passed as a state to printFile, together with the file path state.
    checkBoxRow(section.deleteAfterPrint, resString.deleteFileAfterPrint)
    // Needs only a connection and a chosen file. This button does not look at isLoading.
    startButtonRow(resString.commandPrintFile, connectData.value.isConnected.value && section.printFileOnScale.value != "") {
        // printFile receives the states themselves rather than their values, along with the scope.
        printFile(section.deleteAfterPrint, section.printFileOnScale, scope, connectData)
    }
}

// выбор типа файла из доступных для направления передачи
@Composable
private fun fileTypeRow(
    section: FilesSectionInfo,
    types: List<ScaleWorkingFileType>,
    selected: MutableState<ScaleWorkingFileType>,
    connectData: MutableState<ScaleConnectData>,
    onSelect: () -> Unit = {}
) {
    // Each call site remembers its own open flag for the menu.
    val expanded = remember { mutableStateOf(false) }
    sectionRow {
        Column(modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value)) {
            // Shows the current type and opens the menu. It is disabled while a transfer runs.
            customButtonForList(
                text = selected.value.title,
                label = resString.type,
                iconRight = { Icon(AppButtonsIcon.FOLDER.icon, null, tint = AppColors.DARK_LILAC.value) },
                onClick = { expanded.value = true },
                enabled = mutableStateOf(!section.isLoading.value)
            )
            // Anchored in the same column, so the menu opens under the type field.
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.width(350.dp)
            ) {
                // The check compares the state holders, not their values. So FILE is always
                // enabled in the send tab, and in the get tab only when notBroadcastModeCheck() is
                // true.
                types.forEach { item ->
                    customDropdownMenuItem(
                        text = item.title,
                        // any file of the scale only with one scale in work
                        enabled = item != ScaleWorkingFileType.FILE || connectData.value.notBroadcastModeCheck() ||
                                selected == section.sendingWorkingFileType,
                        onClick = {
                            selected.value = item
                            onSelect()
                        },
                        expanded = expanded
                    )
                }
            }
        }
    }
}

// строка с выпадающим списком значений перечисления
@Composable
private fun <T> enumMenuRow(label: String, selected: MutableState<T>, items: List<T>, title: (T) -> String, enabled: Boolean) {
    // This row's own open flag. Picking an item writes straight into the selected state.
    val expanded = remember { mutableStateOf(false) }
    sectionRow {
        Column(modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value)) {
            // The field shows the title of the current value through the title function passed in.
            customButtonForList(
                text = title(selected.value),
                label = label,
                iconLeft = { Icon(AppButtonsIcon.ARROW_DROP_DOWN.icon, null) },
                onClick = { expanded.value = true },
                enabled = mutableStateOf(enabled)
            )
            // Every value in items is listed, and the click stores it in selected.
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                items.forEach { item ->
                    customDropdownMenuItem(text = title(item), onClick = { selected.value = item }, expanded = expanded)
                }
            }
        }
    }
}

// флажки состава резервной копии (BackupContainerData с кодами 0..)
@Composable
private fun backupParamsRows(params: MutableList<MutableState<Boolean>>) {
    // Each flag's index is used as its BackupContainerData code. A flag with no matching code gets
    // no checkbox but still produces a byte. For example, 5 flags with codes 0..3 give 4
    // checkboxes and 5 bytes.
    params.forEachIndexed { index, param ->
        BackupContainerData.getByCodeOrNull(index)?.let { checkBoxRow(param, it.description) }
    }
}

// one byte per backup flag (1 - included), only for the scale backup
private fun backupParamsBytes(params: List<MutableState<Boolean>>, type: ScaleWorkingFileType): ByteArray =
    if (type == ScaleWorkingFileType.SCALE_BACKUP) params.map { if (it.value) 1.toByte() else 0.toByte() }.toByteArray()
    else byteArrayOf()

// список файлов с результатом передачи и кнопкой удаления из списка
@Composable
private fun fileStatusList(files: MutableList<FileStatus>, enabled: Boolean) {
    // Iterates over a copy. The delete click removes the entry from the live list, and the next
    // recomposition drops its row.
    files.toList().forEach { file ->
        sectionRow {
            Column(modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value)) {
                // The description and the done icon appear once a result exists. Any code other
                // than 0 marks the row as an error.
                customButtonForList(
                    text = file.file.value.path,
                    label = if (file.status.value == null) "" else file.statusDescription.value,
                    iconRight = {
                        Icon(
                            if (file.status.value == null) AppButtonsIcon.FILE_DOWNLOAD.icon else AppButtonsIcon.FILE_DONE.icon,
                            null, tint = AppColors.DARK_LILAC.value
                        )
                    },
                    isError = file.status.value != null && file.status.value != 0,
                    enabled = mutableStateOf(false)
                )
            }
            // Removes this entry from the live list that the transfer loop takes its snapshot
            // from.
            requestButton(enabled = enabled, buttonType = AppButtonsIcon.DELETE, click = { files.remove(file) })
        }
    }
}

/**
 * A right-aligned row, 30 dp high, holding one confirm button.
 */
@Composable
private fun startButtonRow(text: String, enabled: Boolean, click: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(30.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        confirmButton(text = text, enabled = enabled, withPaddingEnd = false, onClick = click)
    }
}

/**
 * Every input row shares a 56 dp height and a bottom gap of 10 dp.
 */
@Composable
private fun sectionRow(content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        content = content
    )
}
