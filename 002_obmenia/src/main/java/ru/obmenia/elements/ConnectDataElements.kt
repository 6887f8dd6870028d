/*
 * Reads and writes the scale connection list as a JSON config file, connects the scale driver to
 * one address or to every address in use, and draws the connect button and the connection dialog.
 * A single MutableState<ScaleConnectData> carries the address list, timeout, flags and results
 * between all of these functions. getConfigData fills the list from disk. connectToScale then
 * clears the driver's address list, adds addresses, applies the timeout, connects and copies
 * per-address results back onto the list entries. The button opens either a dropdown of the
 * connected addresses or the dialog, and both reach connectToScale through action objects.
 */
package ru.obmenia.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import com.google.gson.Gson
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.ProtocolType
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.main.addIPAddressToList
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.connect
import ru.obmenia.main.connect.tabs.thingsBoardTab
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.getErrorDescription
import ru.obmenia.main.getResultsList
import ru.obmenia.main.resString
import ru.obmenia.main.setTimeout
import ru.obmenia.main.windowIcon

/**
 * Appends every stored entry to ipList and never clears it first, so a second call duplicates the
 * entries. A missing file leaves the state untouched. Any Throwable while reading or parsing is
 * caught and its message put into commandResults. Entries appended before the failure stay in the
 * list.
 */
fun getConfigData(connectData: MutableState<ScaleConnectData>) {
    val file = getConfigFile()
    if (file.exists()) {
        try {
            val fileData = file.readText()
            val gson = Gson()
            val jData = gson.fromJson(fileData, ScaleProgramDataJson::class.java)
            jData.ipList.forEach {
                // A stored entry with no protocol falls back to UDP. Only address, port, password,
                // protocol and inUsing come from the file, and the in-use flag is wrapped in a
                // fresh state.
                val data = ConnectInfo(
                    it.address,
                    it.port,
                    it.password,
                    it.protocol ?: ProtocolType.UDP,
                    inUsing = mutableStateOf(it.inUsing)
                )
                connectData.value.ipList.add(data)
            }
            // Reached only if every entry was read without an exception, so a failure part way
            // through leaves the flag at its previous value.
            connectData.value.closeDialogAfterConnecting.value = jData.closeDialogAfterConnecting
        } catch (ex: Throwable) {
            connectData.value.commandResults.value = ex.message.toString()
        }
    }
}

/**
 * Overwrites the whole file with the current list and flag. Only address, port, password, protocol
 * and inUsing are written for each entry. Error codes, descriptions, single-mode marks and the
 * timeout are not stored. Exceptions from creating or writing the file are not caught here.
 */
fun saveConfig(connectData: MutableState<ScaleConnectData>) {
    val file = getConfigFile()
    if (!file.exists()) {
        // The parent folder may not exist on first run, and createNewFile would fail without it.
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
        jIPData.protocol = it.protocol
        jIPData.inUsing = it.inUsing.value
        jProgramData.ipList.add(jIPData)
    }
    val gson = Gson()
    val jsonString = gson.toJson(jProgramData)
    file.writeText(jsonString)
}

/**
 * Picks the path by the upper-cased os.name. For example, "Windows 11" becomes "WINDOWS 11", which
 * contains "WIN", so the file goes under the AppData folder. Any other system uses
 * Library/ScaleDriver/config.json under the user home.
 */
fun getConfigFile(): File {
    val os = System.getProperty("os.name").uppercase(Locale.getDefault())
    val workingDirectory = if (os.contains("WIN")) {
        System.getenv("AppData") + "\\ScaleDriver\\config.json"
    } else {
        System.getProperty("user.home") + "/Library/ScaleDriver/config.json"
    }
    return File(workingDirectory)
}

/**
 * An ipIndex of -1 connects over every entry marked in use. Any other value connects over that one
 * entry alone, whether or not it is in use, and marks it as single mode. Config is saved and the
 * window closed only after a successful connect in the all-addresses mode.
 */
