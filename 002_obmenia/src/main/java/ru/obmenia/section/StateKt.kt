/*
 * Builds the scale state screen in Compose and defines the state classes it renders. stateTabs
 * stacks everything in one scrolling column: the four command rows with beep and reload buttons
 * from scaleStateRows, the scenario picker from scenariosRow, a state query button, and a
 * read-only table of StateSectionInfo fields. Buttons that talk to the scale launch coroutines on
 * Dispatchers.IO and call the driver helpers. Each outcome is reported through
 * changeRequestResult. Results are written back into the MutableState fields of StateSectionInfo
 * and ScaleInfo, so most updates change those fields in place and the affected rows recompose
 * without replacing the holder object.
 */
package ru.obmenia.section

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.MertechPrintScalesDriver.DriverResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.confirmDialog
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.menuButton
import ru.obmenia.elements.requestButton
import ru.obmenia.main.AppColors
import ru.obmenia.main.CurrEquivOn
import ru.obmenia.main.DateFormat
import ru.obmenia.main.OnOffState
import ru.obmenia.main.Prefixes
import ru.obmenia.main.PrintMode
import ru.obmenia.main.Scenario
import ru.obmenia.main.ShtrihMCommands
import ru.obmenia.main.TimeFormat
import ru.obmenia.main.beep
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.getFrontAppVersion
import ru.obmenia.main.getModelScaleVersion
import ru.obmenia.main.getObmeniaProtocolVersion
import ru.obmenia.main.getScenariosList
import ru.obmenia.main.getSerialNumber
import ru.obmenia.main.notBroadcastModeCheck
import ru.obmenia.main.reloadFrontApplication

