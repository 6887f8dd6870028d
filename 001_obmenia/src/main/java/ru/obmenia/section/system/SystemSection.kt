/*
 * Builds the system settings screen: a scrollable column of rows for the admin password, the
 * logging level, and the date, time and date format, beside a scrollbar. All edited values live in
 * the SystemSectionInfo held by systemSection. Every driver call is launched on Dispatchers.IO
 * through the wrappers in SystemDriverWrapper, which report their own results. Validity flags are
 * recomputed on each recomposition from field lengths and, together with the connection state,
 * decide which send actions are enabled. The menu can also replace the whole section with a fresh
 * SystemSectionInfo or read date and time back from the scale.
 */
package ru.obmenia.section.system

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
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.DateOrTimeTransformation
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.customDropdownMenuItem
import ru.obmenia.elements.getSendColumn
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.menuButton
import ru.obmenia.elements.requestButton
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.DateFormat
import ru.obmenia.main.enums.LoggingType
import ru.obmenia.main.resString
import ru.obmenia.section.SystemSectionInfo

/**
 * System settings of the scale: admin password, logging level, date, time and date format.
 */
@Composable
fun systemSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    systemSection: MutableState<SystemSectionInfo>
) {
    Row(Modifier.fillMaxSize()) {
        val scrollState = rememberScrollState()
        // The admin password must be exactly 4 characters
        val isErrorNewPassword = systemSection.value.newPassword.value.length != 4
        // date and time are held as six digits without separators (DDMMYY, HHMMSS)
        val isErrorTime = systemSection.value.time.value.length != 6
        val isErrorDate = systemSection.value.date.value.length != 6
        // weight(1f) gives the column all the width the 5 dp scrollbar leaves free.
        Column(Modifier.verticalScroll(scrollState).weight(1f).padding(15.dp)) {
            // новый пароль администратора
            Row(Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp)) {
                // maxLength 4 with digitsOnly false lets any four characters through. Anything
                // shorter keeps the label red and the send button disabled.
                systemTextField(
                    value = systemSection.value.newPassword,
                    label = resString.newAdminPassword,
                    isError = isErrorNewPassword,
                    maxLength = 4,
                    digitsOnly = false,
                    modifier = Modifier.weight(1f)
                )
                // The button is enabled only with a four-character password and a live connection.
                // The password is read inside the coroutine, at the moment the command is sent.
                requestButton(
                    enabled = !isErrorNewPassword && connectData.value.isConnected.value,
                    buttonType = AppButtonsIcon.SEND,
                    click = {
                        scope.launch(Dispatchers.IO) {
                            // after the password change the scale drops the connection
                            if (editAdminPassword(systemSection.value.newPassword.value, scope, connectData) == 0)
                                // Only a result of 0 clears isConnected. On any other code the
                                // connection flag is left as it was, and the wrapper has already
                                // reported the code through changeRequestResult.
                                connectData.value.isConnected.value = false
                        }
                    }
                )
            }

            // loggingTypeRow edits systemSection.value.loggingType, the same state its get button
            // fills and its send button transmits.
            loggingTypeRow(scope, connectData, systemSection)

            // дата, время, формат даты
            Row(Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp)) {
                // DateOrTimeTransformation with its default separator changes only how the digits
                // are drawn. The state keeps exactly the text systemTextField accepted.
                systemTextField(
                    value = systemSection.value.date,
                    label = resString.paramDate,
                    isError = isErrorDate,
                    visualTransformation = DateOrTimeTransformation(),
                    modifier = Modifier.weight(1f).padding(end = 5.dp)
                )
                // Passing ':' draws the time with colons, while the state keeps the bare digits
                // that sixDigitsToBytes splits.
                systemTextField(
                    value = systemSection.value.time,
                    label = resString.paramTime,
                    isError = isErrorTime,
                    visualTransformation = DateOrTimeTransformation(':'),
                    modifier = Modifier.weight(1f).padding(end = 5.dp)
                )
                Column(Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
                    // The open flag is kept in remember, so it survives recomposition. It is not
                    // part of SystemSectionInfo, so the reset item does not touch it.
                    val isContextMenuVisible = remember { mutableStateOf(false) }
                    // A code with no DateFormat entry shows an empty title instead of failing.
                    customButtonForList(
                        text = DateFormat.findByCode(systemSection.value.dateFormat.value)?.title ?: "",
                        label = resString.systemDateFormat,
                        iconLeft = { Icon(AppButtonsIcon.ARROW_DROP_DOWN.icon, contentDescription = null) },
                        onClick = { isContextMenuVisible.value = true }
                    )
                    DropdownMenu(
                        expanded = isContextMenuVisible.value,
                        onDismissRequest = { isContextMenuVisible.value = false }
                    ) {
                        // the code of the format is stored, the label finds it with findByCode
                        DateFormat.entries.forEach { item ->
                            customDropdownMenuItem(
                                text = item.title,
                                onClick = { systemSection.value.dateFormat.value = item.code },
                                expanded = isContextMenuVisible
                            )
                        }
                    }
                }
                Column(Modifier.width(80.dp), horizontalAlignment = Alignment.End) {
                    val expanded = remember { mutableStateOf(false) }
                    menuButton(expanded)
                    DropdownMenu(
                        expanded = expanded.value,
                        onDismissRequest = { expanded.value = false }
                    ) {
                        // a fresh instance discards any unsent edits in the fields
                        largeCustomDropdownMenuItem(
                            text = resString.systemResetData,
                            onClick = { systemSection.value = SystemSectionInfo() },
                            expanded = expanded
                        )
                        // reading is offered only for one scale in work
                        largeCustomDropdownMenuItem(
                            text = resString.systemGetData,
                            enabled = connectData.value.notBroadcastModeCheck(),
                            onClick = { scope.launch(Dispatchers.IO) { getDateTime(systemSection, scope, connectData) } },
                            expanded = expanded
                        )
                        // Enabled only with a connection and a six-character time. systemTextField
                        // admits digits only, so this length check is what makes sixDigitsToBytes
                        // receive exactly positions 0 to 5. The ranges of hours, minutes and
                        // seconds are not checked.
                        largeCustomDropdownMenuItem(
                            text = resString.commandSetTime,
                            enabled = connectData.value.isConnected.value && !isErrorTime,
                            onClick = { scope.launch(Dispatchers.IO) { setTime(systemSection.value.time.value, scope, connectData) } },
                            expanded = expanded
                        )
                        // The same rule applies to the date: six digits are required, but day,
                        // month and year are sent as typed.
                        largeCustomDropdownMenuItem(
                            text = resString.commandSetDate,
                            enabled = connectData.value.isConnected.value && !isErrorDate,
                            onClick = { scope.launch(Dispatchers.IO) { setDate(systemSection.value.date.value, scope, connectData) } },
                            expanded = expanded
                        )
                        // No validity check is made here, because on this screen the code changes
                        // only by picking a DateFormat entry.
                        largeCustomDropdownMenuItem(
                            text = resString.commandSetDateFormat,
                            enabled = connectData.value.isConnected.value,
                            onClick = {
                                scope.launch(Dispatchers.IO) {
                                    // The format code is read inside the coroutine rather than
                                    // captured when the item is clicked.
                                    setDateFormat(systemSection.value.dateFormat.value, scope, connectData)
                                }
                            },
                            expanded = expanded
                        )
                    }
                }
            }
        }
        // Shares scrollState with the column, so the bar tracks the same scroll position.
        VerticalScrollbar(
            rememberScrollbarAdapter(scrollState),
            Modifier.width(5.dp)
        )
    }
}

