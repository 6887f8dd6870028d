/*
 * Shows a modal browser over the storage of a connected scale and hands the chosen entry paths
 * back to the caller. scaleExplorerButton owns the entry list. It clears the list and passes it to
 * getContentsListFromFolder before opening scaleExplorerDialog, which draws the tree through
 * recursive contentElementRow calls. Checkbox clicks go through selectItems and unSelectItems,
 * which keep each entry's selected flag in step with the dialog's list of picked paths.
 * Right-click menus first store the target path in a shared state; a confirmation dialog then runs
 * deletion or folder creation on Dispatchers.IO. removeItem and addItem edit the entry tree,
 * matching entries by their full path string.
 */
package ru.obmenia.section.files

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.PointerMatcher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.onClick
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import androidx.compose.ui.window.WindowPosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.confirmButton
import ru.obmenia.elements.confirmDialog
import ru.obmenia.elements.customDropdownMenuItem
import ru.obmenia.elements.newFolderDialog
import ru.obmenia.elements.requestButton
import ru.obmenia.main.driverInWork
import ru.obmenia.main.driverWrapper.getContentsListFromFolder
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.FileType
import ru.obmenia.main.resString

/**
 * Composes nothing unless dialogState is true. The caller owns list, and list may be filled after
 * the dialog opens: as a snapshot state list, its changes recompose the rows. confirmClick only
 * runs from the save button and receives the live selection list, followed by closing the dialog.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun scaleExplorerDialog(
    dialogState: MutableState<Boolean>,
    scope: CoroutineScope,
    multipleChoice: Boolean, //—Ä–µ–∂–∏–º, –≥–¥–µ –º–æ–∂–Ω–æ –≤—ã–±–∏—Ä–∞—Ç—å –Ω–µ—Å–∫–æ–ª—å–∫–æ –ø–æ–∑–∏—Ü–∏–π
    folderOnly: Boolean, //—Ä–µ–∂–∏–º, –≥–¥–µ —Ç–æ–ª—å–∫–æ –ø–∞–ø–∫–∏
    connectData: MutableState<ScaleConnectData>, //–ø–æ–¥–∫–ª—é—á–µ–Ω–∏–µ –∫ –≤–µ—Å–∞–º –∏ –ø–∞—Ä–∞–º–µ—Ç—Ä—ã –ø–æ–¥–∫–ª—é—á–µ–Ω–∏—è
    confirmClick: (List<String>) -> Unit, //–∫–æ–º–∞–Ω–¥–∞ –ø–æ –Ω–∞–∂–∞—Ç–∏—é "–ü–æ–¥—Ç–≤–µ—Ä–¥–∏—Ç—å"
    list: MutableList<ContentType> = mutableStateListOf() //–æ—Ç–æ–±—Ä–∞–∂–∞–µ–º—ã–π —Å–ø–∏—Å–æ–∫ –Ω–∞–∑–≤–∞–Ω–∏–π —ç–ª–µ–º–µ–Ω—Ç–æ–≤ –∏ –ø–∞–ø–æ–∫ –Ω–∞ –≤–µ—Å–∞—Ö
) {
    // Every remember below sits inside this branch, so closing the dialog drops the selection, the
    // right-click path and the menu flags; the next opening starts with an empty selection.
    if (dialogState.value) {
        val confirmDeleteItemWindow: MutableState<Boolean> = remember { mutableStateOf(false) } // –ø–æ–∫–∞–∑–∞—Ç—å –æ–∫–Ω–æ –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è —É–¥–∞–ª–µ–Ω–∏—è
        val confirmCreateNewItemWindow: MutableState<Boolean> = remember { mutableStateOf(false) } // –ø–æ–∫–∞–∑–∞—Ç—å –æ–∫–Ω–æ –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è —Å–æ–∑–¥–∞–Ω–∏—è –ø–∞–ø–∫–∏

        val dataList = remember { mutableStateListOf<String>() } // —Å–ø–∏—Å–æ–∫ –ø—É—Ç–µ–π —ç–ª–µ–º–µ–Ω—Ç–æ–≤, –≤—ã–±—Ä–∞–Ω–Ω—ã—Ö –≤ —Ä–µ–∂–∏–º–µ –≤—ã–±–æ—Ä–∞ –Ω–µ—Å–∫–æ–ª—å–∫–∏—Ö —ç–ª–µ–º–µ–Ω—Ç–æ–≤
        val selectedPathForRightClick: MutableState<String> = remember { mutableStateOf("") } //–ø—É—Ç—å, –≤ –∫–æ—Ç–æ—Ä–æ–º –ø—Ä–æ–∏–∑–æ—à–ª–æ –ø—Ä–∞–≤–æ–µ –Ω–∞–∂–∞—Ç–∏–µ
        val rowRightClickExpanded: MutableState<Boolean> = remember { mutableStateOf(false) } // –ø–æ–∫–∞–∑–∞—Ç—å –æ–∫–Ω–æ –ø–æ—è–≤–ª–µ–Ω–∏—è –º–µ–Ω—é –ø–æ –ø—Ä–∞–≤–æ–º—É –∫–ª–∏–∫—É —Å—Ç—Ä–æ–∫–∏ —ç–ª–µ–º–µ–Ω—Ç–∞ –∏–ª–∏ –æ–∫–Ω–∞
        // The window is a fixed 400 by 450 dp, centred, and is built again on each recomposition
        // of this branch.
        val position: WindowPosition = WindowPosition(Alignment.Center)
        val state: DialogState = DialogState(position = position, size = DpSize(400.dp, 450.dp))
        Dialog(
            onCloseRequest = { dialogState.value = false },
            state = state,
            undecorated = true,
            resizable = false
        ) {
            // Closing goes through onCloseRequest or the two buttons, which all set dialogState to
            // false and remove this whole branch from composition.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    // frame drawn around the undecorated dialog
                    .drawBehind { drawRect(AppColors.LIGHT_GRAY.value) },
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false
            ) {
                // The 2 dp padding applied before the white background leaves a 2 dp strip of the
                // gray drawn by the outer Box visible on every side.
                Column(
                    modifier = Modifier
                        .padding(2.dp)
                        .background(AppColors.WHITE.value)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The header is a fixed label and does not follow the folder being
                        // browsed.
                        Text("../DeviceStorage/", modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp))
                    }
                    // –≤—Å–µ —ç–ª–µ–º–µ–Ω—Ç—ã –¥–∏—Ä–µ–∫—Ç–æ—Ä–∏–∏  //
                    val scrollStateTabsList: ScrollState = rememberScrollState()
                    // The weight lets this listing area take the height left between the header
                    // and the button row.
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 20.dp,
                                top = 0.dp,
                                end = 20.dp,
                                bottom = 10.dp)
                            .weight(1f, true)
                            .height(350.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A secondary mouse button click anywhere in the listing opens the
                        // delete-only menu below. That menu's selectItem does nothing, so a delete
                        // confirmed from it acts on whatever path selectedPathForRightClick
                        // already holds; after a cancel, that value is the empty string.
                        Column(
                            modifier = Modifier
                                .background(AppColors.LIGHT_GRAY.value)
                                .padding(10.dp).fillMaxSize()
                                .verticalScroll(scrollStateTabsList)
                                .onClick(
                                    matcher = PointerMatcher.mouse(PointerButton.Secondary),
                                    onClick = { rowRightClickExpanded.value = true }
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            //–º–µ–Ω—é –ø—Ä–∞–≤–æ–π –∫–Ω–æ–ø–∫–∏
                            dropDownMenu(
                                rowRightClickExpanded = rowRightClickExpanded,
                                deleteConfirm = confirmDeleteItemWindow,
                                newFolderConfirm = confirmCreateNewItemWindow,
                                withDelete = true,
                                withCreateNewFolder = false,
                                selectItem = {}
                            )
                            // Only top-level entries are iterated here; contentElementRow draws
                            // nested entries itself. The top-level list is passed as originalList,
                            // so single-choice clearing covers the whole tree. Each pass wraps the
                            // entry in a new, unremembered state holder.
                            list.forEach { item ->
                                contentElementRow(
                                    scope = scope,
                                    content = mutableStateOf(item),
                                    multipleChoice = multipleChoice,
                                    folderOnly = folderOnly,
                                    originalList = list,
                                    filePathList = dataList,
                                    connectData = connectData,
                                    deleteConfirm = confirmDeleteItemWindow,
                                    newFolderConfirm = confirmCreateNewItemWindow,
                                    selectedPathForRightClick = selectedPathForRightClick,
                                    rightClickSelect = {
                                        rightClickSelect(selectedPathForRightClick, item)
                                    },
                                    // several entries may be picked only in multiple choice mode;
                                    // in single choice mode a new click replaces the earlier pick
                                    selectItem = {
                                        selectItems(list, dataList, item, multipleChoice)
                                    }
                                )
                            }
                        }
                        // The scrollbar and the listing Column share scrollStateTabsList, so
                        // dragging either moves the other.
                        val adapter = rememberScrollbarAdapter(scrollStateTabsList)
                        VerticalScrollbar(
                            modifier = Modifier.width(5.dp),
                            adapter = adapter,
                        )
                    }
                    //  –∫–Ω–æ–ø–∫–∏ "–ø–æ–¥—Ç–≤–µ—Ä–¥–∏—Ç—å" –∏ "–æ—Ç–º–µ–Ω–∏—Ç—å"  //
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 15.dp)
                            .padding(bottom = 15.dp)
                            .fillMaxWidth()
                            .height(30.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // —Å–æ—Ö—Ä–∞–Ω–∏—Ç—å
                        confirmButton(
                            text = resString.buttonForSave,
                            onClick = {
                                confirmClick(dataList)
                                dialogState.value = false
                            }
                        )
                        // –æ—Ç–º–µ–Ω–∏—Ç—å
                        confirmButton(
                            text = resString.buttonForCancel,
                            onClick = { dialogState.value = false }
                        )
                    }
                }
            }
        }
        //  –æ–∫–Ω–æ –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è —É–¥–∞–ª–µ–Ω–∏—è —ç–ª–µ–º–µ–Ω—Ç–∞ –¥–∏—Ä–µ–∫—Ç–æ—Ä–∏–∏
        val deleteAction: () -> Unit = {
            scope.launch(Dispatchers.IO) {
                // Runs on Dispatchers.IO, off the UI thread. It receives the path state itself
                // rather than its current text.
                deleteSelectedPath(
                    selectedPathForRightClick = selectedPathForRightClick,
                    scope = scope,
                    connectData = connectData,
                    list = list
                )
            }
        }
        // Lives inside the dialog branch but outside the Dialog window, so it can only be open
        // while the explorer is shown. Declining clears the stored right-click path.
        confirmDialog(
            title = resString.commandDeleteFileOrFolderOnScale,
            text = resString.confirmQuestionForDeleteFileOrFolder,
            dialogState = confirmDeleteItemWindow,
            confirmedAnswer = deleteAction,
            notConfirmedAnswer = { selectedPathForRightClick.value = "" }
        )
        //  –æ–∫–Ω–æ –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è —Å–æ–∑–¥–∞–Ω–∏—è –Ω–æ–≤–æ–π –ø–∞–ø–∫–∏ –∏ –¥–µ–π—Å—Ç–≤–∏—è –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è –∏–ª–∏ –æ—Ç–º–µ–Ω—ã
        newFolderDialog(
            dialogState = confirmCreateNewItemWindow,
            confirmedAnswer = { name ->
                scope.launch(Dispatchers.IO) {
                    // The name typed in newFolderDialog arrives as name; the parent is whatever
                    // path the folder row's right-click stored.
                    createFolderAt(selectedPathForRightClick, name, scope, connectData, list)
                }
            },
            notConfirmedAnswer = { selectedPathForRightClick.value = "" }
        )
    }
}

/**
 * Walks the tree depth first. For every selected entry it removes one occurrence of its name from
 * filePathList and clears its flag. It also descends into every non-empty folderContent, whether
 * or not that folder was selected.
 */
