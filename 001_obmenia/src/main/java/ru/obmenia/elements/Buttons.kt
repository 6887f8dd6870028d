/*
 * Builds the reusable Compose buttons and menu triggers used across the app's screens, all styled
 * with AppColors and most sized as 80dp full-height toolbar slots. The callers own the state:
 * MutableState flags passed in switch the controls on and off, and the click lambdas do the actual
 * work. requestButton, chooseFileButton and commandClick hand their work to a coroutine in a
 * caller-supplied scope, so the UI thread does not wait for it. getSendColumn and
 * replaceToTaskButton pair a menu trigger with a DropdownMenu whose open or closed state lives in
 * a remembered MutableState. Several overloads convert their arguments and then delegate to a
 * sibling composable.
 */
package ru.obmenia.elements

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.main.ButtonTypeIcon
import ru.obmenia.main.ServiceCoroutineScope
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.GetSendCommands
import ru.obmenia.main.resString
import ru.obmenia.section.files.FileStatus

// Menu button that toggles the shared expanded state when pressed.
@Composable
fun menuButton(Expanded: MutableState<Boolean>) {
    // remember keyed on the state object keeps the same toggle lambda across recompositions until
    // a different MutableState is passed in; the toggle flips the shared flag, so the DropdownMenu
    // that reads it opens or closes.
    Button(
        onClick = remember(Expanded) { { Expanded.value = !Expanded.value } },
        modifier = Modifier
            .width(80.dp)
            .fillMaxHeight()
            .padding(start = 5.dp),
        shape = RoundedCornerShape(0.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = AppColors.DARK_LILAC.value,
        )
    ) {
        // The black tint does not depend on any enabled flag, because this button has none.
        Icon(Icons.Default.Menu, contentDescription = "menu button",tint = Color.Black)
    }
}

