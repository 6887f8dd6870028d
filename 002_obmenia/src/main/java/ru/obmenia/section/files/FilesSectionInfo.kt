package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.ScaleWorkingFileType
import ru.obmenia.main.Separator
import ru.obmenia.main.enums.FileSectionTabs
import ru.obmenia.main.enums.ItemsAddingType
import ru.obmenia.main.enums.PredictionArchiveType
import ru.obmenia.main.enums.PredictionDeleteFileType
import ru.obmenia.main.enums.ScaleWorkingFileType as WorkingFileType
import ru.obmenia.main.enums.Separator as DataSeparator

/**
 * Default values are built again for each instance, so two instances never share state objects.
 * The lists are snapshot lists, so adding or removing an entry recomposes readers. Each backup
 * flag is its own MutableState, so toggling one changes only that flag. Both backup lists start
 * with five flags, all true.
 * One class for both programs: gettingFileType / sendingFileType / fileDataSeparator hold the
 * Scale Driver Test types (ru.obmenia.main), gettingWorkingFileType / sendingWorkingFileType /
 * dataSeparator the Obmenia types (ru.obmenia.main.enums).
 */
data class FilesSectionInfo(
    val gettingFileType: MutableState<ScaleWorkingFileType> = mutableStateOf(
        ScaleWorkingFileType.FILE),
    val gettingFilePath: MutableState<String> = mutableStateOf(""),
    val gettingScaleFilePathList: MutableList<FileStatus> = mutableStateListOf(),
    val gettingBackupParams: MutableList<MutableState<Boolean>> = mutableStateListOf(
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
    ),

    val sendingFileType: MutableState<ScaleWorkingFileType> = mutableStateOf(
        ScaleWorkingFileType.FILE),
    val sendingFilePath: MutableList<FileStatus> = mutableStateListOf(),
    val sendingScaleFolderPathList: MutableList<String> = mutableStateListOf(),
    val sendingBackupParams: MutableList<MutableState<Boolean>> = mutableStateListOf(
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
        mutableStateOf(true),
    ),

    val fileDataSeparator: MutableState<Separator> = mutableStateOf(Separator.TYPE_0),

    val currentDirectory: MutableState<String> = mutableStateOf(""),
    val isLoading: MutableState<Boolean> = mutableStateOf(false),
    val selectedTab: MutableState<FileSectionTabs> = mutableStateOf(FileSectionTabs.GET_FILE),

    val gettingWorkingFileType: MutableState<WorkingFileType> = mutableStateOf(WorkingFileType.FILE),
    val sendingWorkingFileType: MutableState<WorkingFileType> = mutableStateOf(WorkingFileType.FILE),
    val dataSeparator: MutableState<DataSeparator> = mutableStateOf(DataSeparator.TYPE_0),
    val predictionArchiveType: MutableState<PredictionArchiveType> = mutableStateOf(PredictionArchiveType.WITH_TEXT_AND_IMAGE),
    val predictionDeleteFileType: MutableState<PredictionDeleteFileType> = mutableStateOf(PredictionDeleteFileType.NOT_DELETE),
    val itemsAddingType: MutableState<ItemsAddingType> = mutableStateOf(ItemsAddingType.ADDING_WITH_CLEARING),
    val printFileOnScale: MutableState<String> = mutableStateOf(""),
    val deleteAfterPrint: MutableState<Boolean> = mutableStateOf(false),
    )