internal fun unSelectItems(
    list: MutableList<ContentType>,
    filePathList: MutableList<String>,
) {
    list.forEach {
        if (it.selected.value) {
            // remove drops only the first equal string, so the path list stays consistent only
            // while selectItems adds each path once per selection.
            filePathList.remove(it.name.value)
            it.selected.value = false
        }
        // Recursion stops at entries with empty folderContent, which includes files and folders
        // whose contents are not loaded.
        if (it.folderContent.isNotEmpty()) unSelectItems(it.folderContent, filePathList)
    }
}

/**
 * Matching compares full path strings. For example, with removedPath "/a/b", an entry named "/a/b"
 * disappears wherever it sits, but "/a/b2" stays.
 */
internal fun removeItem(list: MutableList<ContentType>, removedPath: String) {
    list.removeIf {
        // Entries named removedPath are removed at every depth; a folder goes with its contents.
        it.name.value == removedPath
    }
    // Recursion runs after the removal at this level, so children of a removed folder are not
    // visited at all.
    list.forEach {
        removeItem(it.folderContent, removedPath)
    }
}

// Adds a folder entry inside the folder named currentPath (searched recursively),
// or at the top level when currentPath is empty.
internal fun addItem(
    list: MutableList<ContentType>,
    currentPath: String,
    newItemPath: String
) {
    // An empty currentPath means the new folder belongs at the top level.
    if (currentPath != "") {

        // Only folders at this level are candidates, so a file whose name equals currentPath never
        // receives children.
        val listFolders =
            list.filter { it.type.value == FileType.FOLDER }

        // When no folder at this level matches, every folder's contents are searched recursively
        // and the function returns. More than one branch can therefore receive the entry if
        // duplicate names exist at different depths.
        val item = listFolders
            .firstOrNull { it.name.value == currentPath } ?: run {
            listFolders
                .forEach {
                    addItem(it.folderContent, currentPath, newItemPath)
                }
            return
        }

        // A matching folder with empty folderContent is left unchanged; only a folder whose
        // children are already in the list gains the new entry.
        if (item.folderContent.isNotEmpty()) {
            // Looks up the same folder again by name. For a folder "/A" holding "/A/x", adding
            // "/A/new" and then sorting gives "/A/new" before "/A/x", because 'n' comes before
            // 'x'.
            listFolders.first { it.name.value == currentPath }
                .folderContent.add(
                    ContentType(
                        type = mutableStateOf(FileType.FOLDER),
                        name = mutableStateOf(newItemPath)
                    )
                )
            // Sorting uses plain String order on the full path, so uppercase names come before
            // lowercase ones: "/A/Z" sorts ahead of "/A/a".
            item.folderContent.sortBy { it.name.value }
        }
    } else {
        // The new top-level entry is always typed FOLDER and starts with empty contents.
        list.add(
            ContentType(
                type = mutableStateOf(FileType.FOLDER),
                name = mutableStateOf(newItemPath)
            )
        )
        // The top level is re-sorted by full name after each insertion.
        list.sortBy { it.name.value }
    }
}

