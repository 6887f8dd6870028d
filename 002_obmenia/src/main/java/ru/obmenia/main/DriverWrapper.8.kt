package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.MertechPrintScalesDriver.DriverResult
import driver.ParamType

fun printLabel(driver: MutableState<MertechPrintScalesDriver>): Int {
    // Throws NullPointerException if executeCommand returns null.
    return driver.value.executeCommand(CommandType.PRINT_LABEL)!!
}

fun sendFile(driver: MutableState<MertechPrintScalesDriver>,
             fileType: ScaleWorkingFileType,
             filePath: String,
             folderOnScale: String = "",
             backupParams: ByteArray = byteArrayOf()): Int = with(driver.value) {
    setIntParam(ParamType.FileType, fileType.code)
    setStringParam(ParamType.FilePath, filePath)
    setStringParam(ParamType.FolderOnScale, folderOnScale)
    // Empty backup params are not sent, unlike createScaleBackup, which always sends them.
    if(backupParams.isNotEmpty())
        setBytesArrayParam(ParamType.BackupParams, backupParams)
    return executeCommand(CommandType.SEND_FILE)!!
}


fun createScaleBackup(driver: MutableState<MertechPrintScalesDriver>,
                      backupParams:ByteArray = byteArrayOf()): Int {
    driver.value.setBytesArrayParam(ParamType.BackupParams, backupParams)
    return driver.value.executeCommand(CommandType.EXT_CREATE_SCALE_BACKUP)!!
}


fun getBackupStatus(driver: MutableState<MertechPrintScalesDriver>): Int {
    return driver.value.executeCommand(CommandType.EXT_GET_SCALE_BACKUP_STATUS)!!
}


fun getFile(driver: MutableState<MertechPrintScalesDriver>,
            fileType: ScaleWorkingFileType,
            folderForSaveFile: String,
            fileOnScale: String = "",
            separatorType: Separator = Separator.TYPE_0,
            receivedFilePath:MutableState<String> = mutableStateOf(String())): Int = with(driver.value) {
    setIntParam(ParamType.FileType, fileType.code)
    setStringParam(ParamType.FolderForSaveFile, folderForSaveFile)
    setStringParam(ParamType.FileOnScale, fileOnScale)
    setIntParam(ParamType.FileDataSeparator, separatorType.code)
    val result = executeCommand(CommandType.GET_FILE)
    // Read even when the command failed. A null path throws here before the result is returned.
    receivedFilePath.value = getStringParam(ParamType.FilePath)!!
    return result!!
}


fun getDriverVersion(driver: MutableState<MertechPrintScalesDriver>): String = with(driver.value) {
    var res = ""
    val error = executeCommand(CommandType.GET_DRIVER_VERSION)
    // On any error code the result is "", so callers cannot see the code.
    if(error == 0){
        res = getStringParam(ParamType.DriverVersion)!!
    }
    return res
}


fun getContentsListFromFolder(driver: MutableState<MertechPrintScalesDriver>,
                              obmeniaFolderContentPath: String = ""): List<ContentType> = with(driver.value) {
    val content = mutableStateListOf<ContentType>()
    // An empty path is never sent.
    if(obmeniaFolderContentPath != "")
        setStringParam(ParamType.ObmeniaFolderContentPath, obmeniaFolderContentPath)
    val error = executeCommand(CommandType.EXT_GET_CONTENTS_LIST_FROM_FOLDER)
    if(error == 0){
        val res = getStringParam(ParamType.FolderContent)!!
        // Entries are separated by '/', each one is "typeCode:name"
        val data = res.split('/')
        if(data.isNotEmpty()){
            for (element in data){
                // Skips the empty element left by a leading, trailing or doubled '/'.
                if(element != ""){
                    // Throws if the code is not a number or no FileType has it. The name is the
                    // text between the first and second ':'.
                    val type = FileType.findByCode(element.split(':')[0].toInt())!!
                    // A non-empty folder is joined with '/', so folder "dir" and entry "3:a.txt"
                    // give "dir/a.txt".
                    content.add(ContentType(
                        fileType = mutableStateOf(type),
                                    fileName = mutableStateOf(
                                        "$obmeniaFolderContentPath${if (obmeniaFolderContentPath != "") "/" else ""}${element.split(':')[1]}")))
                }
            }
        }
    }
    return content
}

fun getScenariosList(driver: MutableState<MertechPrintScalesDriver>): List<Scenario> = with(driver.value){
    val scenarios = mutableStateListOf<Scenario>()
    val error = executeCommand(CommandType.EXT_GET_SCENARIOS_LIST)
    if(error == 0){
        val res = getStringParam(ParamType.Scenarios)!!
        // Fields come in triples: state flag, commands, scenario
        val data = res.split('"')
        if(data.isNotEmpty()){
            // A trailing '"' leaves an empty last element, which the upper bound skips: four
            // elements give only i = 0.
            for (i in 0..(data.size - 2) step 3){
                // Only a flag of exactly 1 means enabled; a flag that is not a number throws
                // NumberFormatException.
                scenarios.add(Scenario(state = mutableStateOf(if(data[i].toInt() == 1 ) true else false),
                    scenario =  mutableStateOf(data[i + 2]),
                    commands = mutableStateOf(data[i + 1])))
            }
        }
    }
    return scenarios
}

fun setScenario(driver: MutableState<MertechPrintScalesDriver>, scenario: String): Int = with(driver.value){
    setStringParam(ParamType.Scenarios, scenario)
    return executeCommand(CommandType.EXT_SET_SCENARIO)!!
}

fun setLoggingType(driver: MutableState<MertechPrintScalesDriver>, type: Int): Int = with(driver.value){
    setIntParam(ParamType.LoggingType, type)
    return executeCommand(CommandType.EXT_SET_LOGGING)!!
}

fun getLoggingType(driver: MutableState<MertechPrintScalesDriver>): DriverResult = with(driver.value){
    val res = DriverResult()
    res.isError = executeCommand(CommandType.EXT_GET_LOGGING)!!
    // iValue is only filled on success; otherwise it keeps DriverResult's default.
    if(res.isError == 0){
        res.iValue = getIntParam(ParamType.LoggingType)!!
    }
    return res
}