fun connectToScale(
    connectData: MutableState<ScaleConnectData>, driver: MutableState<MertechPrintScalesDriver>,
    scope: CoroutineScope,
    ipIndex: Int = -1,
    windowState: MutableState<Boolean> = mutableStateOf(true)
) {
    // Clearing first stops addresses from an earlier call from staying in the driver's list.
    driver.value.executeCommand(CommandType.CLEAR_IP_LIST)
    // Works as a flag: it stays 0 unless adding some address fails, and it becomes -1 then, which
    // skips the connect step entirely.
    val resultAddingList = mutableStateOf(0)
    if (ipIndex != -1) {
        // Only the chosen index keeps usingInSingleMode true. Every other entry is cleared, so the
        // button text can find the single-mode address.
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
        // In single mode an add failure is reported as a command result rather than stored on the
        // entry.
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
        // The loop goes on after a failed add, so every in-use entry gets its own error code and
        // description. A single failure still blocks the connect.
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
    if (resultAddingList.value == 0) {
        // A timeout such as "5000" is passed as 5000. An empty or non-numeric text skips
        // setTimeout, and the driver keeps its current timeout.
        if (connectData.value.timeOut.value.toIntOrNull() != null) {
            setTimeout(driver, connectData.value.timeOut.value.toInt())
        }
        val res = connect(driver)
        // The driver counts as connected for the result 0 and also for the two codes -107 and
        // -108.
        connectData.value.isConnected.value = res == 0 || res == -107 || res == -108
        if (ipIndex == -1) {
            // Entries are "address:code:description", separated by ';'
            val errorsString = getResultsList(driver)
            val errorsIpInfo = errorsString.split(';')
            errorsIpInfo.forEach { ipInfo ->
                val data = ipInfo.split(':')
                connectData.value.ipList.forEach {
                    if (it.address == data[0]) {
                        it.errorCode.value = data[1]
                        it.errorDescription.value = data[2]
                    }
                }
            }
        }
        // Runs in both modes, so the connect result always reaches the command result display.
        changeRequestResult(scope, driver, connectData, CommandType.CONNECT.str, res)
        // A single-address connect never saves the config and never closes the window.
        if (connectData.value.isConnected.value && ipIndex == -1) {
            saveConfig(connectData)
            if (connectData.value.closeDialogAfterConnecting.value) {
                windowState.value = false
            }
        }
    }
}

// Кнопка подключения Obmenia: драйвер берётся из main.driverWrapper
@Composable
fun connectButton(connectData: MutableState<ScaleConnectData>, scope: CoroutineScope) = connectButton(connectData, null, scope)

/**
 * Shows the connection status with a settings icon. When connected, the text is the in-use
 * single-mode address if there is one. Otherwise it is the device count when more than one address
 * is in use, for example devicesCount followed by 3. With one address in use it is that address,
 * and with none it is empty. Before connecting the text is empty.
 */
@Composable
fun connectButton(
    connectData: MutableState<ScaleConnectData>,
    driver: MutableState<MertechPrintScalesDriver>?,
    scope: CoroutineScope,
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(55.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Owned by this button and reset by the dialog's close request. It stays true while the
        // connection dialog is shown.
        val connectWindowState = remember { mutableStateOf(false) }

        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val ipListExpanded = remember { mutableStateOf(false) }

            val text: String = if (connectData.value.isConnected.value) {
                val connectCount = connectData.value.ipList.filter { data -> data.inUsing.value }
                // Only entries that are both in use and marked single mode count. A single-mode
                // entry that is not in use falls through to the count or address branch.
                val fiscalConnect = connectCount.filter { data -> data.usingInSingleMode.value }

                if (fiscalConnect.isEmpty()) {
                    if (connectCount.size > 1) {
                        resString.devicesCount + connectCount.size
                    } else {
                        connectCount.firstOrNull()?.address ?: ""
                    }
                } else {
                    fiscalConnect[0].address
                }
            } else {
                ""
            }

            val stat: String = if (connectData.value.isConnected.value) {
                resString.connected
            } else {
                resString.connect
            }

            customButtonForList(
                text = text,
                label = stat,
                iconLeft = {
                    Icon(Icons.Default.Settings, contentDescription = null)
                },
                onClick = {
                    // Показываем выпадающий список если больше 1 устройства подключено.
                    // иначе просто открываем диалоговое окно.
                    val canShowList = if (connectData.value.isConnected.value) {
                        val connectCount = connectData.value.ipList.filter { data ->
                            data.inUsing.value
                        }
                        connectCount.size > 1
                    } else {
                        false
                    }

                    if (canShowList) {
                        ipListExpanded.value = true
                    } else {
                        connectWindowState.value = true
                    }
                },
            )

            // The dropdown exists only while connected. It lists each in-use address, offers a
            // connect-all item when more than one is in use, and always ends with the settings
            // item.
            if (connectData.value.isConnected.value) {
                DropdownMenu(
                    expanded = ipListExpanded.value,
                    onDismissRequest = { ipListExpanded.value = false },
                    modifier = Modifier.width(260.dp),
                ) {
                    // Перечисляем все с соединением.
                    connectData.value.ipList.forEachIndexed { i, c ->
                        if (c.inUsing.value) {
                            // Picking an address reconnects over that entry alone (single mode).
                            DropdownMenuItem(
                                onClick = ConnectButtonConnectAction(scope, connectData, driver, i, ipListExpanded),
                                modifier = Modifier.height(30.dp),
                            ) {
                                DropdownItemLabel(c)()
                            }
                        }
                    }

                    //рисуем пункт подключения всех устройств.
                    val connectCount = connectData.value.ipList.filter { data -> data.inUsing.value }
                    if (connectCount.size > 1) {
                        // Reconnects over every address in use, which clears single mode. It is
                        // offered only when more than one device is in use.
                        DropdownMenuItem(
                            onClick = ConnectButtonDefaultConnectAction(scope, connectData, driver, ipListExpanded),
                            modifier = Modifier.height(30.dp),
                        ) {
                            Text(text = resString.connectAll)
                        }
                    }

                    Divider()
                    // Opens the connection dialog from the dropdown, and the expanded flag is
                    // passed so the menu can be shut.
                    DropdownMenuItem(
                        onClick = ConnectButtonShowWindowAction(connectWindowState, ipListExpanded),
                        modifier = Modifier.height(30.dp),
                    ) {
                        Text(text = resString.connectionSettings)
                    }
                }
            } else {
                // Resets the flag while disconnected, so the dropdown does not reappear open after
                // the next connect.
                ipListExpanded.value = false
            }
        }

        // Whenever this composes with the flag set, the command result and command texts are
        // cleared before the dialog is drawn.
        if (connectWindowState.value) {
            connectData.value.commandResults.value = ""
            connectData.value.executableCommand.value = ""
            openConnectWindow(connectData, scope, connectWindowState, driver)
        }
    }
}

