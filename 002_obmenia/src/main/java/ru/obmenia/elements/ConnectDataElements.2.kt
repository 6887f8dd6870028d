package ru.obmenia.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope

@Composable
fun connectButton(
    connectData: MutableState<ScaleConnectData>,
    driver: MutableState<MertechPrintScalesDriver>,
    scope: CoroutineScope,
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(55.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // This is kept at Row level so both the button and the menu's settings item can open the
        // same dialog.
        val connectWindowState = remember { mutableStateOf(false) }

        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val ipListExpanded = remember { mutableStateOf(false) }

            // With a single-mode entry among those in use, its address is shown. Otherwise, with
            // more than one in use, the count is shown, e.g. three in use gives "Устройств: 3".
            // Otherwise the first in-use address is shown.
            val text: String = if (connectData.value.isConnected.value) {
                val connectCount = connectData.value.ipList.filter { data -> data.inUsing.value }
                val fiscalConnect = connectCount.filter { data -> data.usingInSingleMode.value }

                if (fiscalConnect.isEmpty()) {
                    if (connectCount.size > 1) {
                        "Устройств: " + connectCount.size
                    } else {
                        connectCount[0].address
                    }
                } else {
                    fiscalConnect[0].address
                }
            } else {
                ""
            }

            val stat: String = if (connectData.value.isConnected.value) {
                "Подключено"
            } else {
                "Подключиться"
            }

            customButtonForList(
                text = text,
                header = stat,
                icon = {
                    Icon(Icons.Default.Settings, contentDescription = "Настроить")
                },
                callBack = {
                    // Показываем выпадающий список если больше 1 устройства подключено.
                    // иначе просто открываем диалоговое окно.
                    val canShowList = if (connectData.value.isConnected.value) {
                        // The in-use count is taken again at click time rather than reusing the
                        // value from composition.
                        val connectCount = connectData.value.ipList.filter { data ->
                            data.inUsing.value
                        }
                        connectCount.size > 1
                    } else {
                        false
                    }

                    if (canShowList) {
                        writeIpListExpanded(ipListExpanded, true)
                    } else {
                        connectWindowState.value = true
                    }
                },
            )

            if (connectData.value.isConnected.value) {
                DropdownMenu(
                    expanded = readIpListExpanded(ipListExpanded),
                    onDismissRequest = { writeIpListExpanded(ipListExpanded, false) },
                    modifier = Modifier.width(260.dp),
                ) {
                    // Перечисляем все с соединением.
                    connectData.value.ipList.forEachIndexed { i, c ->
                        if (c.inUsing.value) {
                            // Picking an address sets usingInSingleMode on that entry and clears
                            // it on every other one, so at most one entry is in single mode.
                            DropdownMenuItem(
                                onClick = {
                                    connectData.value.ipList.forEachIndexed { j, info ->
                                        info.usingInSingleMode.value = j == i
                                    }
                                    writeIpListExpanded(ipListExpanded, false)
                                },
                                modifier = Modifier.height(30.dp),
                            ) {
                                Text(text = c.address)
                            }
                        }
                    }

                    //рисуем пункт подключения всех устройств.
                    val connectCount = connectData.value.ipList.filter { data -> data.inUsing.value }
                    if (connectCount.size > 1) {
                        // This clears single mode on every entry, so the label goes back to the
                        // device count. It is offered only when more than one device is in use,
                        // since with one there is nothing to choose between.
                        DropdownMenuItem(
                            onClick = {
                                connectData.value.ipList.forEach { info -> info.usingInSingleMode.value = false }
                                writeIpListExpanded(ipListExpanded, false)
                            },
                            modifier = Modifier.height(30.dp),
                        ) {
                            Text(text = "Подключить все")
                        }
                    }

                    Divider()
                    DropdownMenuItem(
                        onClick = {
                            writeIpListExpanded(ipListExpanded, false)
                            connectWindowState.value = true
                        },
                        modifier = Modifier.height(30.dp),
                    ) {
                        Text(text = "Настройка подключений")
                    }
                }
            } else {
                // While disconnected the list is forced shut, so it does not pop up again already
                // expanded after a later connect.
                writeIpListExpanded(ipListExpanded, false)
            }
        }

        if (connectWindowState.value) {
            // Previous command text and results are cleared before the dialog is drawn. This runs
            // on every recomposition while the dialog stays open, not only when it first opens.
            connectData.value.commandResults.value = ""
            connectData.value.executableCommand.value = ""
            openConnectWindow(connectData, driver, scope, connectWindowState)
        }
    }
}
