/*
 * Renders the scale state screen as one scrolling column: a command row, a scenario picker, then a
 * scale information block and a current state block of values and flags. Every shown value is read
 * from MutableState fields of the shared StateSectionInfo. Each get button launches a
 * driverWrapper request on Dispatchers.IO. A request receives either the whole section state or
 * only the single field it refreshes, together with scope and connectData. Device queries use the
 * broadcast-mode check, while the commands row uses only the connection flag. The helper rows
 * stateTitleRow, stateValueRow and stateFlagRow give block titles, label/value pairs and
 * check-mark flags one common layout.
 */
package ru.obmenia.section.state

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.confirmButton
import ru.obmenia.elements.confirmDialog
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.requestButton
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.main.driverWrapper.beep
import ru.obmenia.main.driverWrapper.getFrontAppVersion
import ru.obmenia.main.driverWrapper.getObmeniaProtocolVersion
import ru.obmenia.main.driverWrapper.getScaleInformation
import ru.obmenia.main.driverWrapper.getScaleModel
import ru.obmenia.main.driverWrapper.getScenariosList
import ru.obmenia.main.driverWrapper.getSerialNumber
import ru.obmenia.main.driverWrapper.queryStateScale
import ru.obmenia.main.driverWrapper.reloadFrontApplication
import ru.obmenia.main.driverWrapper.setScenario
import ru.obmenia.main.driverWrapper.setTare
import ru.obmenia.main.driverWrapper.setZero
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.resString
import ru.obmenia.section.state.classes.StateSectionInfo