// driver == null: Obmenia (драйвер из main.driverWrapper); иначе драйвер Scale Driver Test
@Composable
fun openConnectWindow(connectData: MutableState<ScaleConnectData>, scope: CoroutineScope, windowState: MutableState<Boolean>, driver: MutableState<MertechPrintScalesDriver>? = null) {
    // The dialog has a fixed 800 by 600 size and cannot be resized. Closing it sets windowState to
    // false, which also makes connectButton stop drawing it.
    if (windowState.value)
        Dialog(
            state = DialogState(size = DpSize(800.dp, 600.dp)),
            icon = windowIcon,
            onCloseRequest = {windowState.value = false},
            title = resString.connectToScale,
            resizable = false,
        ) {
            connectWindowContent(connectData, scope, windowState, driver)
        }
}

/**
 * Содержимое окна подключения: список адресов (использование, адрес/порт/пароль/протокол, ошибка,
 * подключение только к этому адресу, удаление), добавление адреса, время ожидания, закрытие окна
 * после подключения, подключение/отключение. В Obmenia ещё вкладка фильтров ThingsBoard.
 */
@Composable
fun connectWindowContent(connectData: MutableState<ScaleConnectData>, scope: CoroutineScope, windowState: MutableState<Boolean>, driver: MutableState<MertechPrintScalesDriver>? = null) {
    // Lives in the window, so the tab choice and the four ThingsBoard filters below survive
    // switching tabs. Those filters also survive thingsBoardTab leaving the composition.
    val selectedTab = remember { mutableStateOf(0) }
    // Фильтры ThingsBoard создаются окном один раз
    val filterRegion = remember { mutableStateOf("") }
    val filterStoreFormat = remember { mutableStateOf("") }
    val filterStore = remember { mutableStateOf("") }
    val filterStoreDepartment = remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().padding(10.dp)) {
        // The tab row appears only when no driver is passed. With a driver, selectedTab stays 0
        // and the addresses tab is always shown.
        if (driver == null) TabRow(selectedTabIndex = selectedTab.value, backgroundColor = AppColors.WHITE.value, contentColor = AppColors.DARK_LILAC.value) {
            Tab(selected = selectedTab.value == 0, onClick = { selectedTab.value = 0 }, text = { Text(resString.connectionSettings) })
            Tab(selected = selectedTab.value == 1, onClick = { selectedTab.value = 1 }, text = { Text(resString.thingsBoard) })
        }
        if (selectedTab.value == 1) thingsBoardTab(filterRegion, filterStoreFormat, filterStore, filterStoreDepartment)
        else connectAddressesTab(connectData, scope, windowState, driver)
    }
}

