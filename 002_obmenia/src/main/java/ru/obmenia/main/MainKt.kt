/*
 * Runs the desktop Compose application and provides the shared pieces around its main window. The
 * status bar reads the last command and its result text from the shared ScaleConnectData.
 * changeRequestResult writes that same pair and, after a successful code, clears it five seconds
 * later. When several scales are addressed at once, the bar offers a dropdown of per-device
 * results. notBroadcastModeCheck decides whether an action may target one scale,
 * mainWindowItemsVision picks the tab content for the selected menu section, and the icon and
 * about-dialog helpers serve the version window.
 */
package ru.obmenia.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toPainter
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.application
import driver.MertechPrintScalesDriver
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.section.barcodeTabs
import ru.obmenia.section.files.filesTabs
import ru.obmenia.section.label.labelTabs
import ru.obmenia.section.products.productMessageTabs
import ru.obmenia.section.stateTabs
import ru.obmenia.section.systemTabs

//Точка входа в приложение
fun main() = application {
    MainApplicationContent()
}

/**
 * Builds a 56 dp bar: a wide cell with the command status and an optional results dropdown, then a
 * square info button that opens the version dialog.
 */
@Composable
fun commandStatusBar(driver: MutableState<MertechPrintScalesDriver>, connectData: MutableState<ScaleConnectData>){
    Row(modifier = Modifier.height(56.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Both flags are remembered, so the open menu and the open dialog survive recomposition.
        val expanded = remember { mutableStateOf(false) }
        val versionWindow = remember { mutableStateOf(false) }
        val resultsString = getResultsList(driver)
        // The dropdown is offered only when there is a result, the results string has at least one
        // ':' entry, more than one address is in use, and none is in single mode; e.g. two
        // addresses in use with neither in single mode enables it.
        val enableResultList =
            (connectData.value.commandResults.value != "") &&
            resultsString.contains(':') &&
            (connectData.value.ipList.filter { it.inUsing.value }.size > 1) && //Если включен режим широковещательной передачи
            (connectData.value.ipList.none { it.usingInSingleMode.value }) //Если не включен одиночный режим

        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val executableCommand = connectData.value.executableCommand.value
            val commandResults = connectData.value.commandResults.value
            // Clicking always sets expanded, but the menu is only composed when the list is
            // enabled, so a click alone opens nothing otherwise.
            customButtonForList(commandResults, executableCommand, iconLeft = {
                if(enableResultList) {
                    Icon(ButtonTypeIcon.DROP_DOWN_ARROW.icon, null, tint = AppColors.DARK_GRAY.value)
                }
            }, onClick = { expanded.value = true })
            if(enableResultList){
                DropdownMenu(modifier = Modifier.width(560.dp),
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false }
                ) {
                    // Entries are separated by ';' and only those containing ':' become rows, so
                    // "a:1;;b:2" gives two rows.
                    resultsString.split(';').forEachIndexed { _, item ->
                        if (item.contains(':')) {
                            DropdownMenuItem(onClick = { expanded.value = false }, modifier = Modifier.height(30.dp)) {
                                DropdownItemLabel(item)
                            }
                        }
                    }
                }
            }
        }
        // Resets the flag when the list goes away, so the menu does not pop open by itself once a
        // later broadcast enables it again.
        if(!enableResultList){
            expanded.value = false
        }
        Column(
            modifier = Modifier.width(56.dp).height(56.dp).background(AppColors.LIGHT_GRAY.value)
                .clickable { versionWindow.value = true }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Default.Info, null, Modifier.width(55.dp).height(55.dp).padding(10.dp), tint = AppColors.DARK_LILAC.value)
            // The dialog lives inside this cell while the flag is true; its close handler clears
            // the flag.
            if(versionWindow.value) getVersionWindow(driver, versionWindow)
        }
    }
}

