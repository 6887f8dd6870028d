package ru.obmenia.elements

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson
import driver.CommandType
import driver.MertechPrintScalesDriver
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.main.addIPAddressToList
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.connect
import ru.obmenia.main.getErrorDescription
import ru.obmenia.main.getResultsList
import ru.obmenia.main.setTimeout

fun getConfigData(connectData: MutableState<ScaleConnectData>) {
    val file = getConfigFile()
    if (file.exists()) {
        try {
            val fileData = file.readText()
            val gson = Gson()
            val jData = gson.fromJson(fileData, ScaleProgramDataJson::class.java)
            // Entries are appended, so loading twice duplicates the list.
            jData.ipList.forEach {
                val data = ConnectInfo(
                    it.address,
                    it.port,
                    it.password,
                    mutableStateOf(it.inUsing)
                )
                connectData.value.ipList.add(data)
            }
            connectData.value.closeDialogAfterConnecting.value = jData.closeDialogAfterConnecting
        } catch (ex: Throwable) {
            // A null message is shown as the text "null".
            connectData.value.commandResults.value = ex.message.toString()
        }
    }
}

fun saveConfig(connectData: MutableState<ScaleConnectData>) {
    val file = getConfigFile()
    if (!file.exists()) {
        file.parentFile.mkdirs()
        file.createNewFile()
    }
    val jProgramData = ScaleProgramDataJson()
    jProgramData.closeDialogAfterConnecting = connectData.value.closeDialogAfterConnecting.value
    connectData.value.ipList.forEach {
        val jIPData = IPData()
        jIPData.address = it.address
        jIPData.port = it.port
        jIPData.password = it.password
        jIPData.inUsing = it.inUsing.value
        jProgramData.ipList.add(jIPData)
    }
    val gson = Gson()
    val jsonString = gson.toJson(jProgramData)
    // Replaces the whole file on each save.
    file.writeText(jsonString)
}

fun getConfigFile(): File {
    val os = System.getProperty("os.name").uppercase(Locale.getDefault())
    val workingDirectory = if (os.contains("WIN")) {
        System.getenv("AppData") + "\\ScaleDriver\\config.json"
    } else {
        // Every non-Windows system uses this Library path under the home folder.
        System.getProperty("user.home") + "/Library/ScaleDriver/config.json"
    }
    return File(workingDirectory)
}

fun connectToScale(
    connectData: MutableState<ScaleConnectData>, driver: MutableState<MertechPrintScalesDriver>,
    scope: CoroutineScope,
    ipIndex: Int = -1,
    windowState: MutableState<Boolean> = mutableStateOf(true)
) {
    // Clear the driver's list so addresses from an earlier attempt are not reused.
    driver.value.executeCommand(CommandType.CLEAR_IP_LIST)
    val resultAddingList = mutableStateOf(0)
    // Single mode marks only the chosen entry and sends just that address, whatever the inUsing
    // flags say.
    if (ipIndex != -1) {
        connectData.value.ipList.forEachIndexed { index, _ ->
            connectData.value.ipList[index].usingInSingleMode.value = index == ipIndex
        }
        connectData.value.ipList[ipIndex].usingInSingleMode.value = true
        val result = addIPAddressToList(
            driver,
            connectData.value.ipList[ipIndex].address,
            connectData.value.ipList[ipIndex].port,
            connectData.value.ipList[ipIndex].password
        )
        if (result != 0) {
            changeRequestResult(
                scope,
                driver,
                connectData,
                CommandType.ADD_IP_TO_LIST.str,
                result
            )
            resultAddingList.value = -1
        }
    } else {
        connectData.value.ipList.forEach {
            it.usingInSingleMode.value = false
            if (it.inUsing.value) {
                val result = addIPAddressToList(driver, it.address, it.port, it.password)
                if (result != 0) {
                    it.errorCode.value = result.toString()
                    it.errorDescription.value = getErrorDescription(driver, result)
                    resultAddingList.value = -1
                }
            }
        }
    }
    // A failure adding any address skips connecting entirely.
    if (resultAddingList.value == 0) {
        // A timeout that is not a whole number is ignored rather than sent.
        if (connectData.value.timeOut.value.toIntOrNull() != null) {
            setTimeout(driver, connectData.value.timeOut.value.toInt())
        }
        val res = connect(driver)
        // Besides 0, the codes -107 and -108 also count as connected, so isConnected can be true
        // while the driver reports a nonzero result.
        connectData.value.isConnected.value = res == 0 || res == -107 || res == -108
        if (ipIndex == -1) {
            // Entries are "address:code:description", separated by ';'
            val errorsString = getResultsList(driver)
            val errorsIpInfo = errorsString.split(';')
            errorsIpInfo.forEach { ipInfo ->
                val data = ipInfo.split(':')
                connectData.value.ipList.forEach {
                    // Entries match on address only, so list items sharing an address with
                    // different ports all get the same code and description.
                    if (it.address == data[0]) {
                        it.errorCode.value = data[1]
                        it.errorDescription.value = data[2]
                    }
                }
            }
        }
        changeRequestResult(scope, driver, connectData, CommandType.CONNECT.str, res)
        // Config is saved and the window closed only after a successful connect to the inUsing
        // list; single mode never saves.
        if (connectData.value.isConnected.value && ipIndex == -1) {
            saveConfig(connectData)
            if (connectData.value.closeDialogAfterConnecting.value) {
                windowState.value = false
            }
        }
    }
}