// Раздел состояния весов: информация о весах, текущее состояние, сценарии и команды весов
@Composable
fun stateSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    stateSection: MutableState<StateSectionInfo>
) {
    // sect is taken once per composition, and reading each field's value below subscribes the
    // screen to that field individually.
    val sect = stateSection.value
    // Запросы одного устройства доступны только вне широковещательного режима
    val getEnabled = connectData.value.notBroadcastModeCheck()
    // This flag is used only by the commands row, so those commands stay available in broadcast
    // mode as long as a connection exists.
    val isConnected = connectData.value.isConnected.value

    Column(
        modifier = Modifier.fillMaxSize().padding(10.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The commands row is given the connection flag, and the scenarios row is given the
        // broadcast-mode check.
        stateCommandsRow(scope, connectData, stateSection, isConnected)
        scenariosRow(scope, connectData, stateSection, getEnabled)

        // Информация о весах
        stateTitleRow(resString.stateScaleInformation, getEnabled) {
            // The block request gets the whole section state, unlike the per-value rows below,
            // which get only their own field.
            scope.launch(Dispatchers.IO) { getScaleInformation(stateSection, scope, connectData) }
        }
        // Rows without a get lambda show no button and are drawn 25 dp high instead of 35 dp.
        stateValueRow(resString.stateServiceVersion, sect.serviceVersion.value)
        stateValueRow(resString.stateServiceBuildDate, sect.serviceBuildDate.value)
        // Only this value's own state is passed to the request, together with scope and
        // connectData.
        stateValueRow(resString.stateFrontAppVersion, sect.frontAppVersion.value, getEnabled) {
            scope.launch(Dispatchers.IO) { getFrontAppVersion(sect.frontAppVersion, scope, connectData) }
        }
        stateValueRow(resString.stateScaleModel, sect.scaleModel.value, getEnabled) {
            scope.launch(Dispatchers.IO) { getScaleModel(sect.scaleModel, scope, connectData) }
        }
        stateValueRow(resString.stateSerialNumber, sect.serialNumber.value, getEnabled) {
            scope.launch(Dispatchers.IO) { getSerialNumber(sect.serialNumber, scope, connectData) }
        }
        stateValueRow(resString.stateProtocolVersion, sect.scaleProtocolVersion.value, getEnabled) {
            scope.launch(Dispatchers.IO) { getObmeniaProtocolVersion(sect.scaleProtocolVersion, scope, connectData) }
        }
        stateValueRow(resString.stateManufacturer, sect.manufacturer.value)
        stateValueRow(resString.stateAndroidVersion, sect.androidVersion.value)
        stateValueRow(resString.stateSdkVersion, sect.sdkVersion.value)
        stateValueRow(resString.stateProductUpdateDateTime, sect.productUpdateDateTime.value)
        stateValueRow(resString.stateRevision, sect.revision.value)
        stateValueRow(resString.stateImageExtensionPriority, sect.imageExtensionPriority.value)
        // Сетевые интерфейсы: поля каждого интерфейса в одну строку
        sect.networkInfo.forEachIndexed { index, netInfo ->
            stateValueRow(
                "${resString.stateNetworkInfo} ${index + 1}",
                netInfo.entries.joinToString("; ") { "${it.key}: ${it.value}" }
            )
        }

        // Текущее состояние весов
        stateTitleRow(resString.sectionScaleState, getEnabled) {
            // Like the information block, the state query gets the whole section state rather than
            // single fields.
            scope.launch(Dispatchers.IO) { queryStateScale(stateSection, scope, connectData) }
        }
        stateValueRow(resString.paramDate, sect.date.value)
        stateValueRow(resString.paramTime, sect.time.value)
        // Fields of this kind show their title property, not the raw value.
        stateValueRow(resString.stateDateFormat, sect.dateFormat.value.title)
        stateValueRow(resString.stateTimeFormat, sect.timeFormat.value.title)
        stateValueRow(resString.paramWeight, sect.weight.value)
        stateValueRow(resString.paramTare, sect.tare.value)
        stateValueRow(resString.paramPrice, sect.price.value)
        stateValueRow(resString.paramCost, sect.cost.value)
        stateValueRow(resString.stateCurPLU, sect.curPLU.value)
        stateValueRow(resString.paramGoodsType, sect.goodsType.value.title)
        stateValueRow(resString.statePLUCount, sect.pLUCount.value)
        stateValueRow(resString.stateMessagesCount, sect.messagesCount.value)
        stateValueRow(resString.stateStringsCountInMessage, sect.stringsCountInMessage.value)
        stateValueRow(resString.stateWeightLimit, sect.weightLimit.value)
        stateValueRow(resString.paramScaleNumber, sect.scalesNumber.value)
        stateValueRow(resString.paramLabelNumber, sect.labelNumber.value)
        stateValueRow(resString.stateEmbodiment, sect.embodiment.value)
        stateValueRow(resString.stateMode, sect.mode.value)
        stateValueRow(resString.stateAdvancedMode, sect.advancedMode.value)
        stateValueRow(resString.stateKeyboardMode, sect.keyboardMode.value)
        stateValueRow(resString.statePointPosition, sect.pointPosition.value)
        stateValueRow(resString.stateAutoPrintWeight, sect.autoPrintWeight.value)
        stateValueRow(resString.statePrintMode, sect.printMode.value.title)
        stateValueRow(resString.statePackagingOn, sect.packagingON.value.title)
        stateValueRow(resString.stateSoundOn, sect.soundON.value.title)
        stateValueRow(resString.stateCurrEquivOn, sect.currEquivOn.value.title)
        stateValueRow(resString.stateCurrencyCourse, sect.currencyCourse.value)
        stateValueRow(resString.stateCurrEquiv, sect.currEquiv.value)
        stateValueRow(resString.stateEthernetStatus, sect.ethernetStatus.value)
        stateValueRow(resString.stateDisplayType, sect.displayType.value)
        // Each element is converted to Int and masked with 0xFF, so a negative byte prints as its
        // unsigned value, for example [1, -1] displays as "1 255".
        stateValueRow(resString.stateSSum, sect.sSum.value.joinToString(" ") { (it.toInt() and 0xFF).toString() })
        // Признаки состояния
        stateFlagRow(resString.stateDiscreteness1g, sect.discreteness1g.value)
        stateFlagRow(resString.stateDiscreteness2g, sect.discreteness2g.value)
        stateFlagRow(resString.stateDiscreteness5g, sect.discreteness5g.value)
        stateFlagRow(resString.stateDiscreteness10g, sect.discreteness10g.value)
        stateFlagRow(resString.statePaperPresence, sect.paperPresence.value)
        stateFlagRow(resString.statePrintedLabelPresence, sect.printedLabelPresence.value)
        stateFlagRow(resString.stateLabelPositioning, sect.labelPositioning.value)
        stateFlagRow(resString.statePrintHead, sect.printHead.value)
        stateFlagRow(resString.statePrintCopyAbility, sect.printCopyAbility.value)
        stateFlagRow(resString.stateWeightFixationSign, sect.weightFixationSign.value)
        stateFlagRow(resString.stateAutoZeroingSign, sect.autoZeroingSign.value)
        stateFlagRow(resString.stateAutoZeroInitialInstallationSign, sect.autoZeroInitialInstallationSign.value)
        stateFlagRow(resString.stateTareSign, sect.tareSign.value)
        stateFlagRow(resString.stateCalmingWeightSign, sect.calmingWeightSign.value)
        stateFlagRow(resString.stateAutoZeroError, sect.autoZeroError.value)
        stateFlagRow(resString.stateOverloadByWeight, sect.overloadByWeight.value)
        stateFlagRow(resString.stateReceivingMeasurementError, sect.receivingMeasurementError.value)
    }
}

// Команды весов: гудок, установка нуля, установка тары, перезапуск приложения весов
@Composable
private fun stateCommandsRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    stateSection: MutableState<StateSectionInfo>,
    isConnected: Boolean
) {
    // This flag only controls the reload confirmation dialog. remember keeps it across
    // recompositions of this row.
    val isConfirmDialog = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(30.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // These commands depend only on the connection, not on the broadcast-mode check used for
        // queries.
        confirmButton(resString.commandBeep, isConnected) { beep(scope, connectData) }
        confirmButton(resString.commandSetZero, isConnected) { setZero(scope, connectData) }
        // The tare input accepts 0..Int.MAX_VALUE and uses 13 sp text to fit the 30 dp row.
        Column(modifier = Modifier.width(90.dp).fillMaxHeight().padding(end = 10.dp)) {
            tableBasicNumberField(stateSection.value.tareValue, 0, Int.MAX_VALUE, fontSize = 13.sp)
        }
        // Без значения тары команда выполняется без параметра TARE
        confirmButton(resString.commandSetTare, isConnected) {
            // toIntOrNull maps empty or non-numeric text to null, for example "" gives null, "12a"
            // gives null and "150" gives 150.
            setTare(stateSection.value.tareValue.value.toIntOrNull(), scope, connectData)
        }
        // This button only sets the dialog flag; the reload call itself is handed to confirmDialog
        // as confirmedAnswer.
        confirmButton(resString.commandExtReloadFrontApplication, isConnected) { isConfirmDialog.value = true }
    }
    // The yes button follows the connection flag, so it is disabled if the link drops while the
    // dialog is open.
    confirmDialog(
        title = resString.commandExtReloadFrontApplication,
        text = resString.stateReloadQuestion,
        dialogState = isConfirmDialog,
        enabledYesButton = isConnected,
        confirmedAnswer = { reloadFrontApplication(scope, connectData) }
    )
}

