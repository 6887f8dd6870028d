package ru.obmenia.section.files

import androidx.compose.foundation.PointerMatcher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.onClick
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import androidx.compose.ui.window.WindowPosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.confirmButton
import ru.obmenia.elements.confirmDialog
import ru.obmenia.elements.newFolderDialog
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.resString

/**
 * Shows the scale storage browser as a fixed-size undecorated dialog. Picked paths go to
 * confirmClick on save. With the default list the pane starts empty.
 */
@Composable
fun scaleExplorerDialog(
    dialogState: MutableState<Boolean>,
    scope: CoroutineScope,
    multipleChoice: Boolean, //—Ä–µ–∂–∏–º, –≥–¥–µ –º–æ–∂–Ω–æ –≤—ã–±–∏—Ä–∞—Ç—å –Ω–µ—Å–∫–æ–ª—å–∫–æ –ø–æ–∑–∏—Ü–∏–π
    folderOnly: Boolean, //—Ä–µ–∂–∏–º, –≥–¥–µ —Ç–æ–ª—å–∫–æ –ø–∞–ø–∫–∏
    connectData: MutableState<ScaleConnectData>, //–ø–æ–¥–∫–ª—é—á–µ–Ω–∏–µ –∫ –≤–µ—Å–∞–º –∏ –ø–∞—Ä–∞–º–µ—Ç—Ä—ã –ø–æ–¥–∫–ª—é—á–µ–Ω–∏—è
    confirmClick: (List<String>) -> Unit, //–∫–æ–º–∞–Ω–¥–∞ –ø–æ –Ω–∞–∂–∞—Ç–∏—é "–ü–æ–¥—Ç–≤–µ—Ä–¥–∏—Ç—å"
    list: List<ContentType> = mutableStateListOf() //–æ—Ç–æ–±—Ä–∞–∂–∞–µ–º—ã–π —Å–ø–∏—Å–æ–∫ –Ω–∞–∑–≤–∞–Ω–∏–π —ç–ª–µ–º–µ–Ω—Ç–æ–≤ –∏ –ø–∞–ø–æ–∫ –Ω–∞ –≤–µ—Å–∞—Ö
) {
    // Everything below, including the delete and new-folder dialogs, is composed only while
    // dialogState is true. Closing it drops the remembered flags, so each opening starts with
    // those windows hidden.
    if (dialogState.value) {
        val confirmDeleteItemWindow: MutableState<Boolean> = remember { mutableStateOf(false) } // –ø–æ–∫–∞–∑–∞—Ç—å –æ–∫–Ω–æ –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è —É–¥–∞–ª–µ–Ω–∏—è
        val confirmCreateNewItemWindow: MutableState<Boolean> = remember { mutableStateOf(false) } // –ø–æ–∫–∞–∑–∞—Ç—å –æ–∫–Ω–æ –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è —Å–æ–∑–¥–∞–Ω–∏—è –ø–∞–ø–∫–∏

        // Holds the paths handed to confirmClick on save. In single choice mode it holds at most
        // one path. If nothing was clicked it is passed on empty.
        val dataList = mutableStateListOf<String>() // —Å–ø–∏—Å–æ–∫ –ø—É—Ç–µ–π —ç–ª–µ–º–µ–Ω—Ç–æ–≤, –≤—ã–±—Ä–∞–Ω–Ω—ã—Ö –≤ —Ä–µ–∂–∏–º–µ –≤—ã–±–æ—Ä–∞ –Ω–µ—Å–∫–æ–ª—å–∫–∏—Ö —ç–ª–µ–º–µ–Ω—Ç–æ–≤
        // Set by a row's right click and read by the delete and create actions to know which entry
        // to act on. Both confirmation dialogs reset it to "" through changeDisplay.
        val selectedPathForRightClick: MutableState<String> = mutableStateOf("") //–ø—É—Ç—å, –≤ –∫–æ—Ç–æ—Ä–æ–º –ø—Ä–æ–∏–∑–æ—à–ª–æ –ø—Ä–∞–≤–æ–µ –Ω–∞–∂–∞—Ç–∏–µ
        val rowRightClickExpanded: MutableState<Boolean> = remember { mutableStateOf(false) } // –ø–æ–∫–∞–∑–∞—Ç—å –æ–∫–Ω–æ –ø–æ—è–≤–ª–µ–Ω–∏—è –º–µ–Ω—é –ø–æ –ø—Ä–∞–≤–æ–º—É –∫–ª–∏–∫—É —Å—Ç—Ä–æ–∫–∏ —ç–ª–µ–º–µ–Ω—Ç–∞ –∏–ª–∏ –æ–∫–Ω–∞
        val position: WindowPosition = WindowPosition(Alignment.Center)
        // resizable = false keeps this size, which the 350 dp list height and 30 dp button row are
        // laid out against.
        val state: DialogState = DialogState(position = position, size = DpSize(400.dp, 450.dp))
        Dialog(
            onCloseRequest = { dialogState.value = false },
            state = state,
            undecorated = true,
            resizable = false
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    // frame drawn around the undecorated dialog
                    .drawBehind { drawRect(AppColors.LIGHT_GRAY.value) },
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false
            ) {
                // Padding comes before background so the outer 2 dp of the gray rect stays
                // uncovered and shows as a border. Swapping the two would paint white over the
                // frame.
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
                        // A fixed label; it does not change with the entries shown below.
                        Text("../DeviceStorage/", modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp))
                    }
                    // –≤—Å–µ —ç–ª–µ–º–µ–Ω—Ç—ã –¥–∏—Ä–µ–∫—Ç–æ—Ä–∏–∏  //
                    val scrollStateTabsList: ScrollState = rememberScrollState()
                    // weight(1f, true) lets this row take the space left between the header and
                    // the button row inside the 450 dp dialog.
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
                        // The secondary-button handler is on the whole list column, so a right
                        // click on empty space also opens the menu. Only delete is offered there;
                        // creation is disabled for this menu.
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
                                expanded = rowRightClickExpanded,
                                deleteWindow = confirmDeleteItemWindow,
                                createWindow = confirmCreateNewItemWindow,
                                canDelete = true,
                                canCreate = false,
                                onDismiss = {}
                            )
                            list.forEach { item ->
                                contentElementRow(
                                    scope = scope,
                                    item = mutableStateOf(item),
                                    multipleChoice = multipleChoice,
                                    folderOnly = folderOnly,
                                    list = list,
                                    dataList = dataList,
                                    connectData = connectData,
                                    deleteWindow = confirmDeleteItemWindow,
                                    createWindow = confirmCreateNewItemWindow,
                                    selectedPath = selectedPathForRightClick,
                                    onRightClick = {
                                        selectedPathForRightClick.value = item.path
                                    },
                                    onClick = {
                                        // several entries may be picked only in multiple choice mode
                                        if (multipleChoice) {
                                            // Clicking a picked entry again unpicks it. For
                                            // example, clicking A, B, then A leaves just [B].
                                            if (dataList.contains(item.path)) dataList.remove(item.path)
                                            else dataList.add(item.path)
                                        } else {
                                            // Clearing before adding makes a new click replace the
                                            // earlier pick instead of adding to it.
                                            dataList.clear()
                                            dataList.add(item.path)
                                        }
                                    }
                                )
                            }
                        }
                        // Shares scrollStateTabsList with the list column, so the bar and the
                        // content always scroll together.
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
                // Runs on Dispatchers.IO so talking to the scale does not block the UI thread. The
                // target is whatever path selectedPathForRightClick holds when this runs.
                deleteSelected(
                    selectedPathForRightClick = selectedPathForRightClick,
                    scope = scope,
                    connectData = connectData,
                    list = list
                )
            }
        }
        // Composed outside the Dialog but inside the dialogState check, so it can appear only
        // while the browser is open. It is shown through confirmDeleteItemWindow, which the row
        // menus set.
        confirmDialog(
            title = resString.commandDeleteFileOrFolderOnScale,
            content = resString.confirmQuestionForDeleteFileOrFolder,
            displayDialog = confirmDeleteItemWindow,
            isDeleteFileMessage = true,
            onConfirmClick = deleteAction,
            changeDisplay = { selectedPathForRightClick.value = "" }
        )
        //  –æ–∫–Ω–æ –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è —Å–æ–∑–¥–∞–Ω–∏—è –Ω–æ–≤–æ–π –ø–∞–ø–∫–∏ –∏ –¥–µ–π—Å—Ç–≤–∏—è –ø–æ–¥—Ç–≤–µ—Ä–∂–¥–µ–Ω–∏—è –∏–ª–∏ –æ—Ç–º–µ–Ω—ã
        newFolderDialog(
            dialogState = confirmCreateNewItemWindow,
            onConfirmClick = { name ->
                scope.launch(Dispatchers.IO) {
                    // Runs off the UI thread. The folder name comes from the dialog, and the
                    // location from the right-clicked path.
                    createNewFolder(selectedPathForRightClick, name, scope, connectData, list)
                }
            },
            changeDisplay = { selectedPathForRightClick.value = "" }
        )
    }
}