// Lays out the scale state section: one row per scale command with its current
// value and a request button, then the beep and reload buttons and the reload
// confirmation dialog.
@Composable
fun scaleStateRows(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    stateSection: MutableState<StateSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    // Every when over ShtrihMCommands below is used as an expression without an else branch, so
    // the enum has exactly the four constants named there. This loop therefore draws four rows, in
    // the enum's declaration order.
    ShtrihMCommands.values().forEach { item ->
        Row(
            modifier = Modifier
                .padding(bottom = 10.dp)
                .height(56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The value column takes all width the request button leaves free, and its light gray
            // background fills the full 56 dp row height.
            Column (
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(AppColors.LIGHT_GRAY.value),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The row text is read from the matching MutableState inside scaleInfo, so a later
                // write by commandsDistributionText recomposes just this text. The label comes
                // from the constant's title.
                customButtonForList(
                    text = when (item) {
                        ShtrihMCommands.SCALE_MODEL ->  {
                                stateSection.value.scaleInfo.value.SCALE_MODEL.value}
                        ShtrihMCommands.SCALE_VERSION -> {
                                stateSection.value.scaleInfo.value.SCALE_VERSION.value}
                        ShtrihMCommands.OBMENIA_VERSION -> {
                                stateSection.value.scaleInfo.value.OBMENIA_VERSION.value}
                        ShtrihMCommands.SERIAL_NUMBER -> {
                                stateSection.value.scaleInfo.value.SERIAL_NUMBER.value}
                     },
                    label = item.title,
                )
            }
            // The first argument, the result of notBroadcastModeCheck, is what requestButton
            // receives for enabling. The click handler runs the whole request on Dispatchers.IO,
            // so the driver call does not block the UI thread.
            requestButton(
                notBroadcastModeCheck(connectData),
                AppButtonsIcon.GET,
                click = { scope.launch(Dispatchers.IO) {
                    // Each constant maps to its own driver helper. The model request is the one
                    // whose result is later read from iValue rather than sValue.
                    val res = when(item){
                        ShtrihMCommands.SCALE_MODEL ->  getModelScaleVersion(driver)
                        ShtrihMCommands.SCALE_VERSION -> getFrontAppVersion(driver)
                        ShtrihMCommands.SERIAL_NUMBER -> getSerialNumber(driver)
                        ShtrihMCommands.OBMENIA_VERSION -> getObmeniaProtocolVersion(driver)
                    }

                    // The error code is captured once and passed on to changeRequestResult
                    // together with the command name chosen below.
                    val error = res.isError()
                    // The command name is the display string of the CommandType matching the
                    // request. It only labels the outcome reported by changeRequestResult and does
                    // not affect which request was sent.
                    val command = when(item) {
                        ShtrihMCommands.SCALE_MODEL ->  CommandType.EXT_GET_MODEL_SCALES.str
                        ShtrihMCommands.SCALE_VERSION ->  CommandType.EXT_GET_VERSION_FRONT_APPLICATION.str
                        ShtrihMCommands.SERIAL_NUMBER ->  CommandType.EXT_GET_SERIAL_NUMBER.str
                        ShtrihMCommands.OBMENIA_VERSION ->  CommandType.GET_OBMENIA_PROTOCOL_VERSION.str
                    }

                    // The outcome is reported before the row text changes, and it is reported on
                    // every click, failed or not.
                    changeRequestResult(scope, driver, connectData, command, error)

                    // Only an error code of exactly 0 updates the row text. On any other code the
                    // row keeps whatever text it showed before, so a failed request never blanks a
                    // previously read value.
                    if(res.isError() == 0){
                        commandsDistributionText(stateSection.value.scaleInfo, item, res)
                    }
                } },
            )
        }
    }

    // Unlike the request buttons, beep is enabled only by isConnected. The click launches an IO
    // coroutine because scaleStateRowsBeep calls the driver synchronously.
    Button(
        onClick = {
            scope.launch(Dispatchers.IO) {
             scaleStateRowsBeep(driver, scope, connectData)
        }},
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .height(56.dp),
        enabled = connectData.value.isConnected.value,
        shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
    ) {
        // The text colour follows the same isConnected flag as enabled, so a disabled button shows
        // dark gray text.
        Text("Гудок",
            color = if(connectData.value.isConnected.value) AppColors.WHITE.value else
                AppColors.DARK_GRAY.value,
            maxLines = 1)
    }

    // The flag is remembered across recompositions and is shared by the reload button and
    // confirmDialog. Reload is a two-step action: the button only opens the dialog, and the driver
    // is called from confirmedAnswer.
    val isConfirmDialog = remember { mutableStateOf(false) }
    // The click only sets the dialog flag and performs no driver call. Reloading without
    // confirmation would need the call moved here.
    Button(
        onClick = {
            isConfirmDialog.value = true
    }, modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .height(56.dp),
        enabled = connectData.value.isConnected.value,
        shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp), colors =

        ButtonDefaults.buttonColors(
            backgroundColor = AppColors.DARK_LILAC.value
        )
    ) {
        // The button caption is the reload command's own display string, the same string the
        // dialog title and changeRequestResult use.
        Text(
            CommandType.EXT_RELOAD_FRONT_APPLICATION.str,
            color = if (connectData.value.isConnected.value) {
                AppColors.WHITE.value
            } else {
                AppColors.DARK_GRAY.value
            },
            maxLines = 1
        )
    }
    // The dialog receives the same MutableState as the button, so the button opens it through that
    // flag. The yes button is tied to isConnected, so a disconnect while the dialog is open
    // disables confirmation. The confirmed action runs scaleStateRowsReload on Dispatchers.IO.
    confirmDialog(
        title = CommandType.EXT_RELOAD_FRONT_APPLICATION.str,
        text = "Вы уверены?",
        dialogState = isConfirmDialog,
        confirmedAnswer = {
            scope.launch(Dispatchers.IO) {
                scaleStateRowsReload(driver, scope, connectData)
            }
        },
        enabledYesButton = connectData.value.isConnected.value
        )
}