// Сценарии весов: выбор с отметками и обновление списка
@Composable
private fun scenariosRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    stateSection: MutableState<StateSectionInfo>,
    getEnabled: Boolean
) {
    // The list is used in place, so toggling an entry's state changes the shared section state
    // that other readers see.
    val scenarios = stateSection.value.scenariosList
    // The menu flag is local to this row and remembered across recompositions.
    val expanded = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The text lists only the active scenarios: with A on, B off and C on it shows "A, C".
            // With an empty list the click does nothing.
            customButtonForList(
                text = scenarios.filter { it.state.value }.joinToString(", ") { it.scenario.value },
                label = resString.stateScenario,
                onClick = { if (scenarios.isNotEmpty()) expanded.value = true }
            )
            // Each item sends the whole list, not just the clicked scenario. Every scenario
            // becomes its flag, its commands and its name separated by double quotes, and
            // scenarios are joined by one more double quote. For example, A on with commands x and
            // B off with y gives 1"x"A"0"y"B.
            DropdownMenu(
                modifier = Modifier.width(IntrinsicSize.Max),
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // Выбор сценария меняет его признак и отправляет весь список на весы
                scenarios.forEach { scenarioInfo ->
                    DropdownMenuItem(
                        onClick = {
                            expanded.value = false
                            scenarioInfo.state.value = !scenarioInfo.state.value
                            setScenario(
                                scenarios.joinToString("\"") {
                                    "${if (it.state.value) 1 else 0}\"${it.commands.value}\"${it.scenario.value}"
                                },
                                scope,
                                connectData
                            )
                        },
                        enabled = getEnabled
                    ) {
                        // The check mark reads the local state, which the item's click flips
                        // before setScenario is called.
                        if (scenarioInfo.state.value) Icon(AppButtonsIcon.CHECK.icon, contentDescription = null)
                        Text(scenarioInfo.scenario.value, modifier = Modifier.padding(start = 5.dp))
                    }
                }
            }
        }
        // Refresh passes the scenario list itself to getScenariosList, the same list the picker
        // and the label read.
        requestButton(getEnabled, AppButtonsIcon.GET) {
            scope.launch(Dispatchers.IO) { getScenariosList(stateSection.value.scenariosList, scope, connectData) }
        }
    }
}

