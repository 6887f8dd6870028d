package ru.obmenia.section.tasks

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import driver.DriverCommands
import driver.DriverParams

// Данные раздела заданий: список команд драйвера и путь к файлу заданий
data class TasksSectionInfo(
    val commandsList: SnapshotStateList<CommandInfo> = mutableStateListOf(),
    val filePath: MutableState<String> = mutableStateOf(""),
    val isRunning: MutableState<Boolean> = mutableStateOf(false),
)

// Команда драйвера со своими входными параметрами
data class CommandInfo(
    val command: MutableState<DriverCommands>,
    val commandInputList: SnapshotStateList<ParamInfo>,
)

// Параметр команды и его значение в виде текста
data class ParamInfo(
    val param: MutableState<DriverParams>,
    val value: MutableState<String> = mutableStateOf(""),
)

// Перестановка двух элементов списка
fun <T> MutableList<T>.swap(i: Int, j: Int) {
    val temp = this[i]
    this[i] = this[j]
    this[j] = temp
}
