/*
 * Wraps the shared driver's file commands for moving files and folders between the app and the
 * scale. Each function first writes its inputs into driver parameters and then calls
 * executeCommand, so the parameters must be set in that order for the command to see them. Most of
 * them return the driver's integer result code, which the code treats as success when it is 0. The
 * listing, delete and create functions also pass that code to changeRequestResult with the
 * caller's scope and connection state.
 */
package ru.obmenia.main.driverWrapper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import driver.DriverCommands
import driver.DriverParams

import kotlinx.coroutines.CoroutineScope

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driver
import ru.obmenia.main.enums.FileType
import ru.obmenia.main.enums.ItemsAddingType
import ru.obmenia.main.enums.PredictionArchiveType
import ru.obmenia.main.enums.PredictionDeleteFileType
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.enums.Separator
import ru.obmenia.main.resString
import ru.obmenia.section.files.ContentType

/**
 * Sets every receive parameter on each call, so values left by a previous call are overwritten,
 * then runs GET_FILE and returns its code. The path the driver reports goes into receivedFilePath,
 * or "" when no string comes back.
 */
fun getFile(
        fileType: ScaleWorkingFileType,
        folderForSaveFile: String,
        fileOnScale: String = "",
        separatorType: Separator = Separator.TYPE_0,
        backupParams: ByteArray = byteArrayOf(),
        predictionArchiveTypes: PredictionArchiveType = PredictionArchiveType.WITH_TEXT_AND_IMAGE,
        predictionDeleteFileTypes: PredictionDeleteFileType = PredictionDeleteFileType.NOT_DELETE,
        receivedFilePath: MutableState<String> = mutableStateOf("")
): Int {

    driver.setIntParam(DriverParams.FILE_TYPE, fileType.code)
    driver.setUTF8StringParam(DriverParams.FOLDER_FOR_SAVE_FILE, folderForSaveFile)
    driver.setUTF8StringParam(DriverParams.FILE_ON_SCALE, fileOnScale)
    driver.setIntParam(DriverParams.FILE_DATA_SEPARATOR, separatorType.code)
    driver.setIntParam(DriverParams.PREDICTION_ARCHIVE_TYPE, predictionArchiveTypes.code)
    driver.setIntParam(
            DriverParams.PREDICTION_FILE_DELETE_TYPE, predictionDeleteFileTypes.code
    )
    // An empty array means BACKUP_PARAMS is not written by this call.
    if (backupParams.isNotEmpty()) {
        driver.setBytesArrayParam(DriverParams.BACKUP_PARAMS, backupParams)
    }

    val result = mutableStateOf(0)
    result.value = driver.executeCommand(DriverCommands.GET_FILE)
    // The string parameter is read only after the command has run, and result is passed along with
    // it.
    receivedFilePath.value = driverGetStringParam(DriverParams.FILE_PATH, result) ?: ""
    return result.value
}

/**
 * True for exactly five file types, which are the ones for which sendFile also sends an items
 * adding type.
 */
fun itemsAddingTypeCheck(fileType: ScaleWorkingFileType): Boolean {
    return fileType == ScaleWorkingFileType.JSON_ITEMS ||
            fileType == ScaleWorkingFileType.PRODUCTS ||
            fileType == ScaleWorkingFileType.CATEGORIES ||
            fileType == ScaleWorkingFileType.MESSAGES ||
            fileType == ScaleWorkingFileType.PRODUCTS_QLOAD_DIGI
}

/**
 * Builds the parameters for SEND_FILE and returns the driver's code; optional inputs are sent only
 * when they carry a value.
 */
fun sendFile(
        fileType: ScaleWorkingFileType,
        filePath: String = "",
        folderOnScale: String = "",
        backupParams: ByteArray = byteArrayOf(),
        productCode: String = "",
        itemAddingType: ItemsAddingType = ItemsAddingType.ADDING_WITH_CLEARING,
): Int {
    driver.setIntParam(DriverParams.FILE_TYPE, fileType.code)
    // An empty filePath leaves FILE_PATH unset by this call.
    if (filePath != "") {
        driver.setUTF8StringParam(DriverParams.FILE_PATH, filePath)
    }
    driver.setUTF8StringParam(DriverParams.FOLDER_ON_SCALE, folderOnScale)

    if (backupParams.isNotEmpty()) {
        driver.setBytesArrayParam(DriverParams.BACKUP_PARAMS, backupParams)
    }
    // The item code is sent only when productCode parses as an Int, so "", "12a" or a value
    // outside Int range is not sent.
    if (productCode.toIntOrNull() != null) {
        driver.setIntParam(DriverParams.ITEM_CODE, productCode.toInt())
    }
    // For example, PRODUCTS sends itemAddingType, which defaults to ADDING_WITH_CLEARING, while a
    // type outside the five sends none.
    if (itemsAddingTypeCheck(fileType)) {
        driver.setIntParam(DriverParams.ITEMS_ADDING_TYPE, itemAddingType.code)
    }

    return driver.executeCommand(DriverCommands.SEND_FILE)
}

