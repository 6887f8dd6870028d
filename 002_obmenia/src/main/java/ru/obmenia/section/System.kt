/*
 * Builds the system settings tab for a connected print scale: the administrator password, the
 * logging level, the device date and time, and the date format. All edited values live in the
 * shared SystemSectionInfo state, so a field's text survives recomposition and is read back when a
 * request is sent. Requests go through the MertechPrintScalesDriver held in driver. Each result
 * code is passed to changeRequestResult, and the code treats 0 as success. Date and time are kept
 * as bare six-digit strings that are clamped as they are typed, and DateOrTimeTransformation only
 * inserts the separators for display.
 */
package ru.obmenia.section

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import driver.CommandType
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obmenia.elements.DateOrTimeTransformation
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.getSendColumn
import ru.obmenia.elements.menuButton
import ru.obmenia.elements.requestButton
import ru.obmenia.main.AppColors
import ru.obmenia.main.ButtonTypeIcon
import ru.obmenia.main.DateFormat
import ru.obmenia.main.LoggingType
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.editAdminPassword
import ru.obmenia.main.getLoggingType
import ru.obmenia.main.getSystemInfo
import ru.obmenia.main.notBroadcastModeCheck
import ru.obmenia.main.setDate
import ru.obmenia.main.setDateTimeFormat
import ru.obmenia.main.setLoggingType
import ru.obmenia.main.setTime

/**
 * Lays out the settings as a scrolling column with a thin scrollbar beside it. Every validity flag
 * is recomputed from the current state on each recomposition, so the error colours and enabled
 * buttons follow the text as it is typed.
 */