// Заголовок блока с кнопкой запроса
@Composable
private fun stateTitleRow(title: String, enabled: Boolean, get: () -> Unit) {
    // The title takes all the width left of the request button.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 5.dp).height(35.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, modifier = Modifier.weight(1f), style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold))
        requestButton(enabled, AppButtonsIcon.GET, get)
    }
}

// Строка значения; кнопка запроса - если задана
@Composable
private fun stateValueRow(title: String, value: String, enabled: Boolean = true, get: (() -> Unit)? = null) {
    // The height is 35 dp with a button and 25 dp without one. The label and the value each get
    // half of the remaining width.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 2.dp).height(if (get != null) 35.dp else 25.dp)
            .background(AppColors.LIGHT_GRAY.value),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the label is limited to one line; the value has no line limit, while the row height
        // stays fixed.
        Text(
            "$title:",
            modifier = Modifier.weight(1f).padding(horizontal = 5.dp),
            maxLines = 1,
            style = TextStyle(fontSize = 13.sp)
        )
        Text(
            value,
            modifier = Modifier.weight(1f).padding(horizontal = 5.dp),
            style = TextStyle(fontSize = 13.sp)
        )
        // The button appears only when get is given, and enabled then controls it.
        if (get != null) requestButton(enabled, AppButtonsIcon.GET, get)
    }
}

// Строка признака: отметка, если признак установлен
@Composable
private fun stateFlagRow(title: String, value: Boolean) {
    // The layout matches stateValueRow without a button, so flags and values line up in one
    // column.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 2.dp).height(25.dp)
            .background(AppColors.LIGHT_GRAY.value),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "$title:",
            modifier = Modifier.weight(1f).padding(horizontal = 5.dp),
            maxLines = 1,
            style = TextStyle(fontSize = 13.sp)
        )
        // The inner row keeps the check mark in the value half. A false flag leaves the half empty
        // instead of removing it, so the widths stay the same.
        Row(modifier = Modifier.weight(1f).padding(horizontal = 5.dp)) {
            if (value) Icon(AppButtonsIcon.CHECK.icon, contentDescription = null)
        }
    }
}