/**
 * Builds the logging level row: a dropdown of LoggingType entries that writes the chosen code into
 * systemSection.value.loggingType, beside the get and send buttons from getSendColumn.
 * getLoggingType overwrites that same state from the scale, and setLoggingType sends whatever it
 * holds when clicked.
 */
@Composable
private fun loggingTypeRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    systemSection: MutableState<SystemSectionInfo>
) {
    val expanded = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp)) {
        Column(Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
            // An unknown logging code shows a blank title instead of failing.
            customButtonForList(
                text = LoggingType.getByCodeOrNull(systemSection.value.loggingType.value)?.title ?: "",
                label = resString.loggingLevel,
                iconLeft = { Icon(AppButtonsIcon.ARROW_DROP_DOWN.icon, contentDescription = null) },
                onClick = { expanded.value = true }
            )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // the item's code is stored, not its list position
                LoggingType.entries.forEach { item ->
                    customDropdownMenuItem(
                        text = item.title,
                        onClick = { systemSection.value.loggingType.value = item.code },
                        expanded = expanded
                    )
                }
            }
        }
        Column(Modifier.width(80.dp)) {
            // The enabled state is a new mutableStateOf built from notBroadcastModeCheck on every
            // recomposition rather than remembered, so it reflects the mode as of the last
            // recomposition. Both lambdas read systemSection.value when they run, so a section
            // reset between clicks is picked up.
            getSendColumn(
                scope, connectData, mutableStateOf(connectData.value.notBroadcastModeCheck()),
                get = { getLoggingType(systemSection.value.loggingType, scope, connectData) },
                send = { setLoggingType(systemSection.value.loggingType.value, scope, connectData) }
            )
        }
    }
}

// text field of the section: digits only (unless digitsOnly = false), at most maxLength characters
@Composable
private fun systemTextField(
    value: MutableState<String>,
    label: String,
    isError: Boolean,
    modifier: Modifier,
    maxLength: Int = 6,
    digitsOnly: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    // onValueChange rejects a whole edit that breaks the rules instead of trimming it. With
    // maxLength 6 and digits only, typing a seventh digit or pasting "12:30" leaves the old text
    // in place. The keyboard type only hints at the input; the digit filter is what enforces it.
    TextField(
        value = value.value,
        isError = isError,
        shape = RoundedCornerShape(0.dp),
        keyboardOptions = KeyboardOptions(
            autoCorrect = false,
            keyboardType = if (digitsOnly) KeyboardType.Number else KeyboardType.Text
        ),
        onValueChange = { newText: String ->
            if (newText.length <= maxLength && (!digitsOnly || newText.all { it.isDigit() }))
                value.value = newText
        },
        visualTransformation = visualTransformation,
        label = {
            Text(
                color = if (!isError) AppColors.DARK_LILAC.value else AppColors.RED.value,
                fontSize = 11.sp,
                text = label,
                maxLines = 1
            )
        },
        singleLine = true,
        maxLines = 1,
        modifier = modifier,
    )
}
