/*
 * Stores the program's settings in the app data directory. Single settings go in the PARAMS file
 * as "name = value" lines, and the connection list goes in the CONNECTION_DATA file as JSON
 * through Gson. A setting's name is its enum constant's name in lower case, and a read that finds
 * no entry falls back to the enum default. getConfigData and saveConfigData convert between
 * ScaleConnectData, which holds Compose states, and the plain IPData and ScaleProgramDataJson
 * form.
 */
@file:JvmName("ProgramParamKt")

package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson
import java.io.BufferedWriter
import java.io.File
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.IPData
import driver.ProtocolType
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.ScaleProgramDataJson
import ru.obmenia.localization.ResStr
import ru.obmenia.main.enums.ProgramAppDataFiles
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.section.files.appDataLocation

/**
 * Возвращает путь к файлу enums.ProgramAppDataFiles в каталоге данных программы
 * @return File
 */
fun getAppDataFilePath(file: ProgramAppDataFiles): File {
    // The path is built by joining strings, so appDataLocation must end with a separator for the
    // file to go inside that directory.
    return File(appDataLocation + file.title)
}

/**
 * Записывает настройку программы ProgramParams в файл enums.ProgramAppDataFiles.PARAMS<br>
 * @param params enums.ProgramParams
 */
fun setProgramParam(params: ProgramParams, value: String) {
    // The lower-case name must match the key that getProgramParam looks for.
    val p = params.name.lowercase()
    val file = getAppDataFilePath(ProgramAppDataFiles.PARAMS)

    if (!file.exists()) {
        file.parentFile.mkdirs()
        file.createNewFile()
        // A new file gets just this one line with no line break after it, while later rewrites end
        // every line with one.
        file.writeText("$p = $value")
    } else {
        val findParam = mutableStateOf(false)
        val fileData = file.readLines().toMutableList()

        // Only the first line that starts with "key = " is replaced, and any later duplicates stay
        // as they are.
        fileData.forEachIndexed { index, item ->
            if (!findParam.value && item.startsWith("$p = ")) {
                fileData[index] = "$p = $value"
                findParam.value = true
            }
        }
        if (!findParam.value) {
            fileData.add("$p = $value")
        }

        // The whole file is rewritten from the edited list, so every other setting line is kept.
        file.bufferedWriter().use { out ->
            fileData.forEach {
                out.writeLn(it)
            }
        }
    }
}

/**
 * Записывает настройку программы, ошибку записи показывает в строке состояния
 */
fun setProgramParam(params: ProgramParams, value: String, connectData: MutableState<ScaleConnectData>, scope: CoroutineScope) {
    // Any exception from reading or writing the file is shown as the request result under the
    // applicationSettings title instead of being thrown on.
    try {
        setProgramParam(params, value)
    } catch (e: Exception) {
        changeRequestResult(scope, connectData, resString.applicationSettings, resultText = e.message)
    }
}

/**
 * Возвращает настройку программы из файла enums.ProgramAppDataFiles.PARAMS<br>
 * Если не найдена, возвращает значение по умолчанию
 * enums.ProgramParams.default
 * @param params enums.ProgramParams
 * @return String
 */
fun getProgramParam(params: ProgramParams): String {
    val p = params.name.lowercase()
    val file = getAppDataFilePath(ProgramAppDataFiles.PARAMS)
    if (file.exists()) {
        val fileData = file.readLines().toMutableList()
        fileData.forEach {
            if (it.startsWith("$p = ")) {
                // The value is the text between the first and second " = ". For example, "p = a =
                // b" gives "a", and "p = " gives an empty string.
                return it.split(" = ")[1]
            }
        }
    }
    // This default is returned both when the file does not exist and when the key is not in it.
    return params.default
}

/**
 * Пишет строку в файл и делает перенос строки
 * @param line String
 */
fun BufferedWriter.writeLn(line: String) {
    // newLine writes the platform's line separator.
    this.write(line)
    this.newLine()
}

/**
 * Возвращает параметры программы elements.ScaleConnectData<br>
 * берет значения из файла enums.ProgramAppDataFiles.CONNECTION_DATA<br><br>
 * исключения пишет в elements.ScaleConnectData.commandResults
 * @return ScaleConnectData
 */
fun getConfigData(): ScaleConnectData {
    val connectData = ScaleConnectData()
    println("getConfigData")
    val file = getAppDataFilePath(ProgramAppDataFiles.CONNECTION_DATA)
    if (file.exists()) {
        try {
            val fileData = file.readText()
            val jData = Gson().fromJson(fileData, ScaleProgramDataJson::class.java)
            jData.ipList.forEach {
                // A protocol missing from the stored JSON falls back to UDP, and inUsing is
                // wrapped in a state so the UI can observe it.
                val data = ConnectInfo(
                    address = it.address,
                    port = it.port,
                    password = it.password,
                    protocol = it.protocol ?: ProtocolType.UDP,
                    inUsing = mutableStateOf(it.inUsing)
                )
                connectData.ipList.add(data)
            }
            connectData.closeDialogAfterConnecting.value = jData.closeDialogAfterConnecting
        } catch (ex: Throwable) {
            // A parse failure part-way keeps the entries already added to ipList and reports the
            // message through commandResults instead of throwing.
            connectData.commandResults.value = ex.message.toString()
        }
    }
    return connectData
}

/**
 * Сохраняет параметры в файл<br>
 * @see enums.ProgramAppDataFiles.CONNECTION_DATA
 * @param connectData ScaleConnectData
 */
fun saveConfigData(connectData: ScaleConnectData) {
    val file = getAppDataFilePath(ProgramAppDataFiles.CONNECTION_DATA)
    if (!file.exists()) {
        file.parentFile.mkdirs()
        file.createNewFile()
    }
    val booleanValue = connectData.closeDialogAfterConnecting.value
    // inUsing is taken out of its state so that Gson writes a plain Boolean.
    val list = connectData.ipList.map {
        IPData(
            address = it.address,
            port = it.port,
            password = it.password,
            protocol = it.protocol,
            inUsing = it.inUsing.value
        )
    }
    val jProgramData = ScaleProgramDataJson(list.toMutableList(), booleanValue)

    val jsonString = Gson().toJson(jProgramData)
    // The whole file is overwritten each time with the current list.
    file.writeText(jsonString)
}

/**
 * Строки интерфейса (тот же объект, что resString)
 */
fun getResString(): ResStr = resString
