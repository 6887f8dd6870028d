/*
 * Lays out the main window as a row. On the left is a fixed 220 dp gray column with one clickable
 * entry per TitlesMenuList value and the connect button at the bottom. On the right is a column
 * that shows the selected section above the command status bar. The selected index lives in
 * selectedSection and is shared by both sides: the menu writes it through SelectSection, and the
 * right column looks it up with findByIndex. The connection data, driver and coroutine scope are
 * handed unchanged to the connect button, the section content and the status bar, so all three see
 * the same state.
 */
package ru.obmenia.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.WindowState
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.connectButton
import ru.obmenia.elements.getConfigData

//Главное окно: слева меню разделов и кнопка подключения, справа раздел и строка состояния
@Composable
fun MainScreen(
    connectData: MutableState<ScaleConnectData>,
    driver: MutableState<MertechPrintScalesDriver>,
    scope: CoroutineScope,
    selectedSection: MutableState<Int>,
    programData: MutableState<ProgramData>,
    windowState: WindowState
) {
    //Сохранённые адреса весов загружаются один раз при запуске
    LaunchedEffect(Unit) { getConfigData(connectData) }
    Row(modifier = Modifier.fillMaxSize()) {
        //Левая часть
        Column(
            modifier = Modifier.width(220.dp).fillMaxHeight().background(AppColors.GRAY.value),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f, true) gives the menu list all the height the connect button does not use,
            // and SpaceBetween in the outer column keeps that button at the bottom.
            Column(
                modifier = Modifier.weight(1f, true),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A row is highlighted white when its index equals selectedSection. Clicking a row
                // writes its index, which recomposes both this list and the right column.
                TitlesMenuList.values().forEach { section ->
                    Row(
                        modifier = Modifier
                            .background(if (selectedSection.value == section.index) AppColors.WHITE.value else AppColors.GRAY.value)
                            .fillMaxWidth()
                            .height(40.dp)
                            .clickable(onClick = SelectSection(selectedSection, section.index)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(section.title, modifier = Modifier.padding(start = 10.dp, end = 5.dp), fontSize = 15.sp)
                    }
                }
            }
            //----------------------Кнопка подключения-------------------------
            connectButton(connectData, driver, scope)
        }
        //----------------------Правая часть-------------------------
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Row(modifier = Modifier.weight(1f)) {
                // If the stored index matches no menu entry, findByIndex returns null and the
                // section area stays empty.
                TitlesMenuList.findByIndex(selectedSection.value)?.let {
                    mainWindowItemsVision(scope, it, connectData, programData, driver, windowState)
                }
            }
            // The status bar sits outside the weighted row, so it keeps its own height while the
            // section area stretches to fill the rest.
            commandStatusBar(driver, connectData)
        }
    }
}
