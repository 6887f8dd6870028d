package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.ScaleWorkingFileType
import ru.obmenia.main.Separator

/**
 * Default values are built again for each instance, so two instances never share state objects.
 * The lists are snapshot lists, so adding or removing an entry recomposes readers. Each backup
 * flag is its own MutableState, so toggling one changes only that flag. Both backup lists start
 * with five flags, all true.
 */
data class FilesSectionInfo(
    val GettingFileType: MutableState<ScaleWorkingFileType> = mutableStateOf(
        ScaleWorkingFileType.FILE),
    val GettingFilePath: MutableState<String> = mutableStateOf(""),
    val GettingScaleFilePathList: MutableList<FileStatus> = mutableStateListOf(),
    val GettingBackupParams: MutableList<MutableState<Boolean>> = mutableStateListOf(
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
    ),

    val SendingFileType: MutableState<ScaleWorkingFileType> = mutableStateOf(
        ScaleWorkingFileType.FILE),
    val SendingFilePath: MutableList<FileStatus> = mutableStateListOf(),
    val SendingScaleFolderPathList: MutableList<String> = mutableStateListOf(),
    val SendingBackupParams: MutableList<MutableState<Boolean>> = mutableStateListOf(
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
    ),

    val FileDataSeparator: MutableState<Separator> = mutableStateOf(Separator.TYPE_0),

    val CurrentDirectory: MutableState<String> = mutableStateOf(""),
    val IsLoading: MutableState<Boolean> = mutableStateOf(false),
    val SelectedTab: MutableState<Int> = mutableStateOf(0),
    )