// Scenarios row composable: lays out the scenario selection button, the scenario menu and the connection menu.
@Composable
fun scenariosRow(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, stateSection: MutableState<StateSectionInfo>, driver: MutableState<MertechPrintScalesDriver>) {

    // Добавление/изменение выбранных сценариев
    val expandedScenariosList = remember { mutableStateOf(false) }
    // The row matches the 56 dp height and 10 dp bottom gap of the command rows, so the scenario
    // picker lines up with them in the column.
    Row(modifier = Modifier.fillMaxWidth().padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 10.dp).height(56.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

        // The weighted column takes the width left after the fixed 80 dp menu column on the right.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
            // Сценарий весов: название первого активного сценария
            val strScenario: String = stateSection.value.scenariosList.value.filter { it.state.value }.map { it.scenario.value }.firstOrNull() ?: " "
            // The text is the name of the first scenario whose state is true, or a single space
            // when none is active or the list is empty. For example, with A off, B on and C on,
            // the row shows B. Clicking only opens the scenario menu.
            customButtonForList(strScenario,"Сценарий весов:", { Icon(painterResource("svg_sections.svg"), contentDescription = null) }, onClick = { expandedScenariosList.value = true })

            // The scenario menu is composed only while the list has entries. Before any load, the
            // button click has nothing to open.
            if(stateSection.value.scenariosList.value.isNotEmpty()){
                // Closing on outside touch resets the same flag the button sets, so the menu can
                // be reopened.
                DropdownMenu(expanded = expandedScenariosList.value, onDismissRequest = { expandedScenariosList.value = false }, modifier = Modifier.width(400.dp)) {
                    // Each item toggles its own Scenario's state and closes the menu. It then
                    // assigns stateSection a copy of itself. A data class copy is shallow, so the
                    // new object holds the same MutableState instances, but the assignment still
                    // notifies readers of stateSection.value.
                    stateSection.value.scenariosList.value.forEach { scenarioInfo: Scenario ->
                        DropdownMenuItem(
                            onClick = {
                                expandedScenariosList.value = false
                                scenarioInfo.state.value = !scenarioInfo.state.value
                                stateSection.value = stateSection.value.copy()
                            },
                            enabled = true,
                            content = {
                                if(scenarioInfo.state.value) Icon(Icons.Default.Check, contentDescription = null)
                                Text("${scenarioInfo.scenario.value}")
                            },
                        )
                    }
                }
            }
            else{
                // While the list is empty, the flag is forced back to false during composition. A
                // click on the button then leaves no stale true value that would pop the menu open
                // as soon as scenarios arrive.
                expandedScenariosList.value = false
            }
        }

        // Показать подключение и кнопка обновления
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End, modifier = Modifier.width(80.dp)) {
            // This flag is separate from the scenario flag, so each menu opens on its own. Connect
            // is enabled by notBroadcastModeCheck and loads scenarios through
            // connectHandlerButton. Refresh needs a live connection and a non-empty list, so it
            // only works after an earlier load. Refresh is launched in scope without a dispatcher,
            // because scenariosScan switches to IO itself.
            val expandedEnterMenu = remember { mutableStateOf(false) }
            // Кнопка расширенного меню - Подключение весов и обновление сценариев весов
            menuButton(expandedEnterMenu)

            // Расширенное меню - Подключить весы
            DropdownMenu(expanded = expandedEnterMenu.value, onDismissRequest = { expandedEnterMenu.value = false }, modifier = Modifier.width(300.dp)) {
                // Подключить весы
                DropdownMenuItem(
                    onClick = {
                        expandedEnterMenu.value = false
                        connectHandlerButton(scope, stateSection, driver)
                    },
                    enabled = notBroadcastModeCheck(connectData),
                    content = {
                        Icon(painterResource("svg_connect_connect.svg"), contentDescription = null)
                        Text("Подключить весы", fontSize = 16.sp, color = AppColors.BLACK.value)
                    },
                )

                // Получить сценарии весов
                DropdownMenuItem(
                    onClick = {
                        expandedEnterMenu.value = false
                        // Обработка сценариев весов
                        scope.launch { scenariosScan(driver, stateSection, connectData) }
                    },
                    enabled = (connectData.value.isConnected.value && stateSection.value.scenariosList.value.isNotEmpty()),
                    content = {
                        Icon(painterResource("svg_scan_result.svg"), contentDescription = null)
                        Text("Обновить сценарии весов", fontSize = 16.sp, color = AppColors.BLACK.value)
                    },
                )
            }
        }

    }
}

