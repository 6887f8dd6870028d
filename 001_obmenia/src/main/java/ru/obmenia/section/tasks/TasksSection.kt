/*
 * Shows and runs an editable list of driver commands. A top row adds commands, loads or saves the
 * list as JSON and starts execution; below it, a table shows one block per command and one row per
 * parameter. All of it reads and writes commandsList, filePath and isRunning in TasksSectionInfo,
 * and the screen changes commandsList in place. runTasks walks a copy of the list on
 * Dispatchers.IO, setting each non-empty parameter according to its driver type before executing
 * the command. JSON files store commands and parameters by enum name, so loading fails on any name
 * the enums lack.
 */
package ru.obmenia.section.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.GsonBuilder
import driver.DriverCommands
import driver.DriverParamTypes
import driver.DriverParams
import java.io.File
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.customDropdownMenuItem
import ru.obmenia.elements.folderDialog
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.menuButton
import ru.obmenia.elements.requestButton
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driverWrapper.driverExecuteCommand
import ru.obmenia.main.driverWrapper.driverSetByteArrayParam
import ru.obmenia.main.driverWrapper.driverSetIntParam
import ru.obmenia.main.driverWrapper.driverSetStringParam
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.DriverCommandsTitle
import ru.obmenia.main.enums.DriverParamTypesTitle
import ru.obmenia.main.enums.DriverParamsHints
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.resString
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.products.tabs.tableBlock

// Раздел заданий: список команд драйвера с параметрами, файл заданий и выполнение списка
@Composable
fun tasksSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        tasksTopRow(scope, connectData, tasksSection)
        tableBlock(modifier = Modifier.weight(1f).padding(bottom = 10.dp)) {
            // Blocks are drawn in list order and receive their position as index, which the move
            // and delete buttons act on.
            tasksSection.value.commandsList.forEachIndexed { index, commandInfo ->
                taskCommandBlock(index, commandInfo, tasksSection)
            }
        }
    }
}

// Строка управления: добавление команды, файл заданий, выполнение
@Composable
private fun tasksTopRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val commandMenu = remember { mutableStateOf(false) }
            // The button's text is the path of the current tasks file while its label asks to add
            // a command; clicking it only opens the picker.
            customButtonForList(
                text = tasksSection.value.filePath.value,
                label = resString.tasksAddCommand,
                onClick = { commandMenu.value = true }
            )
            // sortedWith applies GroupTitleComparator first and uses TitleComparator only to break
            // ties. groupBy keeps first-occurrence order, so the groups come out in that sorted
            // order, each headed by a disabled item with the group's title.
            DropdownMenu(
                modifier = Modifier.width(IntrinsicSize.Max),
                expanded = commandMenu.value,
                onDismissRequest = { commandMenu.value = false }
            ) {
                // Команды по группам, внутри группы по названию
                DriverCommandsTitle.entries
                    .sortedWith(GroupTitleComparator<DriverCommandsTitle>().then(TitleComparator<DriverCommandsTitle>()))
                    .groupBy { it.group }
                    .forEach { (group, titles) ->
                        largeCustomDropdownMenuItem(text = group.title, enabled = false, expanded = commandMenu)
                        // Each item's click handler is an AddCommandAction built for that command
                        // title and the section state.
                        titles.forEach { commandTitle ->
                            customDropdownMenuItem(
                                text = commandTitle.title,
                                fontSize = 14.sp,
                                onClick = AddCommandAction(commandTitle, tasksSection),
                                expanded = commandMenu
                            )
                        }
                    }
            }
        }

        val fileMenu = remember { mutableStateOf(false) }
        Column {
            menuButton(fileMenu)
            DropdownMenu(
                modifier = Modifier.width(IntrinsicSize.Max),
                expanded = fileMenu.value,
                onDismissRequest = { fileMenu.value = false }
            ) {
                largeCustomDropdownMenuItem(
                    text = resString.tasksOpen,
                    onClick = OpenJsonTasksFileAction(scope, connectData, tasksSection),
                    expanded = fileMenu
                )
                // Saving to the same file needs a known path, so the item stays disabled until
                // filePath is non-empty. openJsonTasksFile sets filePath after a successful load.
                largeCustomDropdownMenuItem(
                    text = resString.buttonForSave,
                    enabled = tasksSection.value.filePath.value != "",
                    onClick = SaveTasksAction(scope, tasksSection, connectData),
                    expanded = fileMenu
                )
                largeCustomDropdownMenuItem(
                    text = resString.tasksSaveAs,
                    onClick = SaveTasksAsAction(scope, tasksSection, connectData),
                    expanded = fileMenu
                )
                // Clearing keeps filePath, so the Save item stays enabled.
                largeCustomDropdownMenuItem(
                    text = resString.clearTable,
                    onClick = { tasksSection.value.commandsList.clear() },
                    expanded = fileMenu
                )
            }
        }

        // Выполнение списка заданий
        requestButton(
            connectData.value.isConnected.value &&
                    tasksSection.value.commandsList.isNotEmpty() &&
                    !tasksSection.value.isRunning.value,
            AppButtonsIcon.UPLOAD
        ) {
            // runTasks sets isRunning before it launches, so from the next recomposition this
            // button is disabled until the run finishes.
            runTasks(scope, connectData, tasksSection)
        }
    }
}

