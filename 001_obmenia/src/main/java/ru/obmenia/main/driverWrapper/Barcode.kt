/*
 * Exposes the scale's barcode settings as get and set calls on the shared driver: prefix type,
 * barcode structure format, prefix values per goods kind, and the JSON list of barcode structures.
 * Most functions pass one result holder through the driverGet/Set helpers and
 * driverExecuteCommand, then report result.value through changeRequestResult under a per-command
 * name. Getters execute the command first and read parameters afterwards, while setters write
 * parameters first and execute afterwards. Some functions run inline on the caller's thread;
 * others launch on Dispatchers.IO inside the given scope and return before the driver work
 * finishes.
 */
package ru.obmenia.main.driverWrapper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.GsonBuilder
import driver.DriverCommands
import driver.DriverParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driver
import ru.obmenia.main.enums.Prefixes
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.main.resString
import ru.obmenia.section.barcode.BarcodeClasses
import ru.obmenia.section.barcode.BarcodeJsonClasses
import ru.obmenia.section.barcode.getBarcodeJsonString

fun getPrefixBarcodeType(
    value: MutableState<Int>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
): Unit {
    val result = mutableStateOf(0)

    // The command is executed before PREFIX_BC_TYPE is read, and both calls share the same result
    // holder that is reported below.
    driverExecuteCommand(DriverCommands.GET_PREFIX_BARCODE_TYPE, result)
    driverGetIntParam(
        DriverParams.PREFIX_BC_TYPE, value, result
    )
    changeRequestResult(
        scope,
        connectData,
        resString.commandGetPrefixBarcodeType,
        result.value
    )
}

fun setPrefixBarcodeType(
    value: MutableState<Int>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
): Unit {
    var result = mutableStateOf(0)

    // The value is written before SET_PREFIX_BARCODE_TYPE runs, because the set command is only
    // issued once the parameter is in place.
    driverSetIntParam(
        DriverParams.PREFIX_BC_TYPE, value, result
    )

    driverExecuteCommand(DriverCommands.SET_PREFIX_BARCODE_TYPE, result)

    changeRequestResult(scope, connectData, resString.commandSetPrefixBarcodeType, result.value)
}

fun getBarcodeStructure(
    value: MutableState<Int>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
): Unit {
    var result = mutableStateOf(0)

    driverExecuteCommand(DriverCommands.GET_BARCODE_STRUCTURE, result)


    driverGetIntParam(DriverParams.BC_FORMAT, value, result)

    changeRequestResult(
        scope,
        connectData,
        resString.commandGetBarcodeStructure,
        result.value
    )
}


fun setBarcodeStructure(
    format: MutableState<Int>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>
): Unit {
    // Here the format goes straight through driver.setIntParam without a result holder, so the
    // reported result.value comes only from the execute call.
    driver.setIntParam(DriverParams.BC_FORMAT, format.value)
    var result = mutableStateOf(0)
    driverExecuteCommand(DriverCommands.SET_BARCODE_STRUCTURE, result)

    changeRequestResult(scope, connectData, resString.commandSetBarcodeStructure, result.value)
}

fun getParamsPrefixesBarcode(
    weightGoods: MutableState<String>,
    pieceGoods: MutableState<String>,
    totalLabel: MutableState<String>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
): Unit {
    // Runs on Dispatchers.IO, so the three prefix states are filled after this function has
    // already returned.
    scope.launch(Dispatchers.IO) {
        val result = mutableStateOf(0)

        driverExecuteCommand(DriverCommands.GET_PARAMS_PREFIXES_BARCODE, result)
        driverGetStringParam(
            DriverParams.PREFIX_BC_WEIGHT_GOODS, weightGoods, result
        )

        driverGetStringParam(
            DriverParams.PREFIX_BC_PIECE_GOODS, pieceGoods, result
        )

        driverGetStringParam(
            DriverParams.PREFIX_BC_TOTAL_LABEL,
            totalLabel, result
        )

        changeRequestResult(
            scope,
            connectData,
            resString.commandGetParamsPrefixesBarcode,
            result.value
        )
    }
}