// Раздел "Состояние весов": запросы версий, гудок, перезапуск, сценарии и состояние весов
@Composable
fun stateTabs(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    stateSection: MutableState<StateSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    // The row fills the screen, and its single column takes all width through weight 1.
    Row(Modifier.fillMaxSize()) {
        // The scroll state is remembered, so the scroll position survives the recompositions
        // caused by state updates.
        val scrollState = rememberScrollState()
        // The long list of state rows scrolls vertically inside this padded column.
        Column(
            Modifier.verticalScroll(scrollState).weight(1f).padding(15.dp)
        ) {
            // Command rows come first, then the scenario row, then the state query and the field
            // table. All of them share the same scope, connection, state and driver objects.
            scaleStateRows(scope, connectData, stateSection, driver)
            scenariosRow(scope, connectData, stateSection, driver)

            // Запрос состояния весов
            Button(
                onClick = {
                    scope.launch(Dispatchers.IO) {
                        // The query runs on Dispatchers.IO and receives stateSection along with
                        // the driver and connection data.
                        fetchStateScale(driver, scope, connectData, stateSection)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp)
                    .height(56.dp),
                enabled = notBroadcastModeCheck(connectData),
                shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
            ) {
                // The text colour repeats the enabling check, so the caption greys out exactly
                // when the button is disabled.
                Text(
                    CommandType.QUERY_STATE_SCALES.str,
                    color = if (notBroadcastModeCheck(connectData)) AppColors.WHITE.value else AppColors.DARK_GRAY.value,
                    maxLines = 1
                )
            }

            // A local alias for the current StateSectionInfo. Each .value read below subscribes
            // this composable to that field, so any field update redraws its row.
            val s = stateSection.value
            stateValueRow("Версия ПО", s.versionLP.value)
            stateValueRow("Исполнение", s.embodiment.value)
            // The date is joined with dots as the strings stand, with no zero padding added. Day
            // 5, month 3 and year 24 show as 5.3.24.
            stateValueRow("Дата ПО", "${s.dateLPDay.value}.${s.dateLPMonth.value}.${s.dateLPYear.value}")
            stateValueRow("Количество товаров", s.PLUCount.value)
            stateValueRow("Количество сообщений", s.messagesCount.value)
            stateValueRow("Строк в сообщении", s.stringsCountInMessage.value)
            stateValueRow("Предел взвешивания", s.weightLimit.value)
            stateValueRow("Номер весов", s.scalesNumber.value)
            stateValueRow("Номер этикетки", s.labelNumber.value)
            stateValueRow("Режим", s.mode.value)
            stateValueRow("Расширенный режим", s.advancedMode.value)
            stateValueRow("Режим клавиатуры", s.keyboardMode.value)
            stateValueRow("Дата", "${s.dateDay.value}.${s.dateMonth.value}.${s.dateYear.value}")
            // The time is joined with colons in the same way, so hour 9, minute 5 and second 0
            // show as 9:5:0.
            stateValueRow("Время", "${s.timeHour.value}:${s.timeMin.value}:${s.timeSec.value}")
            // The enum-valued fields show their title, not the constant name.
            stateValueRow("Формат даты", s.dateFormat.value.title)
            stateValueRow("Формат времени", s.timeFormat.value.title)
            stateValueRow("Положение десятичной точки", s.pointPosition.value)
            stateValueRow("Фасовка", s.packagingON.value.title)
            stateValueRow("Звук", s.soundON.value.title)
            stateValueRow("Режим печати", s.printMode.value.title)
            stateValueRow("Вес автопечати", s.autoPrintWeight.value)
            stateValueRow("Вес", s.weight.value)
            stateValueRow("Тара", s.tare.value)
            stateValueRow("Стоимость", s.cost.value)
            stateValueRow("Цена", s.price.value)
            stateValueRow("Текущий товар", s.curPLU.value)
            stateValueRow("Тип товара", s.goodsType.value.title)
            stateValueRow("Валютный эквивалент", s.currEquivOn.value.title)
            stateValueRow("Курс валюты", s.currencyCourse.value)
            stateValueRow("Сумма в валюте", s.currEquiv.value)
            stateValueRow("Состояние Ethernet", s.ethernetStatus.value)
            stateValueRow("Тип дисплея", s.displayType.value)
            // Each byte is masked with 0xFF, so it prints as an unsigned value from 0 to 255, and
            // the values are separated by spaces. Bytes 1 and -2 show as "1 254". An empty array
            // shows nothing after the label.
            stateValueRow("sSum", s.sSum.value.joinToString(" ") { (it.toInt() and 0xFF).toString() })
            // Boolean fields use stateFlagRow, which shows a check mark for true and leaves the
            // cell blank for false.
            stateFlagRow("Дискретность 1 г", s.discreteness1g.value)
            stateFlagRow("Дискретность 2 г", s.discreteness2g.value)
            stateFlagRow("Дискретность 5 г", s.discreteness5g.value)
            stateFlagRow("Дискретность 10 г", s.discreteness10g.value)
            stateFlagRow("Наличие бумаги", s.paperPresence.value)
            stateFlagRow("Наличие напечатанной этикетки", s.printedLabelPresence.value)
            stateFlagRow("Позиционирование этикетки", s.labelPositioning.value)
            stateFlagRow("Печатающая головка", s.printHead.value)
            stateFlagRow("Возможность печати копии", s.printCopyAbility.value)
            stateFlagRow("Фиксация веса", s.weightFixationSign.value)
            stateFlagRow("Автоустановка нуля", s.autoZeroingSign.value)
            stateFlagRow("Начальная установка нуля", s.autoZeroInitialInstallationSign.value)
            stateFlagRow("Признак тары", s.tareSign.value)
            stateFlagRow("Успокоение веса", s.calmingWeightSign.value)
            stateFlagRow("Ошибка автонуля", s.autoZeroError.value)
            stateFlagRow("Перегрузка по весу", s.overloadByWeight.value)
            stateFlagRow("Ошибка получения измерения", s.receivingMeasurementError.value)
        }
    }
}

// Строка значения состояния весов
@Composable
private fun stateValueRow(title: String, value: String) {
    // The label and value halves share the width equally and are limited to one line, so long
    // values are cut off rather than growing the 25 dp row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 2.dp).height(25.dp).background(AppColors.LIGHT_GRAY.value),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("$title:", modifier = Modifier.weight(1f).padding(horizontal = 5.dp), maxLines = 1, style = TextStyle(fontSize = 13.sp))
        Text(value, modifier = Modifier.weight(1f).padding(horizontal = 5.dp), maxLines = 1, style = TextStyle(fontSize = 13.sp))
    }
}

