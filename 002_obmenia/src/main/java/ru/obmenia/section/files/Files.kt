/*
 * Draws the scale file exchange section: a tab row switches between fetching files from the scale
 * and sending files to it, and below it sits a scrollable form built by filesTabsContent. All
 * choices live in the FilesSectionInfo held by filesSection, so the form reads and writes its
 * types, path lists and flags in place. Each recomposition re-checks those values to decide
 * whether the start button is enabled. Start sets isLoading and launches filesTransfer on
 * Dispatchers.IO with the same state and driver, and the list rows show each entry's status and
 * statusDescription. backupParamsList draws the backup item checkboxes for both directions.
 */
package ru.obmenia.section.files

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import driver.MertechPrintScalesDriver
import java.io.File
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.chooseFileButton
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.requestButton
import ru.obmenia.main.AppColors
import ru.obmenia.main.BackupContainerData
import ru.obmenia.main.ButtonTypeIcon
import ru.obmenia.main.FileDialogType
import ru.obmenia.main.ScaleTabs
import ru.obmenia.main.ScaleWorkingFileType
import ru.obmenia.main.Separator
import ru.obmenia.main.WindowType
import ru.obmenia.main.enums.FileSectionTabs
import ru.obmenia.main.notBroadcastModeCheck

/**
 * Tab row plus a scrolling content column; the selected tab is stored in
 * filesSection.value.selectedTab and is read back by ordinal, so ScaleTabs and FileSectionTabs are
 * matched by position and their order must agree.
 */
@Composable
fun filesTabs(scope: CoroutineScope,
              connectData: MutableState<ScaleConnectData>,
              filesSection: MutableState<FilesSectionInfo>,
              driver: MutableState<MertechPrintScalesDriver>) {
    // Вкладки над содержимым: раздел стоит в строке главного окна, поэтому столбец здесь
    Column(Modifier.fillMaxSize()) {
    // The highlighted index is the ordinal of the stored FileSectionTabs value, used directly as a
    // ScaleTabs index.
    TabRow(selectedTabIndex = filesSection.value.selectedTab.value.ordinal, backgroundColor = AppColors.GRAY.value) {
        // One Tab per ScaleTabs value; a tab is disabled while isLoading is true, so the direction
        // cannot change during a transfer.
        ScaleTabs.values().forEachIndexed { i, tab ->
            Tab(
                selected = filesSection.value.selectedTab.value.ordinal == i,
                onClick = remember(filesSection, i) {
                    {
                        // The whole FilesSectionInfo is replaced with a copy holding a new
                        // selectedTab state, so anything reading filesSection.value recomposes;
                        // the lambda is remembered per filesSection and index.
                        filesSection.value = filesSection.value.copy(
                            selectedTab = mutableStateOf(FileSectionTabs.entries[i]),
                        )
                    }
                },
                enabled = !filesSection.value.isLoading.value,
                text = {
                    Text(
                        modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp),
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.Bold,
                        text = tab.name,
                    )
                }
            )
        }
    }
    // The row holds the scrolling form on the left and a 5 dp scrollbar on the right.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // One scroll state is shared by the column and the VerticalScrollbar so both stay in step.
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .weight(1f, true)
                .padding(15.dp, 15.dp, 15.dp, 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Converts the stored FileSectionTabs value back to a ScaleTabs value by ordinal
            // before choosing the content.
            val tab = ScaleTabs.values()[filesSection.value.selectedTab.value.ordinal]

            // Only GET_FILE and SEND_FILE draw a form; any other tab leaves the column empty.
            when (tab) {
                ScaleTabs.GET_FILE -> filesTabsContent(scope, connectData, WindowType.GET_FILE, filesSection, driver)
                ScaleTabs.SEND_FILE -> filesTabsContent(scope, connectData, WindowType.SEND_FILE, filesSection, driver)
                else -> {}
            }

        }
        VerticalScrollbar(
            modifier = Modifier.width(5.dp),
            adapter = rememberScrollbarAdapter(
                scrollState = scrollState
            )
        )
    }
}
}

