/*
 * Reads the time and the date from the scales one after the other and reports a single command and
 * its result to the connection status. It returns both values as six-digit strings for the system
 * section.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.CommandType
import driver.MertechPrintScalesDriver
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.SystemSectionInfo

//Считывание времени (ЧЧММСС) и даты (ДДММГГ) с весов для раздела системных настроек
fun getSystemInfo(driver: MutableState<MertechPrintScalesDriver>, connectData: MutableState<ScaleConnectData>): SystemSectionInfo {
    val time = getTime(driver)
    val date = getDate(driver)
    // В строке состояния показывается первая неудачная команда, иначе последняя
    val (command, resultCode) = if (time.resultCode != 0) CommandType.EXT_GET_TIME.str to time.resultCode
        else CommandType.EXT_GET_DATE.str to date.resultCode
    connectData.value.executableCommand.value = command
    connectData.value.commandResults.value = getErrorDescription(driver, resultCode)
    // Pads each part to two digits and turns null into "00". For example, 9 h, 5 min and null
    // seconds give "090500". A failed read leaves that whole field empty instead.
    fun twoDigits(value: Int?) = (value ?: 0).toString().padStart(2, '0')
    return SystemSectionInfo(
        time = mutableStateOf(if (time.resultCode == 0) twoDigits(time.hours) + twoDigits(time.minutes) + twoDigits(time.seconds) else ""),
        date = mutableStateOf(if (date.resultCode == 0) twoDigits(date.day) + twoDigits(date.month) + twoDigits(date.year) else "")
    )
}
