package ru.obmenia.section.files

import androidx.compose.foundation.PointerMatcher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.onClick
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverInWork
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.FileType

// Draws a single row of the explorer list: a selection marker, a folder or file icon, the name,
// and a right-click menu, followed by the rows for the children of an opened folder.
@Composable
private fun contentElementRow(
    scope: CoroutineScope,
    content: MutableState<ContentType>,
    multipleChoice: Boolean,
    folderOnly: Boolean,
    originalList: List<ContentType>,
    filePathList: List<String>,
    connectData: MutableState<ScaleConnectData>,
    deleteConfirm: MutableState<Boolean>,
    newFolderConfirm: MutableState<Boolean>,
    selectedPathForRightClick: MutableState<String>,
    padding: Int = 0,
    rightClickSelect: () -> Unit,
    selectItem: () -> Unit

) {
    // Menu visibility is kept per row and remembered, so it survives recomposition.
    val rowRightClickExpanded = remember { mutableStateOf(false) }

    // Only the secondary mouse button opens the row menu. Primary clicks go to the inner clickable
    // areas.
    Row(
        modifier = Modifier
            .padding(start = padding.dp)
            .onClick(
                matcher = PointerMatcher.mouse(PointerButton.Secondary),
                onClick = { rowRightClickExpanded.value = true }
            ),
        verticalAlignment = Alignment.Top
    ) {
        // The check box shows only for the kind that can be picked: folders in folder-only mode,
        // files otherwise.
        if ((folderOnly && content.value.type.value == FileType.FOLDER) || (!folderOnly && content.value.type.value == FileType.FILE)) {
            Column(
                modifier = Modifier
                    .clickable(
                        onClick = selectItem
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .padding(top = 1.dp)
                        .size(12.dp)
                        .background(AppColors.BLACK.value)
                        .padding(1.dp)
                        .background(AppColors.WHITE.value),
                    contentAlignment = Alignment.Center
                ) {
                    // The check mark follows the selected flag of this entry.
                    if (content.value.selected.value)
                        Icon(
                            imageVector = AppButtonsIcon.CHECK.icon,
                            contentDescription = ""
                        )
                }

            }
        }
        Column(
            verticalArrangement = Arrangement.Bottom
        ) {
            // Handles a click on the name off the UI thread
            val folderClick: () -> Unit = {
                scope.launch(Dispatchers.IO) {
                    // The connection is checked again inside the coroutine because it may have
                    // dropped by the time this runs. Folder names do nothing here.
                    if (content.value.type.value == FileType.FILE && connectData.value.isConnected.value) {
                        selectItem()
                    }
                }
            }
            // Clicks on the name are ignored while the scale is disconnected or while driverInWork
            // is set.
            Row(
                modifier = Modifier
                    .clickable(enabled = connectData.value.isConnected.value && !driverInWork.value, role = Role.Button, onClick = folderClick),
                verticalAlignment = Alignment.Bottom
            ) {
                // Files are hidden in folder-only mode, but the menu below is still added to the
                // row.
                if ((content.value.type.value == FileType.FILE && !folderOnly) || content.value.type.value == FileType.FOLDER) {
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
                    // Only the last path segment is shown, so "a/b/c.txt" shows as "c.txt".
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
                dropDownMenu(
                    expanded = rowRightClickExpanded,
                    deleteConfirm = deleteConfirm,
                    newFolderConfirm = newFolderConfirm,
                    isFolder = content.value.type.value == FileType.FOLDER,
                    isFileInScales = true,
                    rightClickSelect = rightClickSelect
                )
            }
        }

    }
    // Child rows are drawn right after the parent row and indented 5 dp further, so a row two
    // levels down sits at 10 dp. Recursion stops at files and at folders whose content is empty.
    if ((content.value.type.value == FileType.FOLDER && content.value.folderContent.isNotEmpty())) {
        // Each child gets its own selection callback, so picking it runs selectItems against the
        // full original list.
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