@Composable
@Suppress("FunctionName")
fun systemTabs(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>,
               systemSection: MutableState<SystemSectionInfo>, driver: MutableState<MertechPrintScalesDriver>) {
    // The column takes all the width left over by weight(1f), leaving exactly 5.dp for the
    // scrollbar. Both share scrollState, so they stay in sync.
    Row(Modifier.fillMaxSize()) {
        val scrollState = rememberScrollState()
        // A password is valid only at exactly four characters. The field cannot grow past four, so
        // shorter input is the only error case and it disables the send button.
        val isErrorNewPassword = systemSection.value.newPassword.value.length != 4
        // Time is valid only as exactly six digits (HHMMSS). The "Установить время" item depends
        // on this, because it slices the string at 2, 4 and 6.
        val isErrorTime = (systemSection.value.time.value.length !=6)
        // Date is valid only as exactly six digits (DDMMYY, day first, as the clamps below show).
        // The "Установить дату" item slices it the same way.
        val isErrorDate = systemSection.value.date.value.length !=6
        // Holds every DateFormat entry in declaration order; the dropdown's item index is what
        // gets stored as the chosen format.
        val dateFormat = DateFormat.values()
        Column(
            Modifier.verticalScroll(scrollState).weight(1f).padding(15.dp)
        ) {
            // Each settings row uses the same fixed 56.dp height and bottom padding, so the text
            // fields and the 80.dp action columns line up.
            Row(Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp,10.dp).height(56.dp)) {
                TextField(
                    value = systemSection.value.newPassword.value,
                    isError = isErrorNewPassword,
                    shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrect = false,
                        keyboardType = KeyboardType.Text
                    ),
                    onValueChange = { newText: String ->
                        if (newText.length > 4) {
                        } else {
                            // Only reached when the new text has at most four characters; longer
                            // input is dropped, so a fifth keystroke leaves the field unchanged.
                            systemSection.value.newPassword.value = newText
                        }
                    },
                    label = {
                        Text(
                            color = if (!isErrorNewPassword) AppColors.DARK_LILAC.value else AppColors.RED.value,
                            fontSize = 11.sp,
                            text = "Новый пароль администратора",
                            maxLines = 1
                        )
                    },
                    singleLine = true,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                // The button is enabled only while the password is valid and connectData reports a
                // live connection.
                Column(Modifier.width(80.dp)) {
                    // When a change returns 0, the connection is marked as closed. Any later
                    // request then stays disabled until isConnected is set true again.
                    requestButton(
                        Enabled = mutableStateOf(!isErrorNewPassword && connectData.value.isConnected.value),
                        scope = scope,
                        buttonType = ButtonTypeIcon.GET,
                        click = {
                            val res = editAdminPassword(driver, systemSection.value.newPassword.value)
                            changeRequestResult(scope, driver, connectData, CommandType.EDIT_ADMIN_PASSWORD.str, res)
                            if (res == 0)
                                connectData.value.isConnected.value = false
                        }
                    )
                }
            }

            // Logging level row; it shares the same scope, connection, section state and driver as
            // the rest of the tab.
            loggingTypeRow(scope, connectData, systemSection, driver)

            // Date, time, date format and the tab's action menu share one row. Each of the first
            // three takes an equal weight, and the menu column has a fixed width.
            Row(Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp,10.dp).height(56.dp)) {
                // Accepts only plain digit strings. toIntOrNull rejects empty and overlong text,
                // and the all-digits test rejects a leading sign such as "-1" or "+5".
                TextField(
                    value = systemSection.value.date.value,
                    isError = isErrorDate,
                    shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrect = false,
                        keyboardType = KeyboardType.Number
                    ),
                    onValueChange = { newText: String ->
                        if (newText.toIntOrNull() == null || !newText.all { ch -> ch in '0'..'9' }) {
                        } else {
                            // Caps input at six digits. The raw text is stored first, and the
                            // clamps below may then overwrite it.
                            if (newText.length<7){
                                systemSection.value.date.value = newText
                                //Check day
                                if (newText.length >= 2 && newText.substring(0, 2).toInt() > 31) {
                                    // Day above 31 is clamped, keeping the rest: typing "35" gives
                                    // "31", and "3504" gives "3104".
                                    systemSection.value.date.value =
                                        "31${newText.substring(2)}"
                                }
                                // Day "00" becomes "01". A single typed "0" has only one
                                // character, so it is left alone until the second digit arrives.
                                if (newText.length >= 2 && newText.substring(0, 2).toInt() < 1) {
                                    systemSection.value.date.value =
                                        "01${newText.substring(2)}"
                                }
                                //Check month
                                if (newText.length >= 4 && newText.substring(2, 4).toInt() > 12) {
                                    // The month clamps keep the day already written above, so
                                    // a clamped day is not lost.
                                    systemSection.value.date.value =
                                        "${systemSection.value.date.value.substring(0, 2)}12${newText.substring(4)}"
                                }
                                // Month "00" becomes "01" and keeps the already clamped day:
                                // "3500" → "3100" → "3101". "3513" ends as "3112" by the branch
                                // above.
                                if (newText.length >= 4 && newText.substring(2, 4).toInt() < 1) {
                                    systemSection.value.date.value =
                                        "${systemSection.value.date.value.substring(0, 2)}01${newText.substring(4)}"
                                }
                            }
                        }
                        //Workaround for correct backspace deleting
                        if (newText == "" )
                            systemSection.value.date.value = newText
                    },
                    visualTransformation = DateOrTimeTransformation(),
                    label = {
                        Text(
                            color = if (!isErrorDate) AppColors.DARK_LILAC.value else AppColors.RED.value,
                            fontSize = 11.sp,
                            text = "Дата",
                            maxLines = 1
                        )
                    },
                    singleLine = true,
                    maxLines = 1,
                    modifier = Modifier.weight(1f).padding(0.dp,0.dp,5.dp,0.dp),
                )
                // Time field with the same digit filter and six-digit cap as the date. It clamps
                // hours to 23 and minutes and seconds to 59, and shows ':' as the display
                // separator.
                TextField(
                    value = systemSection.value.time.value,
                    isError = isErrorTime,
                    shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrect = false,
                        keyboardType = KeyboardType.Number
                    ),
                    onValueChange = { newText: String ->
                        if (newText.toIntOrNull() == null || !newText.all { ch -> ch in '0'..'9' }) {
                        } else {
                            // Text longer than six digits is ignored, so the stored time keeps its
                            // previous value.
                            if (newText.length<7){
                                systemSection.value.time.value = newText
                                //Check hours
                                if (newText.length >= 2 && newText.substring(0, 2).toInt() > 23) {
                                    systemSection.value.time.value =
                                        "23${newText.substring(2)}"
                                }
                                // Because the filter admits only digits, a two-digit slice can
                                // never be negative, and this branch never changes the value.
                                if (newText.length >= 2 && newText.substring(0, 2).toInt() < 0) {
                                    systemSection.value.time.value =
                                        "00${newText.substring(2)}"
                                }
                                //Check minutes
                                if (newText.length >= 4 && newText.substring(2, 4).toInt() > 59) {
                                    // Builds from the already stored hours, so a clamped hour is
                                    // kept when the minutes are clamped as well.
                                    systemSection.value.time.value =
                                        "${systemSection.value.time.value.substring(0, 2)}59${newText.substring(4)}"
                                }
                                // As with hours, a digit-only slice is never below zero, so this
                                // branch never changes the value.
                                if (newText.length >= 4 && newText.substring(2, 4).toInt() < 0) {
                                    systemSection.value.time.value =
                                        "${systemSection.value.time.value.substring(0, 2)}00${newText.substring(4)}"
                                }
                                //Check sec
                                if (newText.length >= 6 && newText.substring(4, 6).toInt() > 59) {
                                    // Seconds above 59 become 59 on the stored first four digits:
                                    // "123075" → "123059".
                                    systemSection.value.time.value =
                                        "${systemSection.value.time.value.substring(0, 4)}59"
                                }
                                // A digit-only slice cannot be negative, so this branch leaves the
                                // value as it is.
                                if (newText.length >= 6 && newText.substring(4, 6).toInt() < 0) {
                                    systemSection.value.time.value =
                                        "${systemSection.value.time.value.substring(0, 4)}00"
                                }
                            }
                        }
                        //Workaround for correct backspace deleting
                        if (newText == "" )
                            systemSection.value.time.value = newText
                    },
                    visualTransformation = DateOrTimeTransformation(':'),
                    label = {
                        Text(
                            color = if (!isErrorTime) AppColors.DARK_LILAC.value else AppColors.RED.value,
                            fontSize = 11.sp,
                            text = "Время",
                            maxLines = 1
                        )
                    },
                    singleLine = true,
                    maxLines = 1,
                    modifier = Modifier.weight(1f).padding(0.dp,0.dp,5.dp,0.dp),
                )
                // Shows the title of the stored date format, or "Not found in list." when
                // findByCode finds no entry for the stored value.
                Column(Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
                    // The open/closed flag is remembered per composition, so the menu stays open
                    // across recompositions until an item is picked or it is dismissed.
                    var isContextMenuVisible = remember { mutableStateOf(false) }
                    customButtonForList(
                        text = DateFormat.findByCode(
                            systemSection.value.dateFormat.value
                        )?.title ?: "Not found in list.",
                        label = "Формат даты",
                        iconRight = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                        onClick = {isContextMenuVisible.value = true}
                    )
                    // Opened by the button above, and closed either by dismissal or by choosing an
                    // item.
                    DropdownMenu(
                        expanded = isContextMenuVisible.value,
                        onDismissRequest = {
                            isContextMenuVisible.value = false
                        }
                    ) {
                        // Stores the item's position in DateFormat.values(), not a field of the
                        // item. The displayed title is then looked up by passing that number to
                        // findByCode.
                        dateFormat.forEachIndexed { index, item ->
                            DropdownMenuItem(
                                modifier = Modifier.height(30.dp),
                                content = {
                                    Text(text = item.title)
                                },
                                onClick = {
                                    systemSection.value.dateFormat.value = index
                                    isContextMenuVisible.value = false
                                }
                            )
                        }
                    }
                }
                // The overflow menu for the whole tab. Its items launch their work in scope, so
                // the driver calls run outside the click handler.
                Column(Modifier.width(80.dp), horizontalAlignment = Alignment.End) {
                    val expanded = remember { mutableStateOf(false) }
                    menuButton(expanded)
                    DropdownMenu(
                        expanded = expanded.value,
                        onDismissRequest = { expanded.value = false }
                    ) {
                        // Each item closes the menu before launching its work, so the menu is gone
                        // even while a request is still running.
                        DropdownMenuItem(onClick = {
                            expanded.value = false
                            scope.launch {
                                // Replaces the whole section state with a new SystemSectionInfo.
                                // Because the state object itself changes, every field on the tab
                                // recomposes with the new instance's values.
                                systemSection.value = SystemSectionInfo()
                            }
                        }) {
                            Text("Обновить данные")
                        }
                        // Enabled only when notBroadcastModeCheck(connectData) returns true, which
                        // is the same check used to enable the logging level get/send column.
                        DropdownMenuItem(enabled = notBroadcastModeCheck(connectData),
                            onClick = {
                                expanded.value = false
                                scope.launch {
                                    // Reads the system info through the driver. The result is then
                                    // handed to patch on the current section object, so the state
                                    // object itself is not replaced.
                                    val info = getSystemInfo(driver, connectData)
                                    systemSection.value.patch(info)
                                }
                            }) {
                            Text("Получить данные у всех весов")
                        }
                        // Requires a six-character time, so the three substring calls below always
                        // have digits to read. The time is read again when the click runs, not at
                        // composition.
                        DropdownMenuItem(enabled = connectData.value.isConnected.value &&
                                !isErrorTime,
                            onClick = {
                                expanded.value = false
                                scope.launch {
                                // Sends the six digits as hours, minutes and seconds; the separators
                                // shown in the field are not part of the value.
                                val time = systemSection.value.time.value
                                // Each pair is parsed separately: "235930" is sent as hours 23,
                                // minutes 59 and seconds 30.
                                val res = setTime(driver, time.substring(0, 2).toInt(), time.substring(2, 4).toInt(), time.substring(4, 6).toInt())
                                // Reports the outcome under the EXT_SET_TIME command name; the
                                // result code is passed along as it is.
                                changeRequestResult(scope, driver, connectData, CommandType.EXT_SET_TIME.str, res)
                            }
                            })
                        {
                            Text("Установить время")
                        }
                        DropdownMenuItem(enabled = connectData.value.isConnected.value &&
                                !isErrorDate,
                            onClick = {
                                expanded.value = false
                                scope.launch {
                                    // Also requires a six-character date through the enabled flag:
                                    // "310124" is sent as day 31, month 1, year 24.
                                    val date = systemSection.value.date.value
                                    // The integers are passed in the field's own order (day,
                                    // month, year), taken from positions 0–2, 2–4 and 4–6.
                                    val res = setDate(driver, date.substring(0, 2).toInt(), date.substring(2, 4).toInt(), date.substring(4, 6).toInt())
                                    // Reports the outcome under the EXT_SET_DATE command name.
                                    changeRequestResult(scope, driver, connectData, CommandType.EXT_SET_DATE.str, res)
                                }
                            }) {
                            Text("Установить дату")
                        }
                        // Enabled whenever a connection is reported. There is no validity flag
                        // here, because all three values are numbers taken from the section state.
                        DropdownMenuItem(enabled = connectData.value.isConnected.value,
                            onClick = {
                                expanded.value = false
                                scope.launch {
                                    // Sends the stored dateFormat index together with timeFormat
                                    // and dateSeparator as they stand in the section state. Of the
                                    // three, this screen edits only dateFormat.
                                    val res = setDateTimeFormat(
                                        driver, systemSection.value.dateFormat.value,
                                        systemSection.value.timeFormat.value,
                                        systemSection.value.dateSeparator.value,
                                    )
                                    // Reports the outcome under the EXT_SET_DTFORMAT command name.
                                    changeRequestResult(scope, driver, connectData, CommandType.EXT_SET_DTFORMAT.str, res)
                                }
                            })
                        {
                            Text("Установить формат даты")
                        }
                    }
                }
            }
        }
        // Uses the same scrollState as the scrolling column, so dragging either one moves the
        // other.
        VerticalScrollbar(
            rememberScrollbarAdapter(scrollState),
            Modifier.width(5.dp)
        )
    }
}