// Блок одной команды: название, перемещение, удаление и параметры
@Composable
private fun taskCommandBlock(index: Int, commandInfo: CommandInfo, tasksSection: MutableState<TasksSectionInfo>) {
    // This is the live list; the arrow and delete buttons change it directly, and the table
    // redraws with new indexes.
    val list = tasksSection.value.commandsList
    Row(
        modifier = Modifier.fillMaxWidth().height(25.dp).background(AppColors.LIGHT_GRAY.value),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "${index + 1}. ${getCommandTitle(commandInfo.command.value)}",
            modifier = Modifier.weight(1f).padding(horizontal = 5.dp),
            maxLines = 1,
            style = TextStyle(fontSize = 13.sp)
        )
        // Up is disabled for the first block and down for the last, so swap always gets two
        // indexes inside the list.
        taskIconButton(AppButtonsIcon.ARROW_DROP_UP.icon, index > 0) { list.swap(index, index - 1) }
        taskIconButton(AppButtonsIcon.ARROW_DROP_DOWN.icon, index < list.size - 1) { list.swap(index, index + 1) }
        // Removal shifts every later block up by one position.
        taskIconButton(AppButtonsIcon.DELETE.icon, true) { list.removeAt(index) }
    }
    commandInfo.commandInputList.forEach { paramInfo ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 2.dp).height(25.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                paramInfo.param.value.name,
                modifier = Modifier.weight(1f).padding(horizontal = 5.dp),
                maxLines = 1,
                style = TextStyle(fontSize = 13.sp)
            )
            // A type with no DriverParamTypesTitle entry shows an empty cell.
            Text(
                DriverParamTypesTitle.getType(paramInfo.param.value.type)?.title ?: "",
                modifier = Modifier.width(120.dp).padding(horizontal = 5.dp),
                maxLines = 1,
                style = TextStyle(fontSize = 13.sp)
            )
            Column(modifier = Modifier.width(250.dp).fillMaxHeight()) {
                // The value is edited as text whatever its type; runTasks converts it when the
                // list runs.
                tableBasicTextField(paramInfo.value, fontSize = 13.sp)
            }
            // Подсказки к параметру
            val hints = getParamHints(paramInfo.param.value)
            // remember without a key ties this flag to the row's position in the composition, not
            // to the parameter itself.
            val hintMenu = remember { mutableStateOf(false) }
            Column {
                taskIconButton(AppButtonsIcon.ARROW_DROP_DOWN.icon, hints.isNotEmpty()) { hintMenu.value = true }
                DropdownMenu(
                    modifier = Modifier.width(IntrinsicSize.Max),
                    expanded = hintMenu.value,
                    onDismissRequest = { hintMenu.value = false }
                ) {
                    // Hints with an empty code are listed but disabled. Picking any other hint
                    // runs SetParamValueAction for this parameter and hint.
                    hints.forEach { hint ->
                        customDropdownMenuItem(
                            text = hint.text,
                            enabled = hint.code != "",
                            fontSize = 13.sp,
                            onClick = SetParamValueAction(paramInfo, hint),
                            expanded = hintMenu
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a small square icon button: lilac with a white icon when enabled, gray with a dark-gray
 * icon when not, and clickable only when enabled.
 */
@Composable
private fun taskIconButton(icon: ImageVector, enabled: Boolean, click: () -> Unit) {
    Column(
        modifier = Modifier
            .padding(start = 5.dp)
            .width(25.dp)
            .height(25.dp)
            .padding(2.dp)
            .background(if (enabled) AppColors.DARK_LILAC.value else AppColors.GRAY.value)
            .clickable(role = Role.Button, enabled = enabled, onClick = click),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (enabled) AppColors.WHITE.value else AppColors.DARK_GRAY.value
        )
    }
}

/**
 * Falls back to the enum name when DriverCommandsTitle has no entry for the command, so some title
 * is always shown.
 */
private fun getCommandTitle(command: DriverCommands): String =
    DriverCommandsTitle.entries.firstOrNull { it.command == command }?.title ?: command.name

// Подсказки, названные не по имени своего параметра
private val namedHints = mapOf(
    DriverParams.LOGGING_TYPE to Regex("LOGIN_TYPE_.*"),
    DriverParams.ALIGN to Regex("FONT_ALIGN_.*"),
    DriverParams.ROTATE to Regex("LABEL_ITEM_ROTATE_.*"),
    DriverParams.LABEL_FORMAT_FOR_DISCOUNT to Regex("LABEL_FORMAT_.*_2"),
    DriverParams.X_COORDINATE to Regex("RANGE_X"),
    DriverParams.Y_COORDINATE to Regex("RANGE_Y"),
    DriverParams.PICTURE_WIDTH to Regex("PICTURE_SIZE"),
    DriverParams.PICTURE_HEIGHT to Regex("PICTURE_SIZE"),
    DriverParams.LINE_DATA to Regex("PICTURE_LINE_DATA"),
    DriverParams.NAME_FIRST_UTF8 to Regex("PRODUCT_NAME"),
    DriverParams.ROSTEST_UTF8 to Regex("ROSTEST"),
    DriverParams.MESSAGE_STRING_UTF8 to Regex("MESSAGE_STRING"),
    DriverParams.TARE to Regex("IN_GRAMS"),
    DriverParams.PIECE_WEIGHT to Regex("IN_GRAMS"),
    DriverParams.MIN_WEIGHT to Regex("IN_GRAMS"),
    DriverParams.MAX_WEIGHT to Regex("IN_GRAMS"),
    DriverParams.PREFIX_BC to Regex("PREFIX_TYPE_.*"),
    DriverParams.FOLDER_FOR_SAVE_FILE to Regex("SCALE_SAVE_FOLDER_HINT.*"),
    DriverParams.BACKUP_PARAMS to Regex("BACKUP_PARAM_.*"),
    DriverParams.ITEMS_ADDING_TYPE to Regex("ADDING_.*"),
    DriverParams.PREDICTION_CONFIRM_TYPE to Regex("PREDICTION_CONFIRM_.*"),
    DriverParams.SHELF_LIFE_TYPE to Regex("SHELF_LIFE_(IN_.*|NOT_LIMITED)"),
    DriverParams.LEARNING_MODE_ENABLED to Regex("DISABLED|ENABLED"),
    DriverParams.DELETE_FILE_AFTER_PRINT to Regex("DISABLED|ENABLED"),
)

// Подсказки параметра: записи из namedHints, иначе записи DriverParamsHints, названные по имени
// параметра (PARAM или PARAM_...); запись относится к параметру с самым длинным подходящим именем
private fun getParamHints(param: DriverParams): List<DriverParamsHints> =
    namedHints[param]?.let { regex -> DriverParamsHints.entries.filter { regex.matches(it.name) } }
        ?: DriverParamsHints.entries.filter { hint ->
            namedHints.values.none { it.matches(hint.name) } && DriverParams.entries
                .filter { hint.name == it.name || hint.name.startsWith(it.name + "_") }
                .maxByOrNull { it.name.length } == param
        }

// Выполнение списка: каждой команде задаются параметры по их типу, затем команда выполняется
fun runTasks(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    tasksSection.value.isRunning.value = true
    scope.launch(Dispatchers.IO) {
        // toList copies the list, so moving, deleting or clearing commands during a run does not
        // change what is executed.
        tasksSection.value.commandsList.toList().forEach { commandInfo ->
            val result = mutableStateOf(0)
            // Пустое значение не задаётся
            commandInfo.commandInputList.filter { it.value.value != "" }.forEach { paramInfo ->
                val param = paramInfo.param.value
                val value = paramInfo.value.value
                when (param.type) {
                    // Non-numeric text is sent as 0; for example "12a" becomes 0.
                    DriverParamTypes.INT -> driverSetIntParam(param, value.toIntOrNull() ?: 0, result)
                    // The boolean selects UTF-8: false for STRING and true for STRING_UTF8.
                    DriverParamTypes.STRING -> driverSetStringParam(param, value, false, result)
                    DriverParamTypes.STRING_UTF8 -> driverSetStringParam(param, value, true, result)
                    // Bytes are separated by commas, semicolons or spaces. Empty pieces are
                    // dropped, non-numbers become 0 and toByte keeps the low eight bits, so "10,
                    // 20;x 300" gives 10, 20, 0, 44.
                    DriverParamTypes.BYTE_ARRAY -> driverSetByteArrayParam(
                        param,
                        value.split(',', ';', ' ').filter { it != "" }.map { (it.toIntOrNull() ?: 0).toByte() }
                            .toByteArray(),
                        result
                    )
                }
            }
            // The command runs after all its parameters are set, with the same result holder the
            // setters used. Its outcome is reported under the command's title.
            driverExecuteCommand(commandInfo.command.value, result)
            changeRequestResult(scope, connectData, getCommandTitle(commandInfo.command.value), result.value)
        }
        // isRunning returns to false only when the loop over the copied list has finished.
        tasksSection.value.isRunning.value = false
    }
}

// Файл заданий (JSON)
private class TaskJson(val command: String = "", val params: List<TaskParamJson> = emptyList())
/**
 * As with TaskJson, every parameter has a default, so Kotlin emits a no-argument constructor that
 * Gson uses. A field missing from the file therefore keeps its default instead of becoming null.
 */
private class TaskParamJson(val param: String = "", val value: String = "")

// Запись списка заданий в файл; null - успех, иначе текст ошибки
fun writeJsonTasksFile(file: File, commands: List<CommandInfo>): String? {
    return try {
        // Every parameter is written, empty values included, with command and parameter stored by
        // enum name, e.g. {"command": "SET_TIME", "params": [{"param": "TIME", "value":
        // "143005"}]}.
        val data = commands.map { commandInfo ->
            TaskJson(
                commandInfo.command.value.name,
                commandInfo.commandInputList.map { TaskParamJson(it.param.value.name, it.value.value) }
            )
        }
        // writeText replaces the file's whole content, using the default UTF-8 charset.
        file.writeText(GsonBuilder().setPrettyPrinting().create().toJson(data))
        null
    } catch (ex: Throwable) {
        // Any throwable, from mapping or from writing, becomes its message, or its toString when
        // the message is null.
        ex.message ?: ex.toString()
    }
}

// Открытие файла заданий: выбранный файл заменяет текущий список
fun openJsonTasksFile(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    val path = mutableListOf<FileStatus>()
    folderDialog(
        files = path,
        fileDialogType = FileDialogType.OPEN_FILE,
        currentDirectory = mutableStateOf(tasksSection.value.filePath.value),
        filter = listOf(FileNameExtensionFilter("json", "json"))
    )
    // An empty path after the dialog means there is no file to read; only the first entry is used.
    if (path.isEmpty()) return
    val file = path[0].file.value
    try {
        // The file must hold a JSON array of TaskJson objects. An unknown command or parameter
        // name makes valueOf throw, and that or any parse error goes to the catch below.
        val data = GsonBuilder().create().fromJson(file.readText(), Array<TaskJson>::class.java)
        val commands = data.map { task ->
            CommandInfo(
                command = mutableStateOf(DriverCommands.valueOf(task.command)),
                commandInputList = task.params.map {
                    ParamInfo(mutableStateOf(DriverParams.valueOf(it.param)), mutableStateOf(it.value))
                }.toMutableStateList()
            )
        }
        // The list is cleared only after every task has been converted. A file that fails anywhere
        // leaves the current list and filePath unchanged.
        tasksSection.value.commandsList.clear()
        tasksSection.value.commandsList.addAll(commands)
        tasksSection.value.filePath.value = file.absolutePath
    } catch (ex: Throwable) {
        // The error is reported under the file-opening title, with the exception's message as the
        // result text.
        changeRequestResult(scope, connectData, resString.fileOpening, resultText = ex.message ?: ex.toString())
    }
}
