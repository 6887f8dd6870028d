/*
 * Builds a Compose settings tab for a label-printing scale with rows for label format, test
 * printing, store name lines and user text lines. Every editable value lives in the shared
 * LabelSectionInfo held by labelSection: dropdowns and text fields write into it, and the get and
 * send callbacks given to getSendColumn move values between that state and the scale through the
 * driver. Each get or set result goes to changeRequestResult with the matching CommandType name. A
 * get callback overwrites local state only when isError() returns 0, so a failed read leaves the
 * shown value unchanged. testPrintLabel sends a print command and reports its result the same way.
 */
package ru.obmenia.section.label

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import driver.CommandType
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.getSendColumn
import ru.obmenia.main.AppColors
import ru.obmenia.main.LabelFormatType
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.getFormatLabel
import ru.obmenia.main.getNameShop
import ru.obmenia.main.getUserText
import ru.obmenia.main.notBroadcastModeCheck
import ru.obmenia.main.printLabel
import ru.obmenia.main.setFormatLabel
import ru.obmenia.main.setNameShop
import ru.obmenia.main.setUserText

// Label tab: label format selector, test print button, store name and user text rows.
@Composable
fun labelCurrentValuesTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>,
) {
    Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp).height(56.dp)) {
        Column(modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
            val expanded = remember { mutableStateOf(false) }
            // The format is stored as text. toIntOrNull turns an empty or non-numeric value into
            // null, and when the lookup finds no entry the button shows an empty title instead of
            // failing.
            val formatTitle = LabelFormatType.findBySecondCode(labelSection.value.defaultLabelFormat.value.toIntOrNull())?.title ?: ""

            customButtonForList(formatTitle, "Формат этикетки", {
                Icon(Icons.Default.KeyboardArrowDown, "Строка режима печати")
            }, onClick = {
                expanded.value = true
            })

            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false })
            {
                // Each offered entry stores its secondCode as a decimal string. For example, a
                // secondCode of 3 becomes "3", and the send callback parses it back with toInt.
                for (label in LabelFormatType.values()) {
                    // formats without a second code are not offered
                    if (label.secondCode != -1) {
                        DropdownMenuItem(modifier = Modifier.height(30.dp),
                            onClick = {
                                labelSection.value.defaultLabelFormat.value = label.secondCode.toString()
                                expanded.value = false
                            }) {
                            Text(text = label.title, fontSize = 14.sp)
                        }
                    }
                }
            }
        }

        Column(modifier = Modifier.width(80.dp)) {
            // This flag is built anew on every composition rather than remembered. It is false
            // while the stored format is the empty string, so it reflects whether a format has
            // been picked or read yet.
            val formatSelected = mutableStateOf(labelSection.value.defaultLabelFormat.value != "")
            getSendColumn(scope, connectData, mutableStateOf(notBroadcastModeCheck(connectData)), formatSelected, {
                // Reads the format from the scale. On success the integer iValue is stored as a
                // string, so the title above recomputes through findBySecondCode on the next
                // composition.
                val res = getFormatLabel(driver)
                changeRequestResult(scope, driver, connectData, CommandType.GET_FORMAT_LABEL.str, res.isError())
                if (res.isError() == 0)
                    labelSection.value.defaultLabelFormat.value = res.iValue.toString()
            }, {
                // Sends the integer code currently held in state. Set calls return a value that is
                // passed to changeRequestResult as it is, while get results are first reduced with
                // isError().
                val res = setFormatLabel(
                    driver, labelSection.value.defaultLabelFormat.value.toInt()
                )
                changeRequestResult(
                    scope, driver, connectData, CommandType.SET_FORMAT_LABEL.str, res
                )
            })
        }
    }
    Row(modifier = Modifier.fillMaxWidth(1f).padding(0.dp, 0.dp, 0.dp, 10.dp).height(56.dp)) {

        // Enabled state and text colour both follow isConnected. Because the value is read during
        // composition, a change in connection status redraws the button.
        val buttonEnabled: Boolean = connectData.value.isConnected.value
        Button(modifier = Modifier.weight(1f).fillMaxHeight(), enabled = buttonEnabled, shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
            colors = ButtonDefaults.buttonColors(AppColors.DARK_LILAC.value),
            onClick = {
                scope.launch(Dispatchers.IO) {
                    // Runs in a coroutine on Dispatchers.IO, so the driver call for the print does
                    // not block the UI thread.
                    testPrintLabel(driver, scope, connectData)
                }
            }) {
            Text(
                text = "Тестовая печать", color = if (connectData.value.isConnected.value) AppColors.WHITE.value else AppColors.DARK_GRAY.value,
                maxLines = 1
            )
        }
    }

    Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp).fillMaxWidth().height(56.dp)) {
        Column(modifier = Modifier.padding(end = 5.dp).width(90.dp).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
            val storeNameStringNumberExpanded = remember { mutableStateOf(false) }
            // Shows the selected store-name line number, which is either 1 or 2 from the menu
            // below.
            val value = "${labelSection.value.storeNameStringNumber.value}"

            customButtonForList(value, "№", {
                Icon(Icons.Default.KeyboardArrowDown, "Строка магазина")
            }, onClick = {
                storeNameStringNumberExpanded.value = true
            })

            DropdownMenu(
                expanded = storeNameStringNumberExpanded.value,
                onDismissRequest = { storeNameStringNumberExpanded.value = false })
            {
                for (i in 1..2) {
                    DropdownMenuItem(onClick = {
                        labelSection.value.storeNameStringNumber.value = i
                        storeNameStringNumberExpanded.value = false
                    }) {
                        Text("№$i")
                    }
                }
            }
        }
        // Every keystroke updates storeName in local state only. Nothing reaches the scale until
        // the send callback runs.
        TextField(value = labelSection.value.storeName.value, modifier = Modifier.weight(1f),
            onValueChange = {
                labelSection.value.storeName.value = it
            }, label = { Text("Название магазина", fontSize = 12.sp) }, singleLine = true, maxLines = 1, shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp)
        )

        Column(modifier = Modifier.width(80.dp)) {
            // Both callbacks read storeNameStringNumber when they run, so switching the line
            // number between a read and a send targets a different line. A successful read
            // replaces whatever name was typed.
            getSendColumn(scope, connectData, mutableStateOf(notBroadcastModeCheck(connectData)), get = {
                val res = getNameShop(driver, labelSection.value.storeNameStringNumber.value)
                changeRequestResult(scope, driver, connectData, CommandType.GET_NAME_SHOP.str, res.isError())
                if (res.isError() == 0)
                    labelSection.value.storeName.value = res.sValue
            }, send = {
                val res = setNameShop(driver, labelSection.value.storeNameStringNumber.value, labelSection.value.storeName.value)
                changeRequestResult(scope, driver, connectData, CommandType.SET_NAME_SHOP.str, res)
            })
        }
    }
    Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp).fillMaxWidth().height(56.dp)) {

        Column(modifier = Modifier.padding(end = 5.dp).width(90.dp).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
            val userTextStringNumberExpanded = remember { mutableStateOf(false) }

            // The user-text row repeats the store-name pattern, but with its own line-number state
            // and a wider range.
            customButtonForList("${labelSection.value.userTextStringNumber.value}", "№", {
                Icon(Icons.Default.KeyboardArrowDown, "Номер строки пользователя")
            }, onClick = {
                userTextStringNumberExpanded.value = true
            })

            DropdownMenu(
                expanded = userTextStringNumberExpanded.value,
                onDismissRequest = { userTextStringNumberExpanded.value = false }) {
                for (i in 1..5) {
                    DropdownMenuItem(onClick = {
                        labelSection.value.userTextStringNumber.value = i
                        userTextStringNumberExpanded.value = false
                    }) {
                        Text("№$i")
                    }
                }
            }
        }
        // Typed text is kept in userText until it is sent, and it is replaced by a successful
        // read.
        TextField(value = labelSection.value.userText.value, modifier = Modifier.weight(1f),
            onValueChange = {
                labelSection.value.userText.value = it
            }, label = { Text("Произвольный текст", fontSize = 12.sp) }, singleLine = true, maxLines = 1, shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp)
        )

        Column(modifier = Modifier.width(80.dp)) {
            getSendColumn(scope, connectData, mutableStateOf(notBroadcastModeCheck(connectData)), get = {
                val res = getUserText(driver, labelSection.value.userTextStringNumber.value)
                changeRequestResult(scope, driver, connectData, CommandType.GET_USER_TEXT.str, res.isError())
                if (res.isError() == 0)
                    labelSection.value.userText.value = res.sValue
            }, send = {
                val res = setUserText(driver, labelSection.value.userTextStringNumber.value, labelSection.value.userText.value)
                changeRequestResult(scope, driver, connectData, CommandType.SET_USER_TEXT.str, res)
            })
        }
    }
}

// Тестовая печать этикетки с отчётом о результате команды
fun testPrintLabel(driver: MutableState<MertechPrintScalesDriver>, scope: CoroutineScope, connectData: MutableState<ScaleConnectData>) {
    // printLabel runs first, and its return value is passed directly as the result for the
    // PRINT_LABEL command. The caller runs this inside a coroutine on Dispatchers.IO.
    changeRequestResult(scope, driver, connectData, CommandType.PRINT_LABEL.str, printLabel(driver))
}
