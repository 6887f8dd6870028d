package ru.obmenia.section

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import driver.CommandType
import driver.MertechPrintScalesDriver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.confirmDialog
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.requestButton
import ru.obmenia.main.AppColors
import ru.obmenia.main.ButtonTypeIcon
import ru.obmenia.main.ShtrihMCommands
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.getFrontAppVersion
import ru.obmenia.main.getObmeniaProtocolVersion
import ru.obmenia.main.getModelScaleVersion
import ru.obmenia.main.getSerialNumber
import ru.obmenia.main.notBroadcastModeCheck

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
    // One row per ShtrihMCommands entry. The three when blocks below are used as values, so a new
    // entry fails to compile until each of them has a branch for it.
    ShtrihMCommands.values().forEach { item ->
        Row(
            modifier = Modifier
                .padding(bottom = 10.dp)
                .height(56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column (
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(AppColors.LIGHT_GRAY.value),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                customButtonForList(
                    text = when (item) {
                        ShtrihMCommands.SCALE_MODEL ->  {
                                // Shows whatever scaleInfo currently holds. A failed request
                                // leaves the previous value in place.
                                stateSection.value.scaleInfo.value.SCALE_MODEL.value}
                        ShtrihMCommands.SCALE_VERSION -> {
                                stateSection.value.scaleInfo.value.SCALE_VERSION.value}
                        ShtrihMCommands.OBMENIA_VERSION -> {
                                stateSection.value.scaleInfo.value.OBMENIA_VERSION.value}
                        ShtrihMCommands.SERIAL_NUMBER -> {
                                stateSection.value.scaleInfo.value.SERIAL_NUMBER.value}
                     },
                    textLabel = item.title,
                )
            }
            // The enabled state is built from notBroadcastModeCheck(connectData) on each
            // recomposition, so it follows the current connection data rather than a value fixed
            // at first composition.
            requestButton(
                mutableStateOf(notBroadcastModeCheck(connectData)),
                scope,
                ButtonTypeIcon.GET,
                requestFunction = {
                    val res = when(item){
                        // Each command reads from the scale through the shared driver. The result
                        // is checked with isError(), where 0 means success.
                        ShtrihMCommands.SCALE_MODEL ->  getModelScaleVersion(driver)
                        ShtrihMCommands.SCALE_VERSION -> getFrontAppVersion(driver)
                        ShtrihMCommands.SERIAL_NUMBER -> getSerialNumber(driver)
                        ShtrihMCommands.OBMENIA_VERSION -> getObmeniaProtocolVersion(driver)
                    }

                    val error = res.isError()
                    val command = when(item) {
                        // The command name and error flag go to changeRequestResult for every
                        // request, so failures are reported as well as successes.
                        ShtrihMCommands.SCALE_MODEL ->  CommandType.EXT_GET_MODEL_SCALES.str
                        ShtrihMCommands.SCALE_VERSION ->  CommandType.EXT_GET_VERSION_FRONT_APPLICATION.str
                        ShtrihMCommands.SERIAL_NUMBER ->  CommandType.EXT_GET_SERIAL_NUMBER.str
                        ShtrihMCommands.OBMENIA_VERSION ->  CommandType.GET_OBMENIA_PROTOCOL_VERSION.str
                    }

                    changeRequestResult(scope, driver, connectData, command, error)

                    if(res.isError() == 0){
                        // Only a successful result is written into scaleInfo, which updates the
                        // matching row text.
                        commandsDistributionText(stateSection.value.scaleInfo, item, res)
                    }
                },
            )
        }
    }

    Button(
        onClick = {
            scope.launch(Dispatchers.IO) {
             // Runs on Dispatchers.IO so the exchange with the scale does not block the UI thread.
             // The button is disabled while there is no connection.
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
        Text("Гудок",
            color = if(connectData.value.isConnected.value) AppColors.WHITE.value else
                AppColors.DARK_GRAY.value,
            maxLines = 1)
    }

    // remember keeps the dialog flag across recompositions. Without it the dialog would close on
    // the next redraw.
    val isConfirmDialog = remember { mutableStateOf(false) }
    // This button only opens the confirmation dialog. The reload is sent from onYesAction below.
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
        // Uses the command name as the label, the same text as the dialog title.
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
    confirmDialog(
        title = CommandType.EXT_RELOAD_FRONT_APPLICATION.str,
        body = "Вы уверены?",
        showDialog = isConfirmDialog,
        onYesAction = {
            scope.launch(Dispatchers.IO) {
                // Runs on Dispatchers.IO, like the beep, and only after the user confirms.
                scaleStateRowsReload(driver, scope, connectData)
            }
        },
        isEnabled = connectData.value.isConnected.value
        )
}
