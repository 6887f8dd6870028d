/*
 * Provides Compose building blocks for a toolbar: 80dp-wide, square-cornered, lilac buttons and a
 * list row with one or two lines of text. The buttons that start work (requestButton, the get/send
 * menu items and chooseFileButton) each launch a coroutine on Dispatchers.IO in a given scope and
 * hand off to a helper, so the click handler returns at once. State is shared through MutableState
 * parameters: enabled flags are read on every recomposition, and the Expanded flag is flipped by
 * menuButton and read by the DropdownMenu in getSendColumn.
 */
package ru.obmenia.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.ArrayList

import javax.swing.filechooser.FileNameExtensionFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.obmenia.main.AppColors
import ru.obmenia.main.ButtonTypeIcon
import ru.obmenia.main.FileDialogType
import ru.obmenia.main.GetSendCommands
import ru.obmenia.main.ServiceCoroutineScope
import ru.obmenia.section.files.FileStatus

/**
 * Flips the caller's Expanded flag on each click and holds no state of its own, so a DropdownMenu
 * that reads the same MutableState, as in getSendColumn, opens on one click and closes on the
 * next. Its width, start padding and square corners match requestButton and chooseFileButton, so
 * these buttons line up in one row.
 */
@Composable
fun menuButton(
    Expanded: MutableState<Boolean>
) {
    Button(
        onClick = {
            Expanded.value = Expanded.value.not()
        },
        modifier = Modifier
            .width(80.dp)
            .fillMaxHeight()
            .padding(
                start = 5.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
        shape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 0.dp,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
    ) {
        buttonsLambda1ScaleConfiguration()
    }
}

/**
 * Draws a row with an optional 50dp icon column at each end and a weighted middle column for up to
 * two lines, label above text. A null string and "" are treated the same for both label and text.
 * With both non-empty, the label gets weight 3 and the text weight 4, which is 3/7 and 4/7 of the
 * height. The label is then 11sp and bottom-aligned and the text top-aligned, so the two lines
 * meet near the middle.
 */
@Composable
fun customButtonForList(
    text: String? = "",
    label: String? = null,
    iconRight: @Composable (() -> Unit)? = null,
    iconLeft: @Composable (() -> Unit)? = null,
    onClick: () -> Unit = {},
    isError: Boolean = false,
    textColor: Color = AppColors.BLACK.value,
    enabled: MutableState<Boolean> =  mutableStateOf(true)
) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .clickable {
                // The row is always clickable; enabled only decides whether onClick runs, so a row
                // marked disabled still takes the click and does nothing with it.
                if (enabled.value) {
                    onClick()
                }
            },
    ) {
        // iconRight goes in the leading column, before the text.
        iconRight?.let {
            Column(
                modifier = Modifier
                    .width(50.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                iconRight()
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            
            if(label != null) {
                if (label != "") {
                    // Each text line has no padding on a side where an icon column is present and
                    // 15dp where it is absent. For example, with only iconRight given, the padding
                    // is start 0 and end 15dp.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(3f)
                            .padding(
                                start = iconRight?.let { 0.dp } ?: 15.dp,
                                end = iconLeft?.let { 0.dp } ?: 15.dp
                            ),
                        verticalAlignment =
                        if (text != null && text != "") {
                            Alignment.Bottom
                        } else {
                            Alignment.CenterVertically
                        }
                    ) {
                        // Only the label turns red when isError is set; the text line keeps
                        // textColor in every case.
                        Text(
                            text = label,
                            color = if (!isError) {
                                AppColors.DARK_LILAC.value
                            } else {
                                AppColors.RED.value
                            },
                            fontSize = if (text != null && text != "") {
                                11.sp
                            } else {
                                16.sp
                            },
                            maxLines = 1
                        )
                    }
                }
            }
            // When label is null or empty, this row is the only weighted child and fills the
            // column, centred vertically. When a label sits above it, the row aligns to the top.
            if (text != null && text != "") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(4f)
                        .padding(
                            start = iconRight?.let { 0.dp } ?: 15.dp,
                            end = iconLeft?.let { 0.dp } ?: 15.dp
                        ),
                    verticalAlignment =
                    if (label == null || label == "") {
                        Alignment.CenterVertically
                    } else {
                        Alignment.Top
                    }
                ) {
                    Text(
                        text = text,
                        color = textColor,
                        maxLines = 1
                    )
                }
            }
        }
        // iconLeft goes in the trailing column, after the text.
        iconLeft?.let {
            Column(
                modifier = Modifier
                    .width(50.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                iconLeft()
            }
        }
    }
}
/**
 * Passes click to requestButtonClick inside a coroutine on Dispatchers.IO in scope, so click runs
 * after onClick has returned and not inside the handler. Enabled.value both disables the Button
 * and sets the icon tint: white when enabled, dark gray when not.
 */