// The customButtonForList composable: a clickable row with an optional iconRight slot
// at the start, a column holding a label and a text, and an optional iconLeft slot at the end.
@Composable
fun customButtonForList(
    text: String? = "",
    label: String? = null,
    iconRight: (@Composable () -> Unit)? = null,
    iconLeft: (@Composable () -> Unit)? = null,
    onClick: () -> Unit = {},
    isError: Boolean = false,
    textColor: Color = AppColors.BLACK.value,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    fontSize: TextUnit = 16.sp,
    fontFamily: FontFamily? = FontFamily.Default,
) {
    // The whole row is one click target; disabling it through the enabled state stops clicks but
    // does not restyle any of the children.
    Row(Modifier
        .fillMaxSize()
        .clickable(
            enabled = enabled.value,
            role = Role.Button,
            onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top)
    {
        // null and an empty string are handled alike for label and text, but the icon slots only
        // test for null.
        if (iconRight != null){
            Column(Modifier.width(50.dp).fillMaxHeight(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                iconRight()
            }
        }
        // The middle column takes all width the icon slots leave; weight(3f) and weight(4f) on the
        // rows below split its height 3:7 and 4:7 when both rows are present.
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.Start) {
            if (label != null && label != ""){
                // Horizontal padding is 15dp on a side only when no icon occupies that side, so
                // text never touches the row edge but also isn't pushed away from an icon.
                Row(Modifier.fillMaxWidth().weight(3f).padding(start = if (iconRight == null) 15.dp else 0.dp, end = if (iconLeft == null) 15.dp else 0.dp, top = 0f.dp, bottom = 0f.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = if (text != null && text != "") Alignment.Bottom else Alignment.CenterVertically)
                {
                    // With both label and text, for example label "Port" and text "COM3", the
                    // label shrinks to 11sp and sits at the bottom of the upper 3/7, while "COM3"
                    // sits at the top of the lower 4/7, so the two meet mid-row; a label alone is
                    // 16sp, vertically centred, and fills the column as its only weighted child.
                    Text(
                        text = label,
                        color = if (!isError) AppColors.DARK_LILAC.value else AppColors.RED.value,
                        fontSize = if (text != null && text != "") 11.sp else 16.sp,
                        fontFamily = fontFamily,
                        maxLines = 1
                    )
                }
            }
            // The text row uses the caller's fontSize and textColor; isError only recolours the
            // label.
            if (text != null && text != ""){
                Row(Modifier.fillMaxWidth().weight(4f).padding(start = if (iconRight == null) 15.dp else 0.dp, end = if (iconLeft == null) 15.dp else 0.dp, top = 0f.dp, bottom = 0f.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = if (label == null || label == "") Alignment.CenterVertically else Alignment.Top)
                {
                    Text(
                        text = text,
                        color = textColor,
                        fontSize = fontSize,
                        fontFamily = fontFamily,
                        maxLines = 1
                    )
                }
            }
        }
        // iconLeft is drawn in a fixed 50dp column at the end of the row, mirroring the iconRight
        // slot at the start.
        if (iconLeft != null){
            Column(Modifier.width(50.dp).fillMaxHeight(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                iconLeft()
            }
        }
    }
}

// Форма вызова Scale Driver Test: значок из ru.obmenia.main.ButtonTypeIcon, состояние доступности,
// нажатие выполняется на Dispatchers.IO.
@Composable
fun requestButton(
    Enabled: MutableState<Boolean> = mutableStateOf(true),
    scope: CoroutineScope = ServiceCoroutineScope(),
    buttonType: ButtonTypeIcon,
    click: () -> Unit
) {
    // Each press launches a new coroutine, so repeated presses can run click several times at
    // once; nothing here blocks a second launch while the first is running.
    Button(
        onClick = {
            scope.launch(Dispatchers.IO) {
                // click runs on Dispatchers.IO rather than the UI thread, unlike the overload
                // below, which calls click directly inside onClick.
                click()
            }
        },
        modifier = Modifier
            .width(80.dp)
            .fillMaxHeight()
            .padding(start = 5.dp),
        enabled = Enabled.value,
        shape = RoundedCornerShape(0.dp),
        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
    ) {
        // The tint reads Enabled.value, so the icon greys out in the same recomposition that
        // disables the Button.
        Icon(
            imageVector = buttonType.icon,
            contentDescription = null,
            modifier = Modifier.padding(end = 4.dp),
            tint = if (Enabled.value) AppColors.WHITE.value else AppColors.DARK_GRAY.value
        )
    }
}

// Draws a themed button with an icon whose tint follows the enabled state.
@Composable
fun requestButton(
    enabled: Boolean = true,
    buttonType: AppButtonsIcon,
    click: () -> Unit,
) = Button(
    modifier = Modifier
        .width(80.dp)
        .fillMaxHeight()
        .padding(start = 5.dp),
    shape = RoundedCornerShape(0.dp),
    colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value),
    onClick = remember(click) { { click() } },
    enabled = enabled,
    content = {
        Icon(
            buttonType.icon,
            null,
            modifier = Modifier.padding(end = 4.dp), tint = if (enabled) AppColors.WHITE.value else AppColors.DARK_GRAY.value
        )
    },
)

// Menu button that opens a dropdown with the get/send commands; an item is enabled only
// while the scale is connected and the matching operation is allowed.
@Composable
fun getSendColumn(scope: CoroutineScope,
                  connectData: MutableState<ScaleConnectData>, getEnable: MutableState<Boolean> = mutableStateOf(true),
                  sendEnable: MutableState<Boolean> = mutableStateOf(true), get: () -> Unit, send: () -> Unit) {
    // Remembered so the menu's open state survives recomposition; it is created fresh for each
    // getSendColumn placed in the tree.
    val menuExpanded = remember { mutableStateOf(false) }
    // Alignment.End puts the menu button at the right edge, and the DropdownMenu, a child of this
    // Column, is anchored to it.
    Column(modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
        menuButton(Expanded = menuExpanded)
        DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max),
        ) {
            // Items come from GetSendCommands.values() in declaration order; IntrinsicSize.Max
            // above makes the menu as wide as its widest item.
            for ((i, item) in GetSendCommands.values().withIndex()) {
                // An item is enabled only while isConnected is true and its own flag allows it,
                // for example SEND requires sendEnable, and GET requires getEnable; any other
                // command stays disabled.
                largeCustomDropdownMenuItem(text = item.title,
                    enabled = connectData.value.isConnected.value  && (
                            (sendEnable.value && item == GetSendCommands.SEND) || (getEnable.value && item == GetSendCommands.GET)
                            ),
                    onClick = { commandClick(item, scope, get, send) }, expanded = menuExpanded)
            }
        }
    }
}

// Флаги идущего получения/записи: пока флаг поднят, повторный запуск той же команды не выполняется.
var isGetProcess = false
/**
 * Top-level vars are shared by every getSendColumn on screen; commandClick only reads them.
 */
var isWriting = false

/**
 * Dispatches a menu choice to get or send; the launch passes no dispatcher, so the lambda runs in
 * the scope's own context.
 */
private fun commandClick(item: GetSendCommands, scope: CoroutineScope, get: () -> Unit, send: () -> Unit) {
  when (item){
    GetSendCommands.GET -> {
        // While isGetProcess is true a GET click is silently ignored: nothing is launched and
        // nothing is reported.
        if (!isGetProcess) scope.launch { get.invoke() }
    }
    GetSendCommands.SEND -> {
        // The same guard for SEND uses isWriting.
        if (!isWriting) scope.launch { send.invoke() }
    }
  }
}

// Форма вызова Scale Driver Test: тип диалога из ru.obmenia.main, доступность состоянием.
@Composable
fun chooseFileButton(
    scope: CoroutineScope,
    files: MutableList<FileStatus>? = mutableListOf(),
    folder: MutableState<String>? = mutableStateOf(""),
    fileDialogType: ru.obmenia.main.FileDialogType,
    currentDirectory: MutableState<String>,
    multiple: Boolean = false,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    filter: List<FileNameExtensionFilter>? = listOf()
) = chooseFileButton(scope, files, folder, FileDialogType.valueOf(fileDialogType.name), currentDirectory, multiple, enabled.value, filter)

// Button that starts the file choosing work on the IO dispatcher
// and is disabled once it has been clicked.
@Composable
fun chooseFileButton(
    scope: CoroutineScope,
    files: MutableList<FileStatus>? = mutableListOf(),
    folder: MutableState<String>? = mutableStateOf(""),
    fileDialogType: FileDialogType,
    currentDirectory: MutableState<String>,
    multiple: Boolean = false,
    enabled: Boolean = true,
    filter: List<FileNameExtensionFilter>? = listOf()
) {
    // is clicked
    var isClicked = remember { mutableStateOf(false) }

    // Button
    Button(
        onClick = {
            isClicked.value = true
            scope.launch(Dispatchers.IO) {
                // isClicked was set to true before this launch and is passed along; nothing in
                // this composable resets it, so the button stays disabled until
                // chooseFileButtonLaunch or another holder of that state clears it.
                chooseFileButtonLaunch(
                    files,
                    folder,
                    fileDialogType,
                    currentDirectory,
                    multiple,
                    filter,
                    isClicked,
                )
            }

        },
        modifier =
        Modifier
            .width(80.dp)
            .fillMaxHeight()
            .padding(start = 5.dp),
        enabled = enabled && !isClicked.value,
        shape = RoundedCornerShape(0.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = AppColors.DARK_LILAC.value
        )
    ) {
        // determine button color
        val color = if (enabled&&!isClicked.value) AppColors.WHITE.value else AppColors.DARK_GRAY.value
        // The icon is always the folder-open icon; only its tint changes, grey while disabled or
        // after a click.
        Icon(
            AppButtonsIcon.FOLDER_OPEN.icon,
            contentDescription = null,
            modifier = Modifier.padding(end = 4.dp),
            tint = color
        )
    }
}

// The confirm button: a labelled, clickable box whose colours and end
// padding depend on its enabled and padding flags.
@Composable
fun confirmButton(text: String, enabled: Boolean = true, withPaddingEnd: Boolean = true, onClick: () -> Unit) {
    // Padding comes before background and clickable, so the 10dp end gap is counted in
    // saveAndCancelButtonsWidth but is neither coloured nor clickable.
    Box(
        modifier = Modifier
            .width(resString.saveAndCancelButtonsWidth)
            .fillMaxHeight()
            .padding(end = if (withPaddingEnd) 10.dp else 0.dp)
            .background(if (enabled) AppColors.DARK_LILAC.value else AppColors.GRAY.value)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The label is limited to one line at 12sp, so long text is cut off rather than making the
        // box taller.
        Text(text, color = if (enabled) AppColors.WHITE.value else AppColors.DARK_GRAY.value, fontSize = 12.sp, maxLines = 1)
    }
}

// Menu button that, when clicked, opens a dropdown offering the transfer-to-task-manager action.
@Composable
fun replaceToTaskButton(enabled: Boolean, click: () -> Unit) {
    // Remembered open flag for the dropdown below; clicking the box sets it true and dismissing
    // sets it false.
    var expanded = remember { mutableStateOf(false) }

    // The box is clickable even when enabled is false; enabled only reaches the single menu item,
    // so the menu still opens, but its item is disabled.
    Box(
        modifier = Modifier
            .width(40.dp)
            .fillMaxHeight()
            .padding(end = 10.dp)
            .background(AppColors.DARK_LILAC.value)
            .clickable(role = Role.Button) { expanded.value = true },
        contentAlignment = Alignment.Center
    ) {
        // Modifier order leaves the 10dp end padding outside the lilac background, so the coloured
        // square is 30dp wide out of the 40dp.
        Icon(
            AppButtonsIcon.MENU.icon,
            contentDescription = null,
            tint = AppColors.WHITE.value,
        )

        // Declared inside the Box, so the menu is anchored to this 40dp button.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max)
        ) {
            // The menu item receives the expanded state together with the click handler.
            largeCustomDropdownMenuItem(
                resString.transferToTaskManager,
                enabled,
                click,
                expanded
            )
        }
    }
}

