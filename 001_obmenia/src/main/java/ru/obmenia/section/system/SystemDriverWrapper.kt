/*
 * Wraps the scale's system commands in calls to the driver. Each function creates its own result
 * holder, passes it to every driver call in turn, reports the outcome with changeRequestResult
 * and, except getDateTime, returns the final code. The setters put their parameter before
 * executing the command. The getters execute first and read the parameter afterwards. Date and
 * time travel to the scale as three bytes and are converted to and from the six-digit strings used
 * by the screen.
 */
package ru.obmenia.section.system

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.DriverCommands
import driver.DriverParams
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driverWrapper.driverExecuteCommand
import ru.obmenia.main.driverWrapper.driverGetByteArrayParam
import ru.obmenia.main.driverWrapper.driverGetIntParam
import ru.obmenia.main.driverWrapper.driverSetByteArrayParam
import ru.obmenia.main.driverWrapper.driverSetIntParam
import ru.obmenia.main.driverWrapper.driverSetStringParam
import ru.obmenia.main.resString
import ru.obmenia.section.SystemSectionInfo

// Обёртки системных команд весов: каждая завершается changeRequestResult и возвращает код результата.

// six digits "ddddd" -> three bytes (day, month, year or hours, minutes, seconds)
private fun sixDigitsToBytes(value: String): ByteArray =
    byteArrayOf(value.substring(0, 2).toByte(), value.substring(2, 4).toByte(), value.substring(4, 6).toByte())

// three bytes -> six digits, two per part
private fun bytesToSixDigits(value: ByteArray?): String =
    if (value == null || value.size < 3) "" else "%02d%02d%02d".format(value[0].toInt(), value[1].toInt(), value[2].toInt())

/**
 * The password goes as a plain, non-UTF-8 string, the same flag runTasks uses for STRING
 * parameters. Its length is not checked here; systemSection allows sending only four characters.
 * The screen treats a returned 0 as success.
 */
fun editAdminPassword(newPassword: String, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>): Int {
    val result = mutableStateOf(0)
    driverSetStringParam(DriverParams.NEW_PASSWORD, newPassword, false, result)
    driverExecuteCommand(DriverCommands.EDIT_ADMIN_PASSWORD, result)
    changeRequestResult(scope, connectData, resString.commandEditAdminPassword, result.value)
    return result.value
}

// time "HHMMSS"
fun setTime(time: String, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>): Int {
    val result = mutableStateOf(0)
    // sixDigitsToBytes splits the string by position, so "143005" becomes bytes 14, 30 and 5. A
    // shorter string or one with non-digits makes it throw before any driver call.
    driverSetByteArrayParam(DriverParams.TIME, sixDigitsToBytes(time), result)
    driverExecuteCommand(DriverCommands.SET_TIME, result)
    changeRequestResult(scope, connectData, resString.commandSetTime, result.value)
    return result.value
}

// date "DDMMYY"
fun setDate(date: String, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>): Int {
    val result = mutableStateOf(0)
    // The date is split the same way: "251224" becomes day 25, month 12 and a two-digit year 24.
    driverSetByteArrayParam(DriverParams.DATE, sixDigitsToBytes(date), result)
    driverExecuteCommand(DriverCommands.SET_DATE, result)
    changeRequestResult(scope, connectData, resString.commandSetDate, result.value)
    return result.value
}

fun setDateFormat(dateFormat: Int, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>): Int {
    val result = mutableStateOf(0)
    driverSetIntParam(DriverParams.DATE_FORMAT, dateFormat, result)
    driverExecuteCommand(DriverCommands.SET_DATE_FORMAT, result)
    changeRequestResult(scope, connectData, resString.commandSetDateFormat, result.value)
    return result.value
}

// Date and time of the scale into the section fields; a field is changed only when its command succeeds.
fun getDateTime(systemSection: MutableState<SystemSectionInfo>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    // Date and time use separate result holders, so each changeRequestResult call reports the code
    // of its own command only.
    val dateResult = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_GET_DATE, dateResult)
    // bytesToSixDigits returns an empty string when no array comes back or it has fewer than three
    // bytes. Otherwise it pads each byte to two digits, so bytes 5, 3 and 24 read as "050324".
    val date = bytesToSixDigits(driverGetByteArrayParam(DriverParams.DATE, dateResult))
    changeRequestResult(scope, connectData, resString.commandExtGetDate, dateResult.value)

    val timeResult = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_GET_TIME, timeResult)
    val time = bytesToSixDigits(driverGetByteArrayParam(DriverParams.TIME, timeResult))
    changeRequestResult(scope, connectData, resString.commandExtGetTime, timeResult.value)

    // Both values are applied together in one patch after the two reads. The other fields of the
    // instance passed to patch stay at their defaults.
    systemSection.value.patch(SystemSectionInfo(date = mutableStateOf(date), time = mutableStateOf(time)))
}

fun setLoggingType(loggingType: Int, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>): Int {
    val result = mutableStateOf(0)
    driverSetIntParam(DriverParams.LOGGING_TYPE, loggingType, result)
    driverExecuteCommand(DriverCommands.EXT_SET_LOGGING, result)
    changeRequestResult(scope, connectData, resString.commandExtSetLogging, result.value)
    return result.value
}

// The level is overwritten only on a successful read; on error the last shown level stays.
fun getLoggingType(loggingType: MutableState<Int>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>): Int {
    val result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.EXT_GET_LOGGING, result)
    // The command runs first, and driverGetIntParam then writes the level straight into the
    // caller's state.
    driverGetIntParam(DriverParams.LOGGING_TYPE, loggingType, result)
    changeRequestResult(scope, connectData, resString.commandExtGetLogging, result.value)
    return result.value
}