/**
 * Draws a scrollable row for each address, then the fields for adding a new address, the timeout
 * field, the close-after-connecting check box and the connect or disconnect button.
 */
@Composable
private fun connectAddressesTab(connectData: MutableState<ScaleConnectData>, scope: CoroutineScope, windowState: MutableState<Boolean>, driver: MutableState<MertechPrintScalesDriver>?) {
    val newAddress = remember { mutableStateOf("") }
    val newPort = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val newProtocol = remember { mutableStateOf(ProtocolType.UDP) }
    // No menu reads this flag. It fills the slot where the button's dropdown passes its expanded
    // state to ConnectButtonConnectAction.
    val noMenu = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().padding(top = 10.dp)) {
        Column(modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
            // An error code that is empty or "0" gets no error styling. A code such as "-1" is
            // shown as an error.
            connectData.value.ipList.forEachIndexed { i, item ->
                val isError = item.errorCode.value != "" && item.errorCode.value != "0"
                Row(
                    modifier = Modifier.fillMaxWidth().height(56.dp).padding(bottom = 5.dp).background(AppColors.LIGHT_GRAY.value),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.padding(start = 10.dp).size(24.dp)) { customCheckBox(item.inUsing) }
                    Box(modifier = Modifier.weight(2f).fillMaxHeight()) { customButtonForList(text = item.address, label = resString.address) }
                    Box(modifier = Modifier.weight(1f).fillMaxHeight()) { customButtonForList(text = item.port, label = resString.port) }
                    // The password shows as asterisks of the same length, so "1234" is shown as
                    // "****".
                    Box(modifier = Modifier.weight(1f).fillMaxHeight()) { customButtonForList(text = "*".repeat(item.password.length), label = resString.password) }
                    Box(modifier = Modifier.weight(1f).fillMaxHeight()) { customButtonForList(text = item.protocol.name, label = resString.protocol) }
                    // The label stays empty until a connect attempt has set some error code for
                    // this entry.
                    Box(modifier = Modifier.weight(3f).fillMaxHeight()) {
                        customButtonForList(
                            text = item.errorDescription.value,
                            label = if (item.errorCode.value != "") "${resString.errorCode}: ${item.errorCode.value}" else "",
                            isError = isError
                        )
                    }
                    defaultTooltipArea(resString.connectOnlyThis) {
                        buttonInTables(AppButtonsIcon.CONNECT.icon, AppColors.LIGHT_GRAY.value, AppColors.DARK_LILAC.value,
                            ConnectButtonConnectAction(scope, connectData, driver, i, noMenu))
                    }
                    defaultTooltipArea(resString.delete) {
                        buttonInTables(AppButtonsIcon.DELETE.icon, AppColors.LIGHT_GRAY.value, AppColors.DARK_LILAC.value) {
                            // The index is the one captured when the row was composed. Only the
                            // in-memory list changes here.
                            connectData.value.ipList.removeAt(i)
                        }
                    }
                }
            }
        }
        // Новый адрес
        Row(modifier = Modifier.fillMaxWidth().height(50.dp).padding(top = 5.dp), verticalAlignment = Alignment.Bottom) {
            addressField(resString.address, newAddress, 2f)
            addressField(resString.port, newPort, 1f)
            addressField(resString.password, newPassword, 1f)
            protocolField(newProtocol)
            Box(modifier = Modifier.height(30.dp)) {
                // Adding needs only a non-empty address, so the port and password may be left
                // empty.
                confirmButton(resString.add, enabled = newAddress.value != "", withPaddingEnd = false, onClick = {
                    scope.launch {
                        // The fields are reset only after the add action returns, and the protocol
                        // goes back to UDP.
                        ConnectWindowAddIpAction(newAddress, newPort, newPassword, connectData, newProtocol.value)()
                        newAddress.value = ""
                        newPort.value = ""
                        newPassword.value = ""
                        newProtocol.value = ProtocolType.UDP
                    }
                })
            }
        }
        Row(modifier = Modifier.fillMaxWidth().height(40.dp).padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(resString.connectTimeout, modifier = Modifier.padding(end = 10.dp), fontSize = 14.sp)
            // The timeout is kept as text with a minimum of 0. connectToScale applies it only if
            // the text parses as an integer.
            Box(modifier = Modifier.width(80.dp).fillMaxHeight()) { tableBasicNumberField(connectData.value.timeOut, min = 0) }
        }
        Box(modifier = Modifier.padding(top = 10.dp)) {
            checkBoxRow(connectData.value.closeDialogAfterConnecting, resString.closeAfterConnecting)
        }
        Row(modifier = Modifier.fillMaxWidth().height(30.dp), horizontalArrangement = Arrangement.End) {
            // The label follows isConnected, and the toggle action runs on Dispatchers.IO, off the
            // UI thread.
            confirmButton(
                if (connectData.value.isConnected.value) resString.disconnect else resString.connect,
                withPaddingEnd = false,
                onClick = {
                    scope.launch(Dispatchers.IO) { ConnectWindowToggleAction(connectData, driver, scope, windowState)() }
                }
            )
        }
    }
}