// Строка признака состояния весов: отметка, если признак установлен
@Composable
private fun stateFlagRow(title: String, value: Boolean) {
    // This row has the same layout as stateValueRow, but the right half holds an icon instead of
    // text.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 2.dp).height(25.dp).background(AppColors.LIGHT_GRAY.value),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("$title:", modifier = Modifier.weight(1f).padding(horizontal = 5.dp), maxLines = 1, style = TextStyle(fontSize = 13.sp))
        Row(modifier = Modifier.weight(1f).padding(horizontal = 5.dp)) {
            // Only true draws the check icon. False leaves the inner row empty, and the fixed row
            // height keeps the table aligned.
            if (value) Icon(Icons.Default.Check, contentDescription = null)
        }
    }
}

// Записывает результат успешного запроса в строку информации о весах
fun commandsDistributionText(scaleInfo: MutableState<ScaleInfo>, item: ShtrihMCommands, res: DriverResult) {
    // Each branch writes into a MutableState held inside scaleInfo, so only the matching command
    // row's text recomposes. It is called only after an error code of 0.
    when (item) {
        // The model is the one value taken from iValue and turned into text. The other three
        // commands store sValue as it is.
        ShtrihMCommands.SCALE_MODEL -> scaleInfo.value.SCALE_MODEL.value = res.iValue.toString()
        ShtrihMCommands.SCALE_VERSION -> scaleInfo.value.SCALE_VERSION.value = res.sValue
        ShtrihMCommands.OBMENIA_VERSION -> scaleInfo.value.OBMENIA_VERSION.value = res.sValue
        ShtrihMCommands.SERIAL_NUMBER -> scaleInfo.value.SERIAL_NUMBER.value = res.sValue
    }
}