fun setParamPrefixBarcode(
    param: MutableState<String>, type: Prefixes,
    scope: CoroutineScope, connectData: MutableState<ScaleConnectData>
): Unit {
    scope.launch(Dispatchers.IO) {
        val result = mutableStateOf(0)

        // PREFIX_BC is set to type.code first, and the when below maps the same type to the
        // parameter that takes its value.
        driverSetIntParam(DriverParams.PREFIX_BC, type.code, result)
        val command = when (type) {
            Prefixes.WEIGHT -> DriverParams.PREFIX_BC_WEIGHT_GOODS
            Prefixes.PIECE -> DriverParams.PREFIX_BC_PIECE_GOODS
            Prefixes.TOTAL -> DriverParams.PREFIX_BC_TOTAL_LABEL
        }
        // Only a numeric string is written: "21" writes 21, while "2a" or an empty string writes
        // nothing. The command below still executes either way.
        if (param.value.toIntOrNull() != null) {
            driverSetIntParam(command, param.value.toInt(), result)
        }

        driverExecuteCommand(DriverCommands.SET_PARAM_PREFIX_BARCODE, result)
        changeRequestResult(
            scope,
            connectData,
            resString.commandSetParamPrefixBarcode,
            result.value
        )
    }
}


fun getJsonBarcodeStructures(
    data: MutableList<BarcodeClasses>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    try {
        val result = mutableStateOf(0)
        val jsonString = mutableStateOf("")
        driverExecuteCommand(DriverCommands.GET_JSON_BARCODE_STRUCTURES, result)
        // This overload returns the JSON text itself instead of filling a state.
        val json = driverGetStringParam(
            DriverParams.JSON_BARCODE_STRUCTURE,
            result
        )
        // The list is rebuilt only when the result is zero; on any other code, data keeps its
        // previous contents.
        if (result.value == 0) {
            val jData = GsonBuilder()
                .create()
                .fromJson(json, Array<BarcodeJsonClasses>::class.java)
                .toList()
            // Clearing happens after Gson has parsed the text, so a parse exception leaves the old
            // list intact and goes to the catch block.
            data.clear()
            // Structures with a missing or unsupported barcode type are skipped
            jData.filter { it.type != null && SupportedBarcodeType.getByCode(it.type!!) != null }
                .forEach {
                    // A number that is not an integer falls back to 1, so "3" gives 3 and "x"
                    // gives 1.
                    data.add(
                        BarcodeClasses(
                            number = mutableStateOf(it.number.toIntOrNull() ?: 1),
                            structure = mutableStateOf(it.structure),
                            type = mutableStateOf(SupportedBarcodeType.getByCode(it.type!!)!!)
                        )
                    )
                }
        }
        val cmdName = resString.commandGetJsonBarcodeStructures
        changeRequestResult(scope, connectData, cmdName, result.value)
    } catch (ex: Throwable) {
        // Any exception is reported with a null result code and its message, or an empty string
        // when the exception has no message.
        changeRequestResult(
            scope,
            connectData,
            resString.commandGetJsonBarcodeStructures,
            null,
            ex.message ?: ""
        )
    }
}

fun setJsonBarcodeStructures(
    value: MutableList<BarcodeClasses>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    scope.launch(Dispatchers.IO) {
        val result = mutableStateOf(0)
        // The list is serialized by getBarcodeJsonString when the coroutine runs, not when this
        // function is called.
        driverSetStringParam(
            DriverParams.JSON_BARCODE_STRUCTURE,
            getBarcodeJsonString(value),
            true,
            result
        )
        // Executes only after the JSON string has been written, with both calls sharing the same
        // result holder.
        driverExecuteCommand(DriverCommands.SET_JSON_BARCODE_STRUCTURES, result)
        changeRequestResult(
            scope,
            connectData,
            resString.commandSetJsonBarcodeStructures,
            result.value
        )
    }
}
