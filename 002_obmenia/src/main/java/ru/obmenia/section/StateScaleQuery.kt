/*
 * Queries the scale state through the driver, reports the outcome code, and on success copies each
 * returned field into the Compose state holders of a state section. fetchStateScale runs
 * queryStateScale first and passes its error code to changeRequestResult together with the state
 * query command name. Only after that does it touch stateSection. Most values are stored as text,
 * and nullable fields are copied only when present. Date and time parts are zero-padded to two
 * digits, and weight, tare, cost and price are finally rescaled from raw integers into decimal
 * strings with a fixed count of digits after the point.
 */
package ru.obmenia.section

import androidx.compose.runtime.MutableState
import driver.CommandType
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.queryStateScale

/**
 * Запрашивает состояние весов и заполняет части сетов отображающих состояние.
 * @param driver драйвер весов
 * @param scope область корутин для отображения результата запроса
 * @param stateSection данные для сета состояния весов
 */
suspend fun fetchStateScale(
    driver: MutableState<MertechPrintScalesDriver>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    stateSection: MutableState<StateSectionInfo>,
) {
    // The suspend call finishes before any state is written, so stateSection keeps showing the
    // previous values while the query runs.
    val res = queryStateScale(driver) // выполнить запрос и поместить результат в res
    // A null error code is reported as -1000, so changeRequestResult always receives a number. The
    // report comes before the success check, so failed queries are reported too.
    changeRequestResult(
            scope = scope,
            driver = driver,
            connectData = connectData,
            command = CommandType.QUERY_STATE_SCALES.str,
            resultCode = res.error ?: -1000)
    // Only a zero code fills the section. On any other code, including null, every field keeps its
    // previous value.
    if (res.error == 0) {
        stateSection.value.versionLP.value = res.versionLP
        // Values passed through toString() are written unconditionally, so if one of them is null
        // the field shows the text "null" rather than keeping its old value.
        stateSection.value.embodiment.value = res.embodiment.toString()
        stateSection.value.dateLPDay.value = res.dateLPDay.toString()
        stateSection.value.dateLPMonth.value = res.dateLPMonth.toString()
        stateSection.value.dateLPYear.value = res.dateLPYear.toString()
        stateSection.value.PLUCount.value = res.PLUCount.toString()
        stateSection.value.messagesCount.value = res.messagesCount.toString()
        stateSection.value.stringsCountInMessage.value = res.stringsCountInMessage.toString()
        // Values taken through let are written only when non-null, so a missing field leaves the
        // previously shown value in place.
        res.discreteness1g?.let { stateSection.value.discreteness1g.value = it }
        res.discreteness2g?.let { stateSection.value.discreteness2g.value = it }
        res.discreteness5g?.let { stateSection.value.discreteness5g.value = it }
        res.discreteness10g?.let { stateSection.value.discreteness10g.value = it }
        stateSection.value.weightLimit.value = res.weightLimit.toString()
        stateSection.value.scalesNumber.value = res.scalesNumber.toString()
        stateSection.value.labelNumber.value = res.labelNumber.toString()
        stateSection.value.mode.value = res.mode.toString()
        stateSection.value.advancedMode.value = res.advancedMode.toString()
        // Two-digit padding: a day of 7 becomes "07", and 10 stays "10". A null day fails the
        // check, and the else branch stores it as "null".
        if (res.dateDay != null && res.dateDay!! < 10)
            stateSection.value.dateDay.value = "0" + res.dateDay.toString()
        else stateSection.value.dateDay.value = res.dateDay.toString()
        if (res.dateMonth != null && res.dateMonth!! < 10)
            stateSection.value.dateMonth.value = "0" + res.dateMonth.toString()
        else stateSection.value.dateMonth.value = res.dateMonth.toString()
        // The same rule applies to the year, so a raw year of 3 is shown as "03".
        if (res.dateYear != null && res.dateYear!! < 10)
            stateSection.value.dateYear.value = "0" + res.dateYear.toString()
        else stateSection.value.dateYear.value = res.dateYear.toString()
        if (res.timeHour != null && res.timeHour!! < 10)
            stateSection.value.timeHour.value = "0" + res.timeHour.toString()
        else stateSection.value.timeHour.value = res.timeHour.toString()
        if (res.timeMin != null && res.timeMin!! < 10)
            stateSection.value.timeMin.value = "0" + res.timeMin.toString()
        else stateSection.value.timeMin.value = res.timeMin.toString()
        if (res.timeSec != null && res.timeSec!! < 10)
            stateSection.value.timeSec.value = "0" + res.timeSec.toString()
        else stateSection.value.timeSec.value = res.timeSec.toString()
        // Format, mode and sign fields below follow the same keep-old-value-on-null rule as the
        // discreteness flags.
        res.dateFormat?.let { stateSection.value.dateFormat.value = it }
        res.timeFormat?.let { stateSection.value.timeFormat.value = it }
        stateSection.value.pointPosition.value = res.pointPosition.toString()
        res.packagingON?.let { stateSection.value.packagingON.value = it }
        res.soundON?.let { stateSection.value.soundON.value = it }
        res.printMode?.let { stateSection.value.printMode.value = it }
        stateSection.value.autoPrintWeight.value = res.autoprintWeight.toString()
        stateSection.value.keyboardMode.value = res.keyboardMode.toString()
        res.paperPresence?.let{ stateSection.value.paperPresence.value = it }
        res.printedLabelPresence?.let{ stateSection.value.printedLabelPresence.value = it }
        res.labelPositioning?.let{ stateSection.value.labelPositioning.value = it }
        res.printHead?.let{ stateSection.value.printHead.value = it }
        res.printCopyAbility?.let{ stateSection.value.printCopyAbility.value = it }
        res.weightFixationSign?.let{ stateSection.value.weightFixationSign.value = it }
        res.autoZeroingSign?.let{ stateSection.value.autoZeroingSign.value = it }
        res.autoZeroInitialInstallationSign?.let{ stateSection.value.autoZeroInitialInstallationSign.value = it }
        res.tareSign?.let{ stateSection.value.tareSign.value = it }
        res.calmingWeightSign?.let{ stateSection.value.calmingWeightSign.value = it }
        res.autoZeroError?.let{ stateSection.value.autoZeroError.value = it }
        res.overloadByWeight?.let{ stateSection.value.overloadByWeight.value = it }
        res.receivingMeasurementError?.let{ stateSection.value.receivingMeasurementError.value = it }
        stateSection.value.weight.value = res.weight.toString()
        stateSection.value.tare.value = res.tare.toString()
        stateSection.value.cost.value = res.cost.toString()
        stateSection.value.price.value = res.price.toString()
        stateSection.value.curPLU.value = res.curPLU.toString()
        res.goodsType?.let{ stateSection.value.goodsType.value = it }
        res.currEquivOn?.let{ stateSection.value.currEquivOn.value = it }
        stateSection.value.currencyCourse.value = res.currencyCourse.toString()
        stateSection.value.currEquiv.value = res.currEquiv.toString()
        res.sSum?.let{ stateSection.value.sSum.value = it }
        stateSection.value.ethernetStatus.value = res.ethernetStatus.toString()
        stateSection.value.displayType.value = res.displayType.toString()

        // The rescaling reads back the raw text written above, so it must stay after those
        // assignments. toFloatOrNull skips it when the stored text is "null" or otherwise not a
        // number. Weight is divided by 1000, so a raw 1500 becomes "1.5".
        if (stateSection.value.weight.value.toFloatOrNull() != null) {
            stateSection.value.weight.value =
                (stateSection.value.weight.value.toFloat() / 1000).toString()
            // For ordinary values Float.toString yields text with a point, so the part after it is
            // padded with zeros to three digits. For example, "1.5" becomes "1.500" and "100.0"
            // becomes "100.000".
            while (stateSection.value.weight.value.split('.')[1].length < 3)
                stateSection.value.weight.value += "0" // выравниваем количество знаков после запятой
        }
        // Tare uses the same divisor of 1000 and the same three-digit padding as weight.
        if (stateSection.value.tare.value.toFloatOrNull() != null) {
            stateSection.value.tare.value =
                (stateSection.value.tare.value.toFloat() / 1000).toString()
            while (stateSection.value.tare.value.split('.')[1].length < 3)
                stateSection.value.tare.value += "0" // выравниваем количество знаков после запятой
        }
        // Cost uses a divisor of 100 and two decimals: a raw 500 becomes "5.0" and then "5.00",
        // while 12345 becomes "123.45" and needs no padding.
        if (stateSection.value.cost.value.toFloatOrNull() != null) {
            stateSection.value.cost.value =
                (stateSection.value.cost.value.toFloat() / 100).toString()
            while (stateSection.value.cost.value.split('.')[1].length < 2)
                stateSection.value.cost.value += "0" // выравниваем количество знаков после запятой
        }
        // Price is converted exactly like cost, with the same divisor and two-digit padding.
        if (stateSection.value.price.value.toFloatOrNull() != null) {
            stateSection.value.price.value =
                (stateSection.value.price.value.toFloat() / 100).toString()
            while (stateSection.value.price.value.split('.')[1].length < 2)
                stateSection.value.price.value += "0" // выравниваем количество знаков после запятой
        }
    }
}