// Гудок
fun scaleStateRowsBeep(driver: MutableState<MertechPrintScalesDriver>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    // The driver call runs synchronously on the caller's thread. That is why the beep button
    // launches it on Dispatchers.IO. beep's result is passed where the command rows pass their
    // error code.
    changeRequestResult(scope, driver, connectData, CommandType.BEEP.str, beep(driver))
}

// Перезапуск приложения весов
fun scaleStateRowsReload(driver: MutableState<MertechPrintScalesDriver>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    // This runs the reload through the driver synchronously and reports it under the reload
    // command's display string. It is reached only from the dialog's confirmed answer.
    changeRequestResult(scope, driver, connectData, CommandType.EXT_RELOAD_FRONT_APPLICATION.str, reloadFrontApplication(driver))
}

// Первая загрузка сценариев весов
fun connectHandlerButton(scope: CoroutineScope, stateSection: MutableState<StateSectionInfo>, driver: MutableState<MertechPrintScalesDriver>) {
    // This launches its own IO coroutine, so the menu item's onClick returns at once. The list
    // arrives asynchronously.
    scope.launch(Dispatchers.IO) {
        // The whole scenariosList value is replaced with whatever getScenariosList returns. Its
        // non-empty result is what makes the scenario menu and the refresh item available.
        stateSection.value.scenariosList.value = getScenariosList(driver)
    }
}

// Обновление сценариев весов
suspend fun scenariosScan(driver: MutableState<MertechPrintScalesDriver>, stateSection: MutableState<StateSectionInfo>, connectData: MutableState<ScaleConnectData>) {
    // withContext suspends the caller until the list is fetched on Dispatchers.IO. This lets the
    // refresh item launch it in scope without choosing a dispatcher.
    withContext(Dispatchers.IO) {
        // This makes the same replacement of scenariosList as connectHandlerButton, but from a
        // suspending call.
        stateSection.value.scenariosList.value = getScenariosList(driver)
    }
}

// Значения строк запросов раздела состояния (по ShtrihMCommands)
data class ScaleInfo(
    val SCALE_MODEL: MutableState<String> = mutableStateOf(""),
    val SCALE_VERSION: MutableState<String> = mutableStateOf(""),
    val OBMENIA_VERSION: MutableState<String> = mutableStateOf(""),
    val SERIAL_NUMBER: MutableState<String> = mutableStateOf(""),
)