/**
 * Stores the entry's full path, not the label shown on screen, because the delete and create
 * actions need the whole path.
 */
internal fun rightClickSelect(
    selectedPathForRightClick: MutableState<String>,
    content: ContentType
) {
    selectedPathForRightClick.value = content.name.value
}

/**
 * Keeps the entry's selected flag and filePathList in step. In multiple choice mode only the
 * clicked entry toggles, and list is not used.
 */
internal fun selectItems(
    list: MutableList<ContentType>,
    filePathList: MutableList<String>,
    content: ContentType,
    multipleChoice: Boolean
) {
    if (multipleChoice) {
        content.selected.value = !content.selected.value
    } else {
        // The old flag must be read before unSelectItems clears it. Otherwise a second click on
        // the only selected entry would select it again instead of deselecting it.
        val itemSelected = content.selected.value
        // Example: A is selected and B is clicked. A's path is removed and its flag cleared, then
        // B is set to true. Clicking B again leaves nothing selected.
        unSelectItems(list, filePathList)
        content.selected.value = !itemSelected
    }

    // After a single-choice deselect, unSelectItems has already removed the path, so this remove
    // finds nothing and changes nothing.
    if (content.selected.value) {
        filePathList.add(content.name.value)
    } else {
        filePathList.remove(content.name.value)
    }
}