//Отображение результатов выполнения запросов по типам
fun changeRequestResult(scope: CoroutineScope, driver: MutableState<MertechPrintScalesDriver>, connectData: MutableState<ScaleConnectData>, command: String,
                        resultCode: Int? = null, resultText: String? = null){
    // The command name is always replaced; a result code wins over result text, and with neither
    // given the previous result text stays shown.
    connectData.value.executableCommand.value = command
    if(resultCode != null){
        connectData.value.commandResults.value = getErrorDescription(driver, resultCode)
    }else if(resultText != null){
        connectData.value.commandResults.value = resultText
    }
    if(resultCode != null){
        // Only a zero code schedules clearing; after 5000 ms the status is blanked only if the
        // same command is still shown, so a newer command's status is kept.
        if(resultCode == 0){
            scope.launch(Dispatchers.IO) {
                delay(5000) //Если за 5 секунд не было никаких команд статус убирается
                if(connectData.value.executableCommand.value == command) {
                    connectData.value.executableCommand.value = ""
                    connectData.value.commandResults.value = ""
                }
            }
        }
    }
}

//Проверка: весы подключены и используется одно устройство или одиночный режим
fun notBroadcastModeCheck(connectData: MutableState<ScaleConnectData>): Boolean{
    // Not connected gives false; exactly one address in use gives true; with zero or two or more
    // in use, it is true only if some address is in single mode, e.g. three in use with none
    // single gives false.
    return if(connectData.value.isConnected.value){
        val indexes = connectData.value.ipList.filter { it.inUsing.value }
        if(indexes.size != 1) {
            connectData.value.ipList.any { it.usingInSingleMode.value }
        }else{
            true
        }
    }else{
        false
    }
}

@Composable
fun mainWindowItemsVision(scope: CoroutineScope, selectedSection: TitlesMenuList, connectData: MutableState<ScaleConnectData>, programData: MutableState<ProgramData>, driver: MutableState<MertechPrintScalesDriver>, windowState: WindowState){
    // Each section gets its own slice of ProgramData; the label tab also receives the window
    // state, and any other section renders nothing here.
    when(selectedSection){
        TitlesMenuList.FILES -> filesTabs(scope, connectData, programData.value.filesSection, driver)
        TitlesMenuList.STATE -> stateTabs(scope, connectData, programData.value.scaleStateSection, driver)
        TitlesMenuList.PRODUCT_MESSAGE -> productMessageTabs(scope, connectData, programData.value.productSection, driver)
        TitlesMenuList.SYSTEM -> systemTabs(scope, connectData, programData.value.systemSection, driver)
        TitlesMenuList.BARCODE -> barcodeTabs(scope, connectData, programData.value.scaleBarcodeSection, driver)
        TitlesMenuList.LABEL_FORMAT -> labelTabs(scope, connectData, programData.value.labelTabInfo, driver, windowState)
        else -> {}
    }
}

fun getWindowIcon(): Painter {
    // Any failure, such as a missing icon.png or an unreadable image, falls back to a blank 1×1
    // RGB image, so callers always get a painter.
    return try {
        val iconUrl = Thread.currentThread().contextClassLoader!!.getResourceAsStream("icon.png")
        val iconImage: BufferedImage = iconUrl.use { ImageIO.read(it) }
        iconImage.toPainter()
    } catch (e: Exception) {
        BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).toPainter()
    }
}

/**
 * Shows a fixed 400×100 dp, non-resizable "about" dialog themed with MaterialTheme; the icon is
 * reloaded on each composition of this function.
 */
@Composable
fun getVersionWindow(driver: MutableState<MertechPrintScalesDriver>, dialogState: MutableState<Boolean>){
    val iconUrl = getWindowIcon()
    Dialog(
        onCloseRequest = { dialogState.value = false },
        state = DialogState(size = DpSize(400.dp, 100.dp)),
        title = "О приложении",
        icon = iconUrl,
        resizable = false,
    ) {
        MaterialTheme { VersionWindowContent(driver) }
    }
}
