/*
 * Runs a file transfer with the scale in the direction set by the window type, and writes each
 * entry's result code, description and per-item result text into the observable files-section
 * state. For getting, it first resets every entry. For a backup it then asks the driver to create
 * one from flag bytes and polls its status until the status settles, and it fetches the files only
 * if no error code stopped the run. For sending, it resets the entries and sends each file with
 * the folder or flag bytes that its type needs. Any other window type only clears the loading
 * flag.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.MertechPrintScalesDriver
import java.io.File
import kotlinx.coroutines.delay
import ru.obmenia.main.ScaleWorkingFileType
import ru.obmenia.main.WindowType
import ru.obmenia.main.createScaleBackup
import ru.obmenia.main.getBackupStatus
import ru.obmenia.main.getErrorDescription
import ru.obmenia.main.getFile
import ru.obmenia.main.getResultsList
import ru.obmenia.main.sendFile

/**
 * The backup path reads entry 0 of the getting list directly, so that list must hold at least one
 * entry when the type is SCALE_BACKUP.
 */
internal suspend fun filesTransfer(
    typeFileWorking: WindowType,
    filesSection: MutableState<FilesSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    when (typeFileWorking) {
        WindowType.GET_FILE -> {
            // Previous status, item results and description are cleared first, so stale values
            // from an earlier run never sit beside fresh ones.
            filesSection.value.gettingScaleFilePathList.forEach { file ->
                file.status.value = null
                file.fileStatusList.value = ""
                file.statusDescription.value = ""
            }

            // Any blocking code in the backup phase sets this false, which skips the download loop
            // below; for non-backup types it stays true.
            val readyForGetting = mutableStateOf(true)

            if (filesSection.value.gettingFileType.value == ScaleWorkingFileType.SCALE_BACKUP) {
                // Builds one byte per flag in list order, 1 for true and 0 for false or null; for
                // example, flags true, null, false give bytes 1, 0, 0.
                var params = byteArrayOf()
                filesSection.value.gettingBackupParams.forEach {
                    params += byteArrayOf(if (it.value == true) 1 else 0)
                }
                // Creation's result is recorded on the first entry only; 0 and -111 let the run
                // continue, and -111 also loads the per-item result text.
                createScaleBackup(driver, params).run {
                    filesSection.value.gettingScaleFilePathList[0].status.value = this
                    filesSection.value.gettingScaleFilePathList[0].statusDescription.value =
                        getErrorDescription(driver, this)

                    if (this == -111) {
                        filesSection.value.gettingScaleFilePathList[0].fileStatusList.value =
                            getResultsList(driver)
                    }

                    if (this != 0 && this != -111) {
                        readyForGetting.value = false
                    }

                    if (readyForGetting.value) {
                        val gettingStatus = mutableStateOf(true)
                        // Each pass waits 2 seconds and polls again when code 172 appears, either
                        // from the status call or among the item results; an item result of 0 ends
                        // polling with the download allowed; any other outcome ends polling and
                        // blocks the download.
                        while (gettingStatus.value) {
                            println("\n\n\ngetBackupStatus")
                            val commandResult = getBackupStatus(driver)
                            println("commandResult = $commandResult\n\n\n")
                            when (commandResult) {
                                0, -111 -> {
                                    filesSection.value.gettingScaleFilePathList[0].fileStatusList.value =
                                        getResultsList(driver)
                                    // The item text is split into ';'-separated "name:code" pairs,
                                    // pieces without ':' are dropped, and the part after the first
                                    // ':' is parsed as an Int; for example, "a:0;b:172;" gives [0,
                                    // 172]. A non-numeric code throws NumberFormatException.
                                    val allRes =
                                        filesSection.value.gettingScaleFilePathList[0].fileStatusList.value
                                            .split(';')
                                            .filter { it.isNotEmpty() && ':' in it }
                                            .map { it.split(':')[1].toInt() }
                                    println("backups status = ${allRes.joinToString(" | ")}")

                                    // 172 is checked before 0, so mixed results such as [0, 172]
                                    // keep polling; only when no item shows 172 does a 0 stop the
                                    // loop.
                                    when {
                                        172 in allRes -> {
                                            filesSection.value.gettingScaleFilePathList[0].status.value =
                                                172
                                            filesSection.value.gettingScaleFilePathList[0].statusDescription.value =
                                                getErrorDescription(
                                                    driver,
                                                    172
                                                )
                                            delay(2000)
                                        }

                                        0 in allRes -> {
                                            filesSection.value.gettingScaleFilePathList[0].status.value =
                                                0
                                            filesSection.value.gettingScaleFilePathList[0].statusDescription.value =
                                                "Бэкап в процессе загрузки."
                                            gettingStatus.value = false
                                        }

                                        else -> {
                                            // Reached when the items hold neither 172 nor 0,
                                            // including when the list is empty; the overall
                                            // command code becomes the status and the run stops.
                                            filesSection.value.gettingScaleFilePathList[0].status.value =
                                                commandResult
                                            filesSection.value.gettingScaleFilePathList[0].statusDescription.value =
                                                getErrorDescription(driver, commandResult)
                                            gettingStatus.value = false
                                            readyForGetting.value = false
                                        }
                                    }
                                }

                                // A 172 from the status call itself repeats the poll after the
                                // same pause, without reading item results.
                                172 -> {
                                    filesSection.value.gettingScaleFilePathList[0].status.value =
                                        commandResult
                                    filesSection.value.gettingScaleFilePathList[0].statusDescription.value =
                                        getErrorDescription(driver, commandResult)
                                    delay(2000)
                                }

                                else -> {
                                    filesSection.value.gettingScaleFilePathList[0].status.value =
                                        commandResult
                                    filesSection.value.gettingScaleFilePathList[0].statusDescription.value =
                                        getErrorDescription(driver, commandResult)
                                    gettingStatus.value = false
                                    readyForGetting.value = false
                                }
                            }
                        }
                    }
                }
            }

            // This step runs for every non-backup get, and for a backup only when creation and
            // polling ended without blocking.
            if (readyForGetting.value) {
                filesSection.value.gettingScaleFilePathList.forEach { fileStatus ->
                    val filePath = mutableStateOf("")
                    getFile(
                        driver,
                        filesSection.value.gettingFileType.value,
                        filesSection.value.gettingFilePath.value,
                        if (filesSection.value.gettingFileType.value == ScaleWorkingFileType.FILE) fileStatus.file.value.path.replace(
                            '\\',
                            '/'
                        ) else "",
                        filesSection.value.fileDataSeparator.value,
                        filePath
                    ).run {
                        fileStatus.status.value = this
                        fileStatus.statusDescription.value = getErrorDescription(driver, this)

                        if (this == -111) {
                            fileStatus.fileStatusList.value = getResultsList(driver)
                            val allRes =
                                fileStatus.fileStatusList.value
                                    .split(';')
                                    .filter { it.isNotEmpty() && ':' in it }
                                    .map { it.split(':')[1].toInt() }

                            // When every item result is -112 the entry is rewritten to -112. An
                            // empty item list also satisfies all(), so it gets the same treatment.
                            if (allRes.all { it == -112 }) {
                                if (filePath.value != "") {
                                    fileStatus.file.value = File(File(filePath.value).name)
                                }
                                fileStatus.status.value =
                                    -112
                                fileStatus.statusDescription.value =
                                    getErrorDescription(driver, -112)
                            }
                        }

                        if (this == 0) {
                            // On success the entry's file is replaced by the bare name, so any
                            // directory part of the returned path is dropped.
                            fileStatus.file.value = File(File(filePath.value).name)
                        }
                    }
                }
            }
        }

        WindowType.SEND_FILE -> {
            filesSection.value.sendingFilePath.forEach { file ->
                file.status.value = null
                file.fileStatusList.value = ""
                file.statusDescription.value = ""
            }
            // Uses the same flag-to-byte encoding as the getting side, but the bytes are only
            // passed along for SCALE_BACKUP sends.
            var params = byteArrayOf()
            filesSection.value.sendingBackupParams.forEach {
                params += byteArrayOf(if (it.value == true) 1 else 0)
            }
            // Entries are sent in list order and a failing code does not stop later ones; the FILE
            // type targets the first scale folder, or "" if there is none.
            filesSection.value.sendingFilePath.forEachIndexed { _, fileStatus ->
                sendFile(
                    driver,
                    filesSection.value.sendingFileType.value,
                    fileStatus.file.value.path.replace('\\', '/'),
                    if (filesSection.value.sendingFileType.value == ScaleWorkingFileType.FILE)
                        filesSection.value.sendingScaleFolderPathList.firstOrNull() ?: ""
                    else "",
                    if (filesSection.value.sendingFileType.value == ScaleWorkingFileType.SCALE_BACKUP)
                        params
                    else byteArrayOf()
                ).run {
                    fileStatus.status.value = this
                    fileStatus.statusDescription.value = getErrorDescription(driver, this)

                    if (this == -111) {
                        fileStatus.fileStatusList.value = getResultsList(driver)
                    }
                }
            }
        }

        else -> {}
    }
    // Cleared after every branch, including unhandled window types, so the loading state ends when
    // the run returns normally; an exception thrown above skips this line.
    filesSection.value.isLoading.value = false
}
