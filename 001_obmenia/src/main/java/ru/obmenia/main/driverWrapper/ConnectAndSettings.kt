package ru.obmenia.main.driverWrapper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.DriverCommands
import driver.DriverParams
import driver.ProtocolType
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driver
import ru.obmenia.main.language
import ru.obmenia.main.resString

/**
 * The single result state is shared by every driver call below, and each wrapper does nothing once
 * it is nonzero. A failed clear therefore blocks a single-address connect.
 */
fun connectToScale(connectData: MutableState<ScaleConnectData>, scope: CoroutineScope, ipIndex: Int = -1, windowState: MutableState<Boolean> = mutableStateOf(true)) {
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.CLEAR_IP_LIST, result) //Обнуление списка ip-адресов
    val resultAddingList = mutableStateOf(0)
    // ipIndex -1 means connect over every address marked in use. Any other value connects only
    // over that list entry and must be a valid index.
    if (ipIndex != -1) { //Если подключение только по одному адресу
        // Only the chosen entry stays flagged for single mode. All others are cleared.
        connectData.value.ipList.forEachIndexed { i, _ -> //Перебираем все адреса
            connectData.value.ipList[i].usingInSingleMode.value = i == ipIndex
        }
        connectData.value.ipList[ipIndex].usingInSingleMode.value = true //Помечаем, что данный адрес подключен в одном режиме
        addIPAddressToList(connectData.value.ipList[ipIndex].address,
            connectData.value.ipList[ipIndex].port,
            connectData.value.ipList[ipIndex].password,
            connectData.value.ipList[ipIndex].protocol,
            result) //Добавление IP-адреса с параметрами подключения
        if (result.value != 0){ //Если адрес добавить не получилось
            changeRequestResult(scope, connectData, resString.commandAddIpToList, result.value)
            resultAddingList.value = -1
        }
    }
    else {
        connectData.value.ipList.forEach{ //Перебираем все адреса
            it.usingInSingleMode.value = false
            if (it.inUsing.value) { //Проверка надо ли добавлять к подключению данный адрес
                result.value = 0
                addIPAddressToList(it.address, it.port, it.password, it.protocol, result) //Добавление IP-адреса с параметрами подключения
                if (result.value != 0){ //Если адрес добавить не получилось
                    it.errorCode.value = result.value.toString()
                    it.errorDescription.value = getErrorDescription(result.value)
                    resultAddingList.value = -1
                }
            }
        }
    }
    if (resultAddingList.value == 0) { //Все введенные ip адреса были успешно добавлены
        // A timeout that does not parse as Int is skipped, so the driver keeps its current connect
        // timeout.
        if (connectData.value.timeOut.value.toIntOrNull() != null) //Если timeOut записан в корректном формате
            driver.setIntParam(DriverParams.CONNECT_TIMEOUT, connectData.value.timeOut.value.toInt()) //Устанавливаем время ожидания соединения с весами
        driverExecuteCommand(DriverCommands.CONNECT, result) //Выполняем подключение к весам
        changeRequestResult(scope, connectData, resString.commandConnect, result.value)
        // Besides 0, codes -107 and -108 are also treated as connected.
        connectData.value.isConnected.value = result.value == 0 || result.value == -107 || result.value == -108
        if (ipIndex == -1) { //Если подключались ко всем IP-адресам
            // Entries are ';'-separated "address:code:text" and matched to list entries by exact
            // address string. Error text containing ':' is cut at the first such colon.
            connectData.value.broadcastResults.value.split(';').forEach { //Парсим результаты broadcast подключения
                val data = it.split(':') //[0] - IP-адрес; [1] - код ошибки; [2] - текст ошибки
                connectData.value.ipList.forEach { ip ->
                    if (ip.address == data[0]) {
                        ip.errorCode.value = data[1]
                        ip.errorDescription.value = data[2]
                    }
                }
            }
        }
        // Config is saved only after a connection over all addresses, never in single-address
        // mode.
        if (connectData.value.isConnected.value && ipIndex == -1) { //Если подключение прошло успешно
            ru.obmenia.main.saveConfigData(connectData.value) //Сохраняем данные
            if (connectData.value.closeDialogAfterConnecting.value) windowState.value = false //Если стоит галочка для автоматического закрытия после успешного подключения, закрываем окно
        }
    }
}

/**
 * IP, port and password are sent as plain strings, not UTF-8, and must all be set before
 * ADD_IP_TO_LIST. If an earlier step fails, the later steps are skipped and the first error code
 * stays in result.
 */
fun addIPAddressToList(address: String, port: String, password: String, protocol: ProtocolType = ProtocolType.UDP, result: MutableState<Int>){
    driverSetStringParam(DriverParams.IP, address, false, result) //Записываем IP адрес
    driverSetStringParam(DriverParams.PORT, port, false, result) //Записываем порт
    driverSetStringParam(DriverParams.PASSWORD, password, false, result) //Записываем пароль
    driverSetIntParam(DriverParams.PROTOCOL, protocol.code, result) //Записываем протокол
    driverExecuteCommand(DriverCommands.ADD_IP_TO_LIST, result) //Добавление IP-адреса с параметрами подключения
}

fun changeDriverLang(){
    val result = mutableStateOf(0)
    driverSetStringParam(DriverParams.LOCALIZATION, language.value, false, result)
    driverExecuteCommand(DriverCommands.CHANGE_DRIVER_LANG, result)
}

/**
 * Returns "" if any step fails.
 */
fun getErrorDescription(error: Int): String {
    val result = mutableStateOf(0)
    driverSetIntParam(DriverParams.ERROR_CODE, error, result)
    driverExecuteCommand(DriverCommands.GET_ERROR_DESCRIPTION, result)
    return driverGetStringParam(DriverParams.ERROR_DESCRIPTION, result) ?: ""
}

fun getResultsList(): String{
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_RESULT_LIST, result)
    return driverGetStringParam(DriverParams.COMMAND_RESULTS, result) ?: ""
}

fun getDriverVersion(): String{
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_DRIVER_VERSION, result)
    return driverGetStringParam(DriverParams.DRIVER_VERSION, result) ?: ""
}

/**
 * Falls back to 0.1 when the driver call fails or the text is not a number.
 */
fun getDBSchemaVersion(): Double{
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.GET_DB_SCHEMA_VERSION, result)
    return driverGetStringParam(DriverParams.SCALE_DB_SCHEMA_VERSION, result)?.toDoubleOrNull() ?: 0.1
}
