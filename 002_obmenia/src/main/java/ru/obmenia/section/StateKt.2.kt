package ru.obmenia.section

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.menuButton
import ru.obmenia.main.AppColors
import ru.obmenia.main.Scenario
import ru.obmenia.main.notBroadcastModeCheck

// Scenarios row composable: lays out the scenario selection button, the scenario menu and the connection menu.
@Composable
fun scenariosRow(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, stateSection: MutableState<StateSectionInfo>, driver: MutableState<MertechPrintScalesDriver>) {

    // Добавление/изменение выбранных сценариев
    val expandedScenariosList = remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth().padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 10.dp).height(56.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

        // weight(1f) gives this column all the width left after the fixed 80 dp menu column.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY)) {
            // Сценарий весов: название первого активного сценария
            val strScenario: String = stateSection.value.scenariosList.value.filter { it.inUse.value }.map { it.title.value }.firstOrNull() ?: " "
            // The label shows only the first scenario in use. When none is active it shows a
            // single space, never an empty string.
            customButtonForList(strScenario,"Сценарий весов:", { Icon(painterResource("svg_sections.svg"), contentDescription = null) }, onClick = { expandedScenariosList.value = true })

            // With no scenarios, the dropdown is not composed at all.
            if(stateSection.value.scenariosList.value.isNotEmpty()){
                DropdownMenu(expanded = expandedScenariosList.value, onDismissRequest = { expandedScenariosList.value = false }, modifier = Modifier.width(400.dp)) {
                    // Each item flips one scenario's inUse, so several can be active at once. The
                    // menu closes after every toggle, and stateSection is reassigned with a copy
                    // so readers of the outer state see the change.
                    stateSection.value.scenariosList.value.forEach { scenarioInfo: Scenario ->
                        DropdownMenuItem(
                            onClick = {
                                expandedScenariosList.value = false
                                scenarioInfo.inUse.value = !scenarioInfo.inUse.value
                                stateSection.value = stateSection.value.copy()
                            },
                            enabled = true,
                            content = {
                                if(scenarioInfo.inUse.value) Icon(Icons.Default.Check, contentDescription = null)
                                Text("${scenarioInfo.title.value}")
                            },
                        )
                    }
                }
            }
            else{
                // Writing the flag during composition clears it while the list is empty, so a
                // click made then does not leave the menu open once scenarios arrive.
                expandedScenariosList.value = false
            }
        }

        // Показать подключение и кнопка обновления
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End, modifier = Modifier.width(80.dp)) {
            // The menu flag is remembered here, so it lives as long as this row stays composed.
            // "Refresh scenarios" is enabled only while connected and when a list already exists.
            // The scan runs in scope, outside composition.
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
                        Text("Подключить весы", fontSize = 16.sp, color = AppColors.DARK)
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
                        Text("Обновить сценарии весов", fontSize = 16.sp, color = AppColors.DARK)
                    },
                )
            }
        }

    }
}