/**
 * Sends the folder path and target folder, then returns the code from SEND_ALL_FILES_FROM_FOLDER.
 */
fun sendAllFilesFromFolder(folderPath: String, folderOnScale: String = ""): Int {
    driver.setUTF8StringParam(DriverParams.FOLDER_PATH, folderPath)
    driver.setUTF8StringParam(DriverParams.FOLDER_ON_SCALE, folderOnScale)
    return driver.executeCommand(DriverCommands.SEND_ALL_FILES_FROM_FOLDER)
}

/**
 * Appends to contentList without clearing it first, so a second call adds the same entries again.
 */
fun getContentsListFromFolder(
        obmeniaFolderContentPath: String = "",
        contentList: MutableList<ContentType>,
        scope: CoroutineScope,
        connectData: MutableState<ScaleConnectData>
) {
    // An empty path leaves OBMENIA_FOLDER_CONTENT_PATH unset by this call, and names are then
    // stored without a prefix.
    if (obmeniaFolderContentPath != "") {
        driver.setUTF8StringParam(
                DriverParams.OBMENIA_FOLDER_CONTENT_PATH, obmeniaFolderContentPath
        )
    }

    val result = mutableStateOf(0)
    result.value = driver.executeCommand(DriverCommands.EXT_GET_CONTENTS_LIST_FROM_FOLDER)

    // The list is parsed only when the command returns 0.
    if (result.value == 0) {
        // Entries are separated by '/', each one is "<type code>:<name>"
        val res = driverGetStringParam(DriverParams.FOLDER_CONTENT) ?: ""
        val data = res.split('/')
        if (data.isNotEmpty()) {
            data.forEach {
                if (it != "") {
                    // The text before the first ':' goes through toInt, which throws
                    // NumberFormatException if it is not a number, and a code that findByCode does
                    // not know is skipped.
                    val type = FileType.findByCode(it.split(':')[0].toInt())
                    if (type != null) {
                        // With path "docs" and entry "3:a:b", the stored name is "docs/a:b",
                        // because limit = 2 keeps any later colons in the name.
                        contentList.add(
                                ContentType(
                                        mutableStateOf(type),
                                        mutableStateOf(
                                                "${obmeniaFolderContentPath}${
                                                    if (obmeniaFolderContentPath != "") "/" else ""
                                                }${it.split(':', limit = 2)[1]}"
                                        )
                                )
                        )
                    }
                }
            }
        }
    }

    // The code is reported on success and on failure alike.
    changeRequestResult(
        scope, connectData, resString.commandExtGetContentListFromFolder, result.value
    )
}

/**
 * Returns false without touching the driver when path is empty or the scale is not connected. The
 * path goes into FOLDER_ON_SCALE for files as well as folders, and only a non-zero code is passed
 * to changeRequestResult.
 */
fun deleteFileOrFolderOnScale(
        path: String,
        scope: CoroutineScope,
        connectData: MutableState<ScaleConnectData>
): Boolean {
    if (path != "" && connectData.value.isConnected.value) {
        driver.setUTF8StringParam(DriverParams.FOLDER_ON_SCALE, path)

        val result = mutableStateOf(0)
        result.value = driver.executeCommand(DriverCommands.DELETE_FILE_OR_FOLDER)

        return if (result.value != 0) {
            changeRequestResult(
                scope,
                connectData,
                resString.commandDeleteFileOrFolderOnScale,
                result.value
            )
            false
        } else {
            true
        }
    }
    return false
}

/**
 * Same checks as deleteFileOrFolderOnScale, but runs CREATE_FOLDER and returns true only when it
 * gives 0.
 */
fun createFolderOnScale(
        path: String,
        scope: CoroutineScope,
        connectData: MutableState<ScaleConnectData>
): Boolean {

    if (path != "" && connectData.value.isConnected.value) {
        driver.setUTF8StringParam(DriverParams.FOLDER_ON_SCALE, path)

        val result = mutableStateOf(0)
        result.value = driver.executeCommand(DriverCommands.CREATE_FOLDER)

        return if (result.value != 0) {
            changeRequestResult(
                scope,
                connectData,
                resString.commandCreateFolderOnScale,
                result.value
            )
            false
        } else {
            true
        }
    }
    return false
}