/**
 * Top-level Compose state, so any composable that reads it is recomposed when it changes.
 */
var commandInProgress by mutableStateOf(false)

//секция скачивания / выгрузки файлов
@Composable
fun filesTabsContent(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    typeFileWorking: WindowType,
    filesSection: MutableState<FilesSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    // Open or closed state of the file type dropdown, kept across recompositions of this form.
    var typeFileExpanded = remember {mutableStateOf(false)}
    val typeFileItems = ScaleWorkingFileType.values()

    //валидация при изменении данных
    if((connectData.value.ipList.filter { it.inUsing.value }).size > 1 && filesSection.value.gettingFileType.value == ScaleWorkingFileType.FILE) {
        // With more than one scale in use and no scale in single mode, fetching an arbitrary FILE
        // is not kept: the type is forced to CONFIG and the list becomes that single config entry.
        // This runs during composition, so it fires as soon as the connection data changes.
        if (!connectData.value.ipList.any { it.usingInSingleMode.value }) {
            filesSection.value.gettingFileType.value = ScaleWorkingFileType.CONFIG
            filesSection.value.gettingScaleFilePathList.clear()
            filesSection.value.gettingScaleFilePathList.add(FileStatus(file = mutableStateOf(File("ScaleServiceConfig.json"))))
        }
    }
    // Scale side check: sending always passes; fetching passes for any non-FILE type, and for FILE
    // only once at least one scale path is in gettingScaleFilePathList.
    val isValidObmeniaScalePath = (typeFileWorking == WindowType.GET_FILE &&
            filesSection.value.gettingScaleFilePathList.isNotEmpty()  && filesSection.value.gettingFileType.value == ScaleWorkingFileType.FILE) ||
            (typeFileWorking == WindowType.SEND_FILE ) ||
            (typeFileWorking == WindowType.GET_FILE && filesSection.value.gettingFileType.value != ScaleWorkingFileType.FILE )

    // Local side check: sending needs at least one chosen local file; fetching needs a non-empty
    // target path that is an existing directory (File.isDirectory is false for a missing path).
    val isValidPath =
        if (typeFileWorking == WindowType.SEND_FILE) filesSection.value.sendingFilePath.isNotEmpty() else
            (filesSection.value.gettingFilePath.value != "" &&  File( filesSection.value.gettingFilePath.value).isDirectory)

    //для резервной копии должен быть выбран хотя бы один параметр
    val isValidBackup = if (typeFileWorking == WindowType.SEND_FILE) { if (filesSection.value.sendingFileType.value == ScaleWorkingFileType.SCALE_BACKUP) { filesSection.value.sendingBackupParams.filter { it.value == true }.isNotEmpty() } else true } else
        if (filesSection.value.gettingFileType.value == ScaleWorkingFileType.SCALE_BACKUP) filesSection.value.gettingBackupParams.filter { it.value == true }.isNotEmpty()  else true


    //выбор типа файла
    Row( modifier = Modifier.padding( 0.dp, 0.dp, 0.dp, 10.dp).height(55.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top ) {
        // The type picker takes the free width of the row; the button next to it depends on
        // direction and type.
        Column( modifier = Modifier.weight(1f,true).background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Shows the title of the current getting or sending type, opens the dropdown on click,
            // and is disabled while loading.
            customButtonForList(if(typeFileWorking == WindowType.GET_FILE) filesSection.value.gettingFileType.value.title else
                filesSection.value.sendingFileType.value.title,
                "Тип файла", iconRight = { Icon(ButtonTypeIcon.FOLDER.icon, null, modifier = Modifier.padding(end = 4.dp),
                    tint = AppColors.DARK_LILAC.value) }, onClick={typeFileExpanded.value=true},
                enabled = mutableStateOf(!filesSection.value.isLoading.value))
            // The menu lists every ScaleWorkingFileType except APK when fetching and LOG when
            // sending.
            DropdownMenu(expanded = typeFileExpanded.value,
                onDismissRequest = { typeFileExpanded.value=false }, modifier = Modifier.width(width = 350.dp)) {
                typeFileItems.forEachIndexed { _, item ->
                    if (!((typeFileWorking == WindowType.GET_FILE && item == ScaleWorkingFileType.APK) ||
                            (typeFileWorking == WindowType.SEND_FILE && item == ScaleWorkingFileType.LOG) )) {
                        // Choosing a type when fetching also rebuilds the scale path list; when
                        // sending only the type changes. FILE is greyed out for fetching when
                        // notBroadcastModeCheck(connectData) is false.
                        DropdownMenuItem(onClick = {
                            if (typeFileWorking == WindowType.GET_FILE) {
                                filesSection.value.gettingFileType.value = item
                                // Non-FILE types fetch one known file, so the list becomes a
                                // single entry built from item.fileName with no status yet.
                                if (item != ScaleWorkingFileType.FILE) {
                                    filesSection.value.gettingScaleFilePathList.clear()
                                    filesSection.value.gettingScaleFilePathList.add(
                                        FileStatus(file = mutableStateOf(File(item.fileName)))
                                    )
                                } else {
                                    // FILE starts with an empty list; entries come only from the
                                    // scale explorer dialog below.
                                    filesSection.value.gettingScaleFilePathList.clear()
                                }
                            } else filesSection.value.sendingFileType.value = item
                            typeFileExpanded.value=false
                        }, enabled = !((typeFileWorking == WindowType.GET_FILE) && (item == ScaleWorkingFileType.FILE) && !notBroadcastModeCheck(connectData))) {
                            Text(text = item.title)
                        }
                    }
                }
            }
        }
        // The scale browser button appears only when fetching arbitrary files; the other types
        // already have their fixed entry.
        if (typeFileWorking == WindowType.GET_FILE && filesSection.value.gettingFileType.value == ScaleWorkingFileType.FILE) {
            var scaleExplorerDialogState = remember {mutableStateOf(false)}
            // Clears the last command text and result in connectData before opening the dialog.
            // The button needs notBroadcastModeCheck to pass and no transfer running.
            requestButton(click={
                connectData.value.commandResults.value = ""
                connectData.value.executableCommand.value = ""
                scaleExplorerDialogState.value = true},
                Enabled = mutableStateOf(notBroadcastModeCheck(connectData)  && !filesSection.value.isLoading.value), buttonType=ButtonTypeIcon.FOLDER, scope = scope )
            //диалоговое окно выбора файла на весах
            scaleExplorerDialog(dialogState = scaleExplorerDialogState, scope = scope, driver = driver, multipleChoice = true, folderOnly = false) {
                // Picks replace the whole list rather than being appended, and each new entry
                // starts with a null status, shown as waiting.
                filesSection.value.gettingScaleFilePathList.clear()
                it.forEach {filesSection.value.gettingScaleFilePathList.add(FileStatus(status = mutableStateOf(null), file = mutableStateOf(File(it)))) } }
        }
        // For sending, the local file chooser writes into sendingFilePath; several files can be
        // picked only for the FILE type.
        if (typeFileWorking == WindowType.SEND_FILE ) {
            //диалоговое окно выбора файла для отправки
            chooseFileButton(scope, filesSection.value.sendingFilePath, fileDialogType = FileDialogType.OPEN_FILE,
                currentDirectory = filesSection.value.currentDirectory, multiple=filesSection.value.sendingFileType.value == ScaleWorkingFileType.FILE,
                filter = when(filesSection.value.sendingFileType.value) {
                    // The extension filter follows the sending type, for example SCALE_BACKUP
                    // shows only .zip; types without a mapping, such as FILE, get an empty filter
                    // list.
                    ScaleWorkingFileType.CONFIG -> listOf(FileNameExtensionFilter("json", "json"))
                    ScaleWorkingFileType.APK-> listOf(FileNameExtensionFilter("apk", "apk"))
                    ScaleWorkingFileType.PRODUCTS ,
                    ScaleWorkingFileType.CATEGORIES-> listOf(FileNameExtensionFilter("csv", "csv"))
                    ScaleWorkingFileType.RETAIL_BACKUP-> listOf(FileNameExtensionFilter("evo", "evo"))
                    ScaleWorkingFileType.SCALE_BACKUP -> listOf(FileNameExtensionFilter("zip", "zip"))
                    else -> listOf() },
                enabled = mutableStateOf(!filesSection.value.isLoading.value) )
        }
    }

    //окно с путем сохранения файла
    if (typeFileWorking == WindowType.GET_FILE ) {
        // Fetching only: the local folder where received files are stored.
        Row(modifier = Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp,10.dp).height(56.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top )
        {
            Column(modifier = Modifier.weight(1f,true).background(AppColors.LIGHT_GRAY.value),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Shows the stored path only once it is a valid directory, otherwise an empty
                // text; the field is enabled only while the path is invalid.
                customButtonForList(if(isValidPath) filesSection.value.gettingFilePath.value else "",
                    "Папка для сохранения файла", enabled = mutableStateOf(!isValidPath))
            }
            //диалоговое окно выбора папки для сохранения файла
            chooseFileButton(scope, folder = filesSection.value.gettingFilePath,
                fileDialogType = FileDialogType.OPEN_DIR, currentDirectory = filesSection.value.currentDirectory,
                enabled = mutableStateOf(!filesSection.value.isLoading.value) )

        }
    }

    //окно с путем файла для выгрузки
    if (typeFileWorking == WindowType.SEND_FILE && filesSection.value.sendingFileType.value == ScaleWorkingFileType.FILE) {
        // Sending arbitrary files: the destination folder on the scale, typed by hand or picked in
        // the scale explorer.
        Row(modifier = Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp,10.dp).height(56.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top ) {
            //текстовое поле
            val sendingScaleFolderPathList = mutableStateOf(filesSection.value.sendingScaleFolderPathList.firstOrNull() ?: "")
            // The field shows entry 0 of sendingScaleFolderPathList. Each edit strips backslashes,
            // so typing a\b stores ab, and writes slot 0, adding it first if the list is empty;
            // the list never holds more than one folder from here.
            TextField(value = sendingScaleFolderPathList.value,
                onValueChange = {
                    val text = it.replace("\\", "")
                    sendingScaleFolderPathList.value = text
                    if (filesSection.value.sendingScaleFolderPathList.isEmpty())
                        filesSection.value.sendingScaleFolderPathList.add(text)
                    else
                        filesSection.value.sendingScaleFolderPathList[0] = text
                }, modifier = Modifier.weight(1f,true), enabled= !filesSection.value.isLoading.value,
                label = { Text(text = "Папка файла на весах") }, singleLine = true, maxLines = 1, shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp) )
            //диалоговое окно выбора файла
            var scaleExplorerDialogState = remember {mutableStateOf(false)}
            // Same preparation as the fetch browser: clears the command text and result, then
            // opens the dialog in folder-only, single-choice mode.
            requestButton(click={
                connectData.value.commandResults.value = ""
                connectData.value.executableCommand.value = ""
                scaleExplorerDialogState.value = true
            }, Enabled = mutableStateOf(notBroadcastModeCheck(connectData) && !filesSection.value.isLoading.value)
         , buttonType = ButtonTypeIcon.FOLDER, scope = scope )
            //диалоговое окно выбора папки на весах
            scaleExplorerDialog(dialogState = scaleExplorerDialogState, scope = scope, driver = driver, multipleChoice = false, folderOnly = true) {
                // The list is cleared first, so an empty selection leaves no destination folder;
                // otherwise only the first picked path is kept.
                filesSection.value.sendingScaleFolderPathList.clear()
                if(it.isNotEmpty()) filesSection.value.sendingScaleFolderPathList.add(it[0]) }
        }
    }
    //кнопка старта
    Button( modifier = Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp,10.dp).height(56.dp), shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value), enabled = !filesSection.value.isLoading.value
                && connectData.value.isConnected.value && isValidObmeniaScalePath && isValidPath && isValidBackup,
        onClick = {
            filesSection.value.isLoading.value = true
            scope.launch(Dispatchers.IO) { filesTransfer(typeFileWorking, filesSection, driver) }
        })
    { Text(text = when(typeFileWorking) { WindowType.GET_FILE -> "Получить"; WindowType.SEND_FILE -> "Отправить" },
        color = if(!filesSection.value.isLoading.value && connectData.value.isConnected.value &&
            isValidObmeniaScalePath && isValidPath && isValidBackup) AppColors.WHITE.value else AppColors.DARK_GRAY.value,
        maxLines = 1) }
    // The start button sets isLoading before launching filesTransfer on Dispatchers.IO, and stays
    // enabled only when connected and all three checks above pass. While isLoading is true this
    // bar is shown and the tabs, pickers and delete buttons are disabled.
    if( filesSection.value.isLoading.value) {
        Column( modifier = Modifier.fillMaxWidth().height(30.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally ) {
            LinearProgressIndicator()
        }
    }


    //список файлов
    if((typeFileWorking == WindowType.SEND_FILE && filesSection.value.sendingFilePath.isNotEmpty()) ||
        (typeFileWorking == WindowType.GET_FILE && filesSection.value.gettingScaleFilePathList.isNotEmpty()))
        // The list block, with its separator and backup options, appears only once there is at
        // least one local file to send or one scale path to fetch.
        Column( modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start )
        {
            //заголовок списка
            Row( modifier = Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp,5.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top ) {
                // Header text depends on direction: files being sent or files being downloaded.
                Column( modifier = Modifier.fillMaxWidth().background(AppColors.DARK_GRAY.value).height(35.dp),
                    verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally )
                { Text(text= if(typeFileWorking == WindowType.SEND_FILE ) "Отправляемые файлы" else "Загружаемые файлы", modifier = Modifier, color = AppColors.WHITE.value,
                    fontSize = 11.sp, maxLines = 1, style = TextStyle(fontWeight = FontWeight.Bold)) }
            }
            //контент списка
            when(typeFileWorking) {
                // One row per scale path. The label reads waiting while status is null, otherwise
                // it shows statusDescription.
                WindowType.GET_FILE ->
                    filesSection.value.gettingScaleFilePathList.forEachIndexed { index, file ->
                        Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 5.dp).height(56.dp).
                            fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top )
                        {
                            // Per-row flag for the details dropdown, kept across recompositions.
                            val expandResults = remember { mutableStateOf(false) }
                            Column( modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value),
                                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
                            {
                                // The icon switches to FILE_DONE once a status exists. The row is
                                // clickable only for a non-null status other than 0, -112 and 172:
                                // status -111 enables it, while null or 0 disables it.
                                customButtonForList(
                                    text=file.file.value.path,
                                    label= if(file.status.value == null) "Ожидает загрузки" else file.statusDescription.value,
                                    iconRight={Icon(
                                        if(file.status.value != null) ButtonTypeIcon.FILE_DONE.icon else ButtonTypeIcon.FILE_UPLOAD.icon,
                                        null, modifier = Modifier.padding(end = 4.dp),
                                        tint = AppColors.DARK_LILAC.value )},
                                    enabled = mutableStateOf(if(file.status.value == 0 || file.status.value == -112 || file.status.value == 172)
                                        false else !(file.status.value == null || file.status.value == 0)),
                                    textColor =  AppColors.DARK_GRAY.value,
                                        onClick = {
                                            expandResults.value=true
                                        })
                                // The details menu exists only for status -111; for other
                                // clickable codes the click sets the flag but nothing opens.
                                if (file.status.value == -111) {
                                    DropdownMenu( expanded = expandResults.value,
                                        onDismissRequest = { expandResults.value = false },
                                        modifier = Modifier.width(width = 350.dp) )
                                    {
                                        // fileStatusList is split on ';' and only non-empty pieces
                                        // containing ':' become menu items.
                                        file.fileStatusList.value.split(';').forEachIndexed { _, item ->
                                            if(item != "" && item.contains(':')) {
                                                DropdownMenuItem( onClick = { expandResults.value = false } )
                                                { val fileName = TextUtil.splitBetween(item, "Этикетка № ","\n")
                                                    Row {
                                                        // The greedy #.*# match runs from the first '#' to
                                                        // the last in the label number text, and substring
                                                        // drops those two marks, so #12# shows as 12.
                                                        val regex ="#.*#".toRegex()
                                                        Text(text = "№ : " + regex.find(fileName )?.value?.let { it.substring(1, it.length-1) } ?: "")
                                                        // The second column shows the text
                                                        // TextUtil.splitAfter returns for the ### marker of
                                                        // the same piece.
                                                        Text(text = TextUtil.splitAfter(item, "###"), modifier = Modifier.padding(10.dp,0.dp) ) }
                                                } } } } } }
                            // Rows can be deleted only for FILE; the other types keep their single
                            // fixed entry.
                            if(filesSection.value.gettingFileType.value == ScaleWorkingFileType.FILE)
                                // Removes by position in the current list, so the index must match
                                // the list as it was when drawn.
                                requestButton(click={filesSection.value.gettingScaleFilePathList.removeAt(index) },
                                    Enabled = mutableStateOf(!filesSection.value.isLoading.value), buttonType=ButtonTypeIcon.DELETE, scope = scope )
                        }
                    }
                // One row per local file chosen for sending, showing its name and, before any
                // status, its size and parent folder.
                WindowType.SEND_FILE ->
                        filesSection.value.sendingFilePath.forEachIndexed { index, file ->
                            Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 5.dp).height(56.dp).fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top ) {
                                // Per-row flag for the details dropdown of the sent file.
                                val expandResults = remember {mutableStateOf(false)}
                                Column( modifier = Modifier.weight(1f, true).background(AppColors.LIGHT_GRAY.value),
                                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                    // Size is whole kilobytes by integer division, so 2047 bytes
                                    // shows as 1. Unlike fetch rows, any non-null, non-zero status
                                    // makes the row clickable.
                                    customButtonForList(
                                        text = file.file.value.name,
                                        label= if(file.status.value != null ) file.statusDescription.value else "${((file.file.value.length())/1024)} Кбайт ${file.file.value.parent}",
                                        iconRight={Icon(
                                            if (file.status.value == null) ButtonTypeIcon.FILE_DOWNLOAD.icon else ButtonTypeIcon.FILE_DONE.icon,
                                            null, modifier =  Modifier.padding(end = 4.dp),
                                            tint = AppColors.DARK_LILAC.value) },
                                        enabled = mutableStateOf(!(file.status.value == null || file.status.value == 0)),
                                        textColor =  AppColors.DARK_GRAY.value,
                                        onClick = {expandResults.value=true })
                                    // As for fetch rows, only status -111 has a details menu built
                                    // from the ';' separated fileStatusList.
                                    if (file.status.value == -111) {
                                        DropdownMenu( expanded = expandResults.value,
                                            onDismissRequest = {expandResults.value=false}, modifier = Modifier.width(width = 350.dp) ) {
                                            file.fileStatusList.value.split(';').forEachIndexed { _, item ->
                                                if(item != "" && item.contains(':')) {
                                                    DropdownMenuItem( onClick = { expandResults.value = false } ) {
                                                        // Label number text taken between "Этикетка № " and
                                                        // the line break of this piece.
                                                        val fileName = TextUtil.splitBetween(item, "Этикетка № ","\n")
                                                        Row { val regex ="#.*#".toRegex()
                                                            // Same #...# extraction as in the fetch list: the
                                                            // outer '#' marks are cut off.
                                                            Text(text = "№ : " + regex.find(fileName)?.value?.let { it.substring(1, it.length-1) } ?: "")
                                                            Text(text = TextUtil.splitAfter(item, "###"), modifier = Modifier.padding(10.dp,0.dp) ) }
                                                    } } } } } }
                                // Send rows can always be deleted while no transfer runs, whatever
                                // the sending type.
                                requestButton(click={ filesSection.value.sendingFilePath.removeAt(index) },
                                    Enabled = mutableStateOf(!filesSection.value.isLoading.value), buttonType=ButtonTypeIcon.DELETE, scope = scope )
                            } }
                else -> {}
            }
            // Product and category fetches also ask for the field separator used in the saved
            // file.
            if (typeFileWorking == WindowType.GET_FILE && (filesSection.value.gettingFileType.value == ScaleWorkingFileType.PRODUCTS
                    || filesSection.value.gettingFileType.value == ScaleWorkingFileType.CATEGORIES) ) {
                Row(modifier = Modifier.height(55.dp).background(AppColors.LIGHT_GRAY.value),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top ) {
                    // Open or closed state of the separator menu.
                    var expanded = remember { mutableStateOf(false) }
                    val separators = Separator.values()
                    // Shows the current separator text; the choice is stored in the shared
                    // fileDataSeparator state.
                    customButtonForList(filesSection.value.fileDataSeparator.value.str, "Тип разделителя данных в файле",
                        textColor = AppColors.BLACK.value, enabled = mutableStateOf(!filesSection.value.isLoading.value),
                        onClick = {expanded.value = true})
                    DropdownMenu(expanded = expanded.value,
                        onDismissRequest = {expanded.value = false},
                        modifier = Modifier.width(width = 350.dp) ) {
                        // Each Separator value is one menu item; picking it stores the value and
                        // closes the menu.
                        separators.forEachIndexed { _, item ->
                            DropdownMenuItem(onClick = { filesSection.value.fileDataSeparator.value = item
                                expanded.value=false }) { Text(text = item.str) }
                        } } } }
            // Backup fetch: all items are offered, because no archive is passed to check against.
            if(typeFileWorking == WindowType.GET_FILE && filesSection.value.gettingFileType.value == ScaleWorkingFileType.SCALE_BACKUP)
                backupParamsList(filesSection.value.gettingBackupParams, null, mutableStateOf(!filesSection.value.isLoading.value) )
            if(typeFileWorking == WindowType.SEND_FILE && filesSection.value.sendingFileType.value == ScaleWorkingFileType.SCALE_BACKUP)
                // Backup send: index 0 exists here because this block runs only when
                // sendingFilePath is non-empty, and only that first archive is checked for which
                // items it contains.
                backupParamsList(filesSection.value.sendingBackupParams, filesSection.value.sendingFilePath[0].file, mutableStateOf(!filesSection.value.isLoading.value) )
        }
}