/**
 * One row for picking and exchanging the scale's logging level. A dropdown edits loggingType in
 * the shared section state, and an 80.dp column on the right reads the level from the scale or
 * sends the chosen one.
 */
@Composable
@Suppress("FunctionName")
fun loggingTypeRow(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>,
                   systemSection: MutableState<SystemSectionInfo>, driver: MutableState<MertechPrintScalesDriver>){
    // All LoggingType entries, in declaration order, become the menu items.
    val loggingTypes = LoggingType.values()
    // Remembered so the menu's open state survives recomposition of this row.
    var expanded = remember { mutableStateOf(false) }

    Row(Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp,10.dp).height(56.dp)) {
        Column(Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
            // Shows the title for the stored code, or an empty label when getByCodeOrNull finds no
            // matching entry.
            customButtonForList(text = LoggingType.getByCodeOrNull(
                    systemSection.value.loggingType.value
                )?.title ?: "",
                label = "Уровень логирования",
                iconRight = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                onClick = { expanded.value = true }
                )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // Unlike the date format menu, this one stores item.code, which is the value
                // getByCodeOrNull looks up and setLoggingType sends.
                loggingTypes.forEachIndexed { _, item ->
                    DropdownMenuItem(
                        onClick = {
                            systemSection.value.loggingType.value =
                                item.code
                            expanded.value = false
                        },
                        enabled = true,
                        content = {
                            Text(
                                text = item.title,
                                style = TextStyle(fontFamily = FontFamily.Default)
                            )
                        }
                    )
                }
            }
        }
        Column(Modifier.width(80.dp)) {
            // Both actions are enabled only when notBroadcastModeCheck(connectData) is true. get
            // reports the read result under EXT_GET_LOGGING, and send reports the set result under
            // EXT_SET_LOGGING.
            getSendColumn(scope, connectData, mutableStateOf(notBroadcastModeCheck(connectData)),
                get = {
                    val res = getLoggingType(driver)
                    changeRequestResult(scope, driver, connectData, CommandType.EXT_GET_LOGGING.str, res.isError())
                    if (res.isError() == 0)
                    {
                        // Only a read with isError() equal to 0 updates the stored level. After a
                        // failed read the field keeps its previous code, and the outcome is still
                        // reported above.
                        systemSection.value.loggingType.value = res.iValue
                    }
                },
                send = {
                    val res = setLoggingType(driver, systemSection.value.loggingType.value)
                    changeRequestResult(scope, driver, connectData, CommandType.EXT_SET_LOGGING.str, res)
                })
        }
    }
}