// Данные раздела "Состояние весов"
data class StateSectionInfo(
    val scaleInfo: MutableState<ScaleInfo> = mutableStateOf(ScaleInfo()),
    val scenariosList: MutableState<List<Scenario>> = mutableStateOf(listOf()),
    val versionLP: MutableState<String> = mutableStateOf(""),
    val embodiment: MutableState<String> = mutableStateOf(""),
    val dateLPDay: MutableState<String> = mutableStateOf(""),
    val dateLPMonth: MutableState<String> = mutableStateOf(""),
    val dateLPYear: MutableState<String> = mutableStateOf(""),
    val PLUCount: MutableState<String> = mutableStateOf(""),
    val messagesCount: MutableState<String> = mutableStateOf(""),
    val stringsCountInMessage: MutableState<String> = mutableStateOf(""),
    val weightLimit: MutableState<String> = mutableStateOf(""),
    val scalesNumber: MutableState<String> = mutableStateOf(""),
    val labelNumber: MutableState<String> = mutableStateOf(""),
    val mode: MutableState<String> = mutableStateOf(""),
    val advancedMode: MutableState<String> = mutableStateOf(""),
    val keyboardMode: MutableState<String> = mutableStateOf(""),
    val dateDay: MutableState<String> = mutableStateOf(""),
    val dateMonth: MutableState<String> = mutableStateOf(""),
    val dateYear: MutableState<String> = mutableStateOf(""),
    val timeHour: MutableState<String> = mutableStateOf(""),
    val timeMin: MutableState<String> = mutableStateOf(""),
    val timeSec: MutableState<String> = mutableStateOf(""),
    val pointPosition: MutableState<String> = mutableStateOf(""),
    val autoPrintWeight: MutableState<String> = mutableStateOf(""),
    val weight: MutableState<String> = mutableStateOf(""),
    val tare: MutableState<String> = mutableStateOf(""),
    val cost: MutableState<String> = mutableStateOf(""),
    val price: MutableState<String> = mutableStateOf(""),
    val curPLU: MutableState<String> = mutableStateOf(""),
    val currencyCourse: MutableState<String> = mutableStateOf(""),
    val currEquiv: MutableState<String> = mutableStateOf(""),
    val ethernetStatus: MutableState<String> = mutableStateOf(""),
    val displayType: MutableState<String> = mutableStateOf(""),
    val discreteness1g: MutableState<Boolean> = mutableStateOf(false),
    val discreteness2g: MutableState<Boolean> = mutableStateOf(false),
    val discreteness5g: MutableState<Boolean> = mutableStateOf(false),
    val discreteness10g: MutableState<Boolean> = mutableStateOf(false),
    val paperPresence: MutableState<Boolean> = mutableStateOf(false),
    val printedLabelPresence: MutableState<Boolean> = mutableStateOf(false),
    val labelPositioning: MutableState<Boolean> = mutableStateOf(false),
    val printHead: MutableState<Boolean> = mutableStateOf(false),
    val printCopyAbility: MutableState<Boolean> = mutableStateOf(false),
    val weightFixationSign: MutableState<Boolean> = mutableStateOf(false),
    val autoZeroingSign: MutableState<Boolean> = mutableStateOf(false),
    val autoZeroInitialInstallationSign: MutableState<Boolean> = mutableStateOf(false),
    val tareSign: MutableState<Boolean> = mutableStateOf(false),
    val calmingWeightSign: MutableState<Boolean> = mutableStateOf(false),
    val autoZeroError: MutableState<Boolean> = mutableStateOf(false),
    val overloadByWeight: MutableState<Boolean> = mutableStateOf(false),
    val receivingMeasurementError: MutableState<Boolean> = mutableStateOf(false),
    val dateFormat: MutableState<DateFormat> = mutableStateOf(DateFormat.DDMMYY),
    val timeFormat: MutableState<TimeFormat> = mutableStateOf(TimeFormat.F24),
    val packagingON: MutableState<OnOffState> = mutableStateOf(OnOffState.OFF),
    val soundON: MutableState<OnOffState> = mutableStateOf(OnOffState.OFF),
    val printMode: MutableState<PrintMode> = mutableStateOf(PrintMode.AUTO),
    val goodsType: MutableState<Prefixes> = mutableStateOf(Prefixes.WEIGHT),
    val currEquivOn: MutableState<CurrEquivOn> = mutableStateOf(CurrEquivOn.NOT_COUNT),
    val sSum: MutableState<ByteArray> = mutableStateOf(ByteArray(0)),
)