//список параметров резервной копии: флажок на каждый элемент архива (BackupContainerData 0-4);
//если передан архив - доступны только элементы, которые в нём есть
@Composable
fun backupParamsList(params: MutableList<MutableState<Boolean>>, archive: MutableState<File>?, enabled: MutableState<Boolean>) {
    // Null archive means no limit; otherwise the check uses the list getFilesInZip returns for the
    // archive path, computed again on every recomposition.
    val filesInZip = if (archive != null) getFilesInZip(archive.value.path) else null
    // Each flag's list index is the BackupContainerData code it stands for; an index with no
    // matching code draws nothing.
    params.forEachIndexed { index, param ->
        val item = BackupContainerData.getByCodeOrNull(index) ?: return@forEachIndexed
        // An item is usable only when the whole list is enabled and, with an archive, its fileName
        // is among the archive's entries: an item missing from the zip is shown grey and cannot be
        // toggled.
        val itemEnabled = enabled.value && (filesInZip == null || filesInZip.contains(item.fileName))
        Row(modifier = Modifier.fillMaxWidth().padding(0.dp, 5.dp, 0.dp, 0.dp).height(40.dp).background(AppColors.LIGHT_GRAY.value),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The checkbox writes straight into the caller's list, so the isValidBackup check in
            // filesTabsContent sees the change on the next recomposition.
            Checkbox(checked = param.value, onCheckedChange = { param.value = it }, enabled = itemEnabled,
                colors = CheckboxDefaults.colors(checkedColor = AppColors.DARK_LILAC.value))
            // Disabled items use the dark grey text color to match the disabled checkbox.
            Text(text = item.description, color = if (itemEnabled) AppColors.BLACK.value else AppColors.DARK_GRAY.value, maxLines = 1)
        }
    }
}