/**
 * A context menu whose items only raise confirmation flags; the actual work happens in the dialogs
 * that watch deleteConfirm and newFolderConfirm.
 */
@Composable
internal fun dropDownMenu(
    rowRightClickExpanded: MutableState<Boolean>,
    deleteConfirm: MutableState<Boolean>,
    newFolderConfirm: MutableState<Boolean>,
    withCreateNewFolder: Boolean,
    withDelete: Boolean,
    selectItem: () -> Unit
) {
    // Visibility depends entirely on rowRightClickExpanded; dismissing the menu sets it back to
    // false.
    DropdownMenu(
        expanded = rowRightClickExpanded.value, onDismissRequest =
        { rowRightClickExpanded.value = false },
        modifier = Modifier.width(IntrinsicSize.Max),
        offset = DpOffset(
            x = if (withDelete) {
                // Every call in this file passes withDelete = true, so the menu opens with no
                // offset. The 100 and -170 dp shift applies only to a delete-less menu.
                0.dp
            } else {
                100.dp
            }, y = if (withDelete) {
                0.dp
            } else {
                (-170).dp
            }
        )
    ) {
        // The confirmation flag is set before selectItem stores the path, and both happen in one
        // click handler. The dialog therefore sees the new path when it appears.
        if (withDelete) {
            customDropdownMenuItem(
                text = resString.delete,
                fontSize = 10.sp,
                onClick = {
                    deleteConfirm.value = true
                    selectItem()
                },
                expanded = rowRightClickExpanded
            )
        }

        // Offered only where the caller asks for it: for folder rows, and never from the
        // background of the listing.
        if (withCreateNewFolder) {
            customDropdownMenuItem(
                text = resString.createNewFileButton,
                fontSize = 10.sp,
                onClick = {
                    newFolderConfirm.value = true
                    selectItem()
                },
                expanded = rowRightClickExpanded
            )
        }
    }
}