// Протокол нового адреса: выпадающий список ProtocolType
@Composable
private fun androidx.compose.foundation.layout.RowScope.protocolField(protocol: MutableState<ProtocolType>) {
    // Holds its own expanded flag. Choosing an item writes that ProtocolType value into the state
    // passed in.
    val expanded = remember { mutableStateOf(false) }
    Column(modifier = Modifier.weight(1f).padding(end = 5.dp)) {
        Text(resString.protocol, fontSize = 11.sp, color = AppColors.DARK_LILAC.value)
        Box(modifier = Modifier.height(30.dp).background(AppColors.LIGHT_GRAY.value)) {
            customButtonForList(text = protocol.value.name, onClick = { expanded.value = true })
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                ProtocolType.values().forEach { largeCustomDropdownMenuItem(it.name, onClick = { protocol.value = it }, expanded = expanded) }
            }
        }
    }
}

/**
 * A titled text field whose weight sets its share of the row width. The new address field uses 2,
 * and port and password use 1.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.addressField(title: String, value: MutableState<String>, weight: Float) {
    Column(modifier = Modifier.weight(weight).padding(end = 5.dp)) {
        Text(title, fontSize = 11.sp, color = AppColors.DARK_LILAC.value)
        Box(modifier = Modifier.height(30.dp)) { tableBasicTextField(value) }
    }
}