// Menu button with an icon; the label expands into view while the button is hovered
// (or always, when alwaysVisible is set). Extra content is drawn in a row next to it.
@Composable
fun animationMenuButton(
    text: String,
    icon: ImageVector,
    enabled: Boolean = true,
    alwaysVisible: Boolean = false,
    fillWidth: Boolean = false,
    content: @Composable RowScope.() -> Unit = {},
    click: () -> Unit = {}
) {

    // One interaction source is shared between clickable and the hover collector below, so hover
    // seen by the click area drives the label.
    val interactionSource = remember { MutableInteractionSource() }
    // Despite the name, this is the hover state: true while the pointer is over the clickable
    // column, not while it is pressed.
    val isPressed = interactionSource.collectIsHoveredAsState()
    // animateContentSize sits before padding and background, so the width change as the label
    // expands or shrinks is animated instead of jumping; indication = null removes the press
    // ripple.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .animateContentSize()
            .padding(end = 5.dp)
            .background(AppColors.LIGHT_GRAY.value)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = click
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // With fillWidth the box stretches to the parent; otherwise it is as wide as its widest
        // child.
        Box(
            modifier = if (fillWidth) Modifier.fillMaxWidth() else Modifier.width(IntrinsicSize.Max),
            contentAlignment = Alignment.TopStart
        ) {

            // Box stacks its children, so this icon row and the content row below both start at
            // the top-start corner and are drawn over each other.
            Row(
                modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .padding(start = 10.dp, end = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One colour for icon and label: black when enabled, dark grey when not.
                val color = if (enabled) AppColors.BLACK.value else AppColors.DARK_GRAY.value
                Icon(
                    imageVector = icon, contentDescription = null, tint = color
                )
                // alwaysVisible keeps the label shown without hover; otherwise it expands and
                // fades in on hover and shrinks and fades out when the pointer leaves.
                AnimatedVisibility(
                    visible = isPressed.value || alwaysVisible,
                    enter = expandHorizontally() + fadeIn(),
                    exit = shrinkHorizontally() + fadeOut()
                ) {
                    // maxLines = 1 keeps the label on one line, so it only changes the button's
                    // width, which animateContentSize then animates.
                    Text(
                        text = text,
                        color = color,
                        maxLines = 1,
                        style = TextStyle(fontSize = 13.sp)
                    )


                }
            }

            // Caller content runs in RowScope here, drawn after, and therefore on top of, the icon
            // row.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                content()
            }
        }

    }
}

// Icon button drawn inside a table cell, filling the cell's height.
@Composable
fun buttonInTables(
    icon: ImageVector,
    bgColor: Color,
    textColor: Color,
    click: () -> Unit,
) {
    // Padding comes before width, so the cell takes 25dp: a 5dp uncoloured gap and then a 20dp
    // column painted with bgColor.
    Column(
        modifier = Modifier
            .padding(start = 5.dp)
            .width(20.dp)
            .fillMaxHeight()
            .background(bgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the icon is clickable, not the whole column; padding(2dp) comes after clickable, so
        // that margin is part of the click area, and remember(click) rebuilds the handler only
        // when a new click lambda is passed.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .clickable(
                    onClick = remember(click) { { click() } },
                ).padding(2.dp),
            tint = textColor
        )
    }
}
