/*
 * Loads configuration JSON files into a table, either from files the user picks or from files
 * fetched from a scale, and copies a chosen entry into a template folder tracked by a JSON index.
 * Both import functions run on a Dispatchers.IO coroutine. They raise isLoading, refill tableData
 * with ConfigFileInfo rows and report the outcome through changeRequestResult. saveToTemplate
 * copies the file, then reads, updates and rewrites the index through loadConfigTemplateList and
 * saveConfigTemplateList, which share one Gson array format.
 */
package ru.obmenia.section.configs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import com.google.gson.Gson

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import javax.swing.filechooser.FileNameExtensionFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driverWrapper.getFile
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.resString
import ru.obmenia.section.configs.classes.ConfigFileInfo
import ru.obmenia.section.configs.classes.JsonConfigList
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.files.configImportDataLocation
import ru.obmenia.section.files.configTemplatesLocation
import ru.obmenia.section.files.configTemplatesSavedJsonLocation

fun importConfigFromFileClick(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    tableData: MutableList<ConfigFileInfo>,
    isLoading: MutableState<Boolean>,
) {
    scope.launch(Dispatchers.IO) {
        val fileSelected = mutableStateListOf<FileStatus>()
        folderDialog(
            folder = mutableStateOf(""),
            fileDialogType = FileDialogType.OPEN_FILE,
            files = fileSelected,
            currentDirectory = mutableStateOf(""),
            multiple = true,
            filter = listOf(FileNameExtensionFilter("json", "json"))
        )

        // Cancelling the dialog leaves the list empty, so the table and the loading flag are left
        // untouched.
        if (fileSelected.isNotEmpty()) {

            isLoading.value = true
            // Clearing first makes each import replace the table rather than add to it.
            tableData.clear()

            fileSelected.forEach { file ->
                tableData.add(
                    ConfigFileInfo(
                        filePath = file.file.value.absolutePath,
                        filename = mutableStateOf(file.file.value.absolutePath)
                    )
                )
            }

            // Result code 0 is reported here because success only means files were chosen; their
            // content is not read at this point.
            changeRequestResult(
                scope = scope,
                connectData = connectData,
                command = resString.fileOpening,
                resultCode = 0
            )

            isLoading.value = false
        }
    }
}

fun importConfigFromDeviceClick(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    tableData: MutableList<ConfigFileInfo>,
    isLoading: MutableState<Boolean>,
) {
    scope.launch(Dispatchers.IO) {
        isLoading.value = true
        tableData.clear()

        val folder = configImportDataLocation

        // Deleting the folder first stops files from an earlier import from being collected again
        // below.
        File(folder).deleteRecursively()

        val result = getFile(
            fileType = ScaleWorkingFileType.CONFIG,
            folderForSaveFile = folder
        )

        changeRequestResult(
            scope = scope,
            connectData = connectData,
            command = resString.importFromScale,
            resultCode = result
        )

        // On a nonzero result the table stays empty from the earlier clear, and isLoading is still
        // reset below.
        if (result == 0) {
            val fileList = mutableListOf<String>()
            collectFiles(folder, fileList)

            fileList.forEach { file ->
                // Parent folder name is "serialNumber-ip"
                val folderName = File(file).parentFile?.name?.split("-")

                tableData.add(
                    ConfigFileInfo(
                        filePath = file,
                        filename = mutableStateOf(File(file).let { it.parentFile?.name ?: it.name }),
                        ip = mutableStateOf(folderName?.get(1) ?: "ip"),
                        serialNumber = mutableStateOf(folderName?.get(0) ?: "serialNumber")
                    )
                )
            }

            changeRequestResult(
                scope = scope,
                connectData = connectData,
                command = resString.fileOpening,
                resultCode = 0
            )
        }

        isLoading.value = false
    }
}

/**
 * Walks the tree depth-first and adds only files. A missing or unreadable folder returns null from
 * listFiles and adds nothing.
 */
private fun collectFiles(folderPath: String, fileList: MutableList<String>) {
    val folder = File(folderPath)
    folder.listFiles()?.forEach { file ->
        if (file.isDirectory)
            collectFiles(file.absolutePath, fileList)
        else
            fileList.add(file.absolutePath)
    }
}

fun saveToTemplate(item: ConfigFileInfo, ifError: (String) -> Unit) {
    try {
        val originalFile = File(item.filePath)
        val mainFolder = File(configTemplatesLocation)
        // The name joins the serial number, the ip and the current time down to seconds. Saving
        // the same item twice within one second reuses the name, and overwrite = true replaces the
        // earlier copy.
        val targetFile = File(
            mainFolder,
            "${item.serialNumber.value}_${item.ip.value}_${
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yy_HH-mm-ss"))
            }.json"
        )

        originalFile.copyTo(
            target = targetFile,
            overwrite = true
        )

        val dataList = mutableStateListOf<JsonConfigList>()
        loadConfigTemplateList(list = dataList)

        // Lookup is by the source path. Without a match, a new entry pointing at the copy is
        // added; with one, only its information text is updated.
        if (dataList.firstOrNull { it.filePath == item.filePath } == null)
            dataList.add(
                JsonConfigList(
                    filePath = targetFile.absolutePath,
                    information = item.information.value
                )
            )
        else
            dataList.first { it.filePath == item.filePath }.information = item.information.value

        saveConfigTemplateList(list = dataList)
    } catch (error: Throwable) {
        ifError(error.message ?: "")
    }
}

fun loadConfigTemplateList(list: MutableList<JsonConfigList>) {
    val filePath = File(configTemplatesSavedJsonLocation)

    // If the index file does not exist, the list keeps its current contents instead of being
    // cleared.
    if (filePath.exists()) {
        list.clear()

        val jsonString = filePath.readText()
        val jData = Gson().fromJson(jsonString, Array<JsonConfigList>::class.java).toMutableList()

        list.addAll(jData)
    }
}

fun saveConfigTemplateList(list: List<JsonConfigList>) {
    val filePath = File(configTemplatesSavedJsonLocation)

    // The whole index file is rewritten as one JSON array each time.
    filePath.writeText(Gson().toJson(list.toList()))
}