@Composable
fun requestButton(
    Enabled: MutableState<Boolean> = mutableStateOf(true),
    scope: CoroutineScope = ServiceCoroutineScope(),
    buttonType: ButtonTypeIcon,
    click: () -> Unit
) {
    Button(
        onClick = {
            scope.launch(Dispatchers.IO) {
                requestButtonClick(
                    click = { click() }
                )
            }
        },
        modifier = Modifier
            .width(80.dp)
            .fillMaxHeight()
            .padding(
                start = 5.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
        enabled = Enabled.value,
        shape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 0.dp,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
    ) {
        Icon(
            imageVector = buttonType.icon,
            contentDescription = null,
            modifier = Modifier.padding(end = 4.dp),
            tint = if (Enabled.value) AppColors.WHITE.value else AppColors.DARK_GRAY.value
        )
    }
}
            
/**
 * Lays out menuButton and a DropdownMenu in a right-aligned column. Both use the Expanded flag
 * remembered here, so the menu's open state survives recomposition. Dismissing the menu sets
 * Expanded to false.
 */
@Composable
fun getSendColumn(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    getEnable: MutableState<Boolean> = mutableStateOf(true),
    sendEnable: MutableState<Boolean> = mutableStateOf(true),
    get: () -> Unit,
    send: () -> Unit
) {
    // values() returns the commands in declaration order, and the menu items appear in that order.
    val getSendCommands: Array<GetSendCommands> = GetSendCommands.values()
    
    val Expanded = remember { mutableStateOf(false) }
    
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        menuButton(
            Expanded = Expanded
        )
        
        DropdownMenu(
            expanded = Expanded.value,
            onDismissRequest = { Expanded.value = false },
        ) {
            // The index is ignored; i is the command value itself. For example, with a connection
            // open, getEnable true and sendEnable false, GET is enabled and SEND is greyed. Any
            // command other than GET or SEND is disabled in every state.
            getSendCommands.forEachIndexed { _, i ->
                DropdownMenuItem(
                    onClick = {
                        scope.launch(Dispatchers.IO) {
                            // The item forwards Expanded, the command, scope and both callbacks to
                            // getSendColumnItemClick on Dispatchers.IO. Which of get or send runs
                            // is decided inside that helper, not here.
                            getSendColumnItemClick(
                                Expanded = Expanded,
                                commands = i,
                                scope = scope,
                                get = { get() },
                                send = { send() }
                            )
                        }
                    },
                    // each command is available only while connected and while its own flag allows it
                    enabled = connectData.value.isConnected.value &&
                        (sendEnable.value && i == GetSendCommands.SEND ||
                            getEnable.value && i == GetSendCommands.GET)
                ) {
                    getSendColumnItemLabel(command = i)
                }
            }
        }
    }
}
/**
 * Reads none of files, folder, currentDirectory, multiple or filter itself; on click it forwards
 * them unchanged to chooseFileButtonLaunch inside an IO coroutine in scope. The icon is always
 * FOLDER and is greyed through enabled, in the same way as requestButton.
 */
@Composable
fun chooseFileButton(
    scope: CoroutineScope,
    files : List<FileStatus>? = ArrayList(),
    folder : MutableState<String>? = mutableStateOf(""),
    fileDialogType: FileDialogType,
    currentDirectory : MutableState<String>,
    multiple : Boolean = false,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    filter : List<FileNameExtensionFilter>? = listOf()
) {
    Button(
        onClick = {
            scope.launch(Dispatchers.IO) {
                chooseFileButtonLaunch(
                    files = files,
                    folder = folder,
                    fileDialogType = fileDialogType,
                    currentDirectory = currentDirectory,
                    multiple = multiple,
                    filter = filter
                )
            }
        },
        modifier = Modifier
            .width(80.dp)
            .fillMaxHeight()
            .padding(
                start = 5.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
        enabled = enabled.value,
        shape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 0.dp,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
    ) {
        Icon(
            imageVector = ButtonTypeIcon.FOLDER.icon,
            contentDescription = null,
            modifier = Modifier.padding(end = 4.dp),
            tint = if (enabled.value) AppColors.WHITE.value else AppColors.DARK_GRAY.value
        )
    }
}