// Draws a single row of the explorer list: a selection marker, a folder or file icon, the name,
// and a right-click menu, followed by the rows for the children of an opened folder.
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun contentElementRow(
    scope: CoroutineScope,
    content: MutableState<ContentType>,
    multipleChoice: Boolean,
    folderOnly: Boolean,
    originalList: MutableList<ContentType>,
    filePathList: MutableList<String>,
    connectData: MutableState<ScaleConnectData>,
    deleteConfirm: MutableState<Boolean>,
    newFolderConfirm: MutableState<Boolean>,
    selectedPathForRightClick: MutableState<String>,
    padding: Int = 0,
    rightClickSelect: () -> Unit,
    selectItem: () -> Unit

) {
    // Each row keeps its own menu flag, so opening one row's menu does not open the others.
    val rowRightClickExpanded = remember { mutableStateOf(false) }

    // The start padding grows by 5 dp per nesting level, which produces the tree indentation.
    Row(
        modifier = Modifier
            .padding(start = padding.dp)
            .onClick(
                matcher = PointerMatcher.mouse(PointerButton.Secondary),
                onClick = { rowRightClickExpanded.value = true }
            ),
        verticalAlignment = Alignment.Top
    ) {
        // The checkbox appears only on entries that can be picked: folders when folderOnly is set,
        // files otherwise. With folderOnly false, a folder row has no checkbox and cannot be
        // selected from here.
        if ((folderOnly && content.value.type.value == FileType.FOLDER) || (!folderOnly && content.value.type.value == FileType.FILE)) {
            Column(
                modifier = Modifier
                    .clickable(
                        onClick = selectItem
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A 12 dp black square with 1 dp padding, then a white fill, leaves a 1 dp black
                // border.
                Box(
                    modifier = Modifier
                        .padding(top = 1.dp)
                        .size(12.dp)
                        .background(AppColors.BLACK.value)
                        .padding(1.dp)
                        .background(AppColors.WHITE.value),
                    contentAlignment = Alignment.Center
                ) {
                    // The check mark reads the entry's own selected state, so a toggle in
                    // selectItems recolors only this box.
                    if (content.value.selected.value)
                        Icon(
                            imageVector = AppButtonsIcon.CHECK.icon,
                            contentDescription = ""
                        )
                }

            }
        }
        // Clicking the name is separate from clicking the checkbox: this part opens or closes
        // folders rather than changing the selection list directly.
        Column(
            verticalArrangement = Arrangement.Bottom
        ) {
            // Handles a click on the name off the UI thread
            val folderClick: () -> Unit = {
                scope.launch(Dispatchers.IO) {
                    // The connection is checked again inside the coroutine because it may have
                    // dropped by the time this runs. A folder opens or closes, a file is picked.
                    if (connectData.value.isConnected.value) {
                        folderClick(content, scope, connectData, selectItem)
                    }
                }
            }
            // Name clicks are disabled while the connection is down or while driverInWork is true.
            Row(
                modifier = Modifier
                    .clickable(enabled = connectData.value.isConnected.value && !driverInWork.value, role = Role.Button, onClick = folderClick),
                verticalAlignment = Alignment.Bottom
            ) {
                // In folderOnly mode, file rows show no icon or name, only their menu.
                if ((content.value.type.value == FileType.FILE && !folderOnly) || content.value.type.value == FileType.FOLDER) {
                    // A folder counts as open when its folderContent is non-empty, so an empty
                    // folder always shows the closed icon.
                    Icon(
                        imageVector = if (content.value.type.value == FileType.FILE && !folderOnly)
                            AppButtonsIcon.UPLOAD_FILE.icon
                        else if (content.value.folderContent.isNotEmpty())
                            AppButtonsIcon.FOLDER_OPEN.icon
                        else
                            AppButtonsIcon.FOLDER.icon,
                        contentDescription = null,
                        modifier = Modifier.height(15.dp),
                        tint = AppColors.DARK_LILAC.value
                    )
                    // Shows only the part after the last '/'. For "/data/log.txt" it shows
                    // "log.txt"; a name ending in '/' shows an empty label.
                    Text(
                        text = content.value.name.value.split('/').last(),
                        color = AppColors.BLACK.value,
                        fontSize = 11.sp,
                        maxLines = 1,
                        style = TextStyle(
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
                // The menu's selectItem is rightClickSelect, so choosing an item stores this row's
                // path for the confirmation dialogs.
                dropDownMenu(
                    rowRightClickExpanded = rowRightClickExpanded,
                    deleteConfirm = deleteConfirm,
                    newFolderConfirm = newFolderConfirm,
                    withCreateNewFolder = content.value.type.value == FileType.FOLDER,
                    withDelete = true,
                    selectItem = rightClickSelect
                )
            }
        }

    }
    // Child rows are emitted after this Row into the caller's Column, so they appear below their
    // folder rather than beside it.
    if ((content.value.type.value == FileType.FOLDER && content.value.folderContent.isNotEmpty())) {
        // originalList stays the top-level list at every depth, so single-choice clearing still
        // reaches entries outside the clicked folder.
        content.value.folderContent.forEach { it ->

            contentElementRow(
                scope = scope,
                content = mutableStateOf(it),
                multipleChoice = multipleChoice,
                folderOnly = folderOnly,
                originalList = originalList,
                filePathList = filePathList,
                connectData = connectData,
                deleteConfirm = deleteConfirm,
                newFolderConfirm = newFolderConfirm,
                selectedPathForRightClick = selectedPathForRightClick,
                padding = padding + 5,
                rightClickSelect = {
                    rightClickSelect(selectedPathForRightClick, it)
                },
                selectItem = {
                    selectItems(originalList, filePathList, it, multipleChoice)
                })
        }
    }

}

/**
 * Owns the entry list and the open flag, and passes both to scaleExplorerDialog.
 */
@Composable
fun scaleExplorerButton(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    buttonEnabled: Boolean = true,
    confirmClick: (List<String>) -> Unit,
    multipleChoice: Boolean = false,
    folderOnly: Boolean = false
) {
    // Both remembers outlive the dialog, so the entry list persists between openings until the
    // next click clears it.
    val scaleExplorerDialogState = remember { mutableStateOf(false) }
    // Each click empties this list and refills it from the device before the dialog shows it.
    val list                     = remember { mutableStateListOf<ContentType>() }

    // The button is disabled while the dialog is open, which prevents a second load into the same
    // list.
    requestButton(
        enabled = connectData.value.notBroadcastModeCheck() && buttonEnabled && !scaleExplorerDialogState.value,
        buttonType = AppButtonsIcon.FOLDER_OPEN,
        click = {
            // Clear previous command output and load the default folder before showing the dialog
            connectData.value.commandResults.value = ""
            connectData.value.executableCommand.value = ""
            list.clear()
            getContentsListFromFolder(contentList = list, scope = scope, connectData = connectData)
            scaleExplorerDialogState.value = true
        }
    )

    // Composed on every pass, but it draws nothing until the click sets scaleExplorerDialogState
    // to true.
    scaleExplorerDialog(
        scaleExplorerDialogState,
        scope,
        multipleChoice,
        folderOnly,
        connectData,
        confirmClick,
        list
    )
}
