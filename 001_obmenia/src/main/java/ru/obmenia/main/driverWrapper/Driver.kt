/*
 * Wraps the global driver's get, set and execute calls so that a chain of calls can share one
 * MutableState<Int> result code. Each wrapper calls the driver only while that code is 0, and
 * stores the code the driver returns, so the first nonzero code skips every later call in the
 * chain. Getters copy the driver-filled value into a state only on success, and the
 * nullable-returning overloads give null whenever the code is nonzero. The MutableState setter
 * overloads just unwrap the value and delegate.
 */
package ru.obmenia.main.driverWrapper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.DriverCommands
import driver.DriverParams
import ru.obmenia.main.driver

fun driverGetIntParam(param: DriverParams, data: MutableState<Int>, result: MutableState<Int> = mutableStateOf(0)) {
    if (result.value == 0) {
        val out = ArrayList<Int>()
        // The driver fills out, and out[0] is read only when it returns 0.
        result.value = driver.getIntParam(param, out)
        if (result.value == 0) data.value = out[0]
    }
}

fun driverGetIntParam(param: DriverParams, result: MutableState<Int> = mutableStateOf(0)): Int? {
    val data = mutableStateOf(0)
    driverGetIntParam(param, data, result)
    // If result is already nonzero on entry, the driver is not called and null is returned.
    return if (result.value == 0) data.value else null
}

fun driverGetStringParam(param: DriverParams, data: MutableState<String>, result: MutableState<Int>) {
    if (result.value == 0) {
        val out = ArrayList<String>()
        result.value = driver.getStringParam(param, out)
        if (result.value == 0) data.value = out[0]
    }
}

fun driverGetStringParam(param: DriverParams, result: MutableState<Int> = mutableStateOf(0)): String? {
    val data = mutableStateOf("")
    driverGetStringParam(param, data, result)
    return if (result.value == 0) data.value else null
}

fun driverGetByteArrayParam(param: DriverParams, data: MutableState<ByteArray>, result: MutableState<Int> = mutableStateOf(0)) {
    if (result.value == 0) {
        val out = ArrayList<Byte>()
        result.value = driver.getBytesArrayParam(param, out)
        // Unlike the int and string getters, every byte in the list is copied, not just the first
        // element.
        if (result.value == 0) data.value = out.toByteArray()
    }
}

fun driverGetByteArrayParam(param: DriverParams, result: MutableState<Int> = mutableStateOf(0)): ByteArray? {
    val data = mutableStateOf(byteArrayOf())
    driverGetByteArrayParam(param, data, result)
    return if (result.value == 0) data.value else null
}

fun driverSetIntParam(param: DriverParams, data: Int, result: MutableState<Int> = mutableStateOf(0)) {
    if (result.value == 0) result.value = driver.setIntParam(param, data)
}

fun driverSetIntParam(param: DriverParams, data: MutableState<Int>, result: MutableState<Int> = mutableStateOf(0)) {
    driverSetIntParam(param, data.value, result)
}

fun driverSetStringParam(param: DriverParams, data: String, asUTF8: Boolean = true, result: MutableState<Int> = mutableStateOf(0)){
    if(result.value == 0){
        // asUTF8 defaults to true, so callers must pass false to use setStringParam.
        if (asUTF8) result.value = driver.setUTF8StringParam(param, data)
        else result.value = driver.setStringParam(param, data)
    }
}

fun driverSetStringParam(param: DriverParams, data: MutableState<String>, asUTF8: Boolean = true, result: MutableState<Int> = mutableStateOf(0)) {
    driverSetStringParam(param, data.value, asUTF8, result)
}

fun driverSetByteArrayParam(param: DriverParams, data: ByteArray, result: MutableState<Int> = mutableStateOf(0)) {
    if (result.value == 0) result.value = driver.setBytesArrayParam(param, data)
}

fun driverSetByteArrayParam(param: DriverParams, data: MutableState<ByteArray>, result: MutableState<Int> = mutableStateOf(0)) {
    driverSetByteArrayParam(param, data.value, result)
}

/**
 * For example, with result 0 the command runs and its code replaces 0; with result -5 the command
 * is skipped and -5 stays.
 */
fun driverExecuteCommand(param: DriverCommands, result: MutableState<Int> = mutableStateOf(0)) {
    if (result.value == 0) result.value = driver.executeCommand(param)
}
