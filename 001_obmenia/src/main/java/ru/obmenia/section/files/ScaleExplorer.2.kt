package ru.obmenia.section.files

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.customDropdownMenuItem
import ru.obmenia.main.enums.FileType
import ru.obmenia.main.resString

private fun unSelectItems(
    list: MutableList<ContentType>,
    filePathList: MutableList<String>,
) {
    list.forEach {
        if (it.selected.value) {
            // Selected names are dropped from filePathList while clearing, so the list and the
            // flags stay in step.
            filePathList.remove(it.name.value)
            it.selected.value = false
        }
        // Nested folders are cleared too, so a single-mode click leaves only one item selected in
        // the whole tree.
        if (it.folderContent.isNotEmpty()) unSelectItems(it.folderContent, filePathList)
    }
}

private fun removeItem(list: MutableList<ContentType>, removedPath: String) {
    list.removeIf {
        // Only non-folder entries are removed, at every depth; a folder whose name equals
        // removedPath stays.
        it.type.value != FileType.FOLDER && it.name.value == removedPath
    }
    list.forEach {
        removeItem(it.folderContent, removedPath)
    }
}

// Adds a folder entry inside the folder named currentPath (searched recursively),
// or at the top level when currentPath is empty.
private fun addItem(
    list: MutableList<ContentType>,
    currentPath: String,
    newItemPath: String
) {
    if (currentPath != "") {

        val listFolders =
            list.filter { it.type.value == FileType.FOLDER }

        // When no folder at this level has that name, each folder's contents are searched and
        // nothing is added at this level.
        val item = listFolders
            .firstOrNull { it.name.value == currentPath } ?: run {
            listFolders
                .forEach {
                    addItem(it.folderContent, currentPath, newItemPath)
                }
            return
        }

        if (item.folderContent.isNotEmpty()) {
            listFolders.first { it.name.value == currentPath }
                .folderContent.add(
                    ContentType(
                        type = mutableStateOf(FileType.FOLDER),
                        name = mutableStateOf(newItemPath)
                    )
                )
            // Re-sorts by name so the new folder appears in order among its siblings.
            item.folderContent.sortBy { it.name.value }
        }
    } else {
        list.add(
            ContentType(
                type = mutableStateOf(FileType.FOLDER),
                name = mutableStateOf(newItemPath)
            )
        )
        list.sortBy { it.name.value }
    }
}

private fun rightClickSelect(
    selectedPathForRightClick: MutableState<String?>,
    content: ContentType
) {
    selectedPathForRightClick.value = content.name.value
}

private fun selectItems(
    list: MutableList<ContentType>,
    filePathList: MutableList<String>,
    content: ContentType,
    multipleChoice: Boolean
) {
    if (multipleChoice) {
        content.selected.value = !content.selected.value
    } else {
        // Read the old flag before unSelectItems clears it, so clicking an already selected item
        // in single mode leaves it deselected.
        val itemSelected = content.selected.value
        unSelectItems(list, filePathList)
        content.selected.value = !itemSelected
    }

    // Keeps filePathList matching the selected flags: names go in on select and out on deselect.
    if (content.selected.value) {
        filePathList.add(content.name.value)
    } else {
        filePathList.remove(content.name.value)
    }
}

@Composable
private fun dropDownMenu(
    rowRightClickExpanded: MutableState<Boolean>,
    deleteConfirm: MutableState<Boolean>,
    newFolderConfirm: MutableState<Boolean>,
    withCreateNewFolder: Boolean,
    withDelete: Boolean,
    selectItem: () -> Unit
) {
    DropdownMenu(
        expanded = rowRightClickExpanded.value, onDismissRequest =
        { rowRightClickExpanded.value = false },
        modifier = Modifier.width(IntrinsicSize.Max),
        offset = DpOffset(
            x = if (withDelete) {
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
        if (withDelete) {
            customDropdownMenuItem(
                text = resString.delete,
                textSize = 10.sp,
                onClick = {
                    deleteConfirm.value = true
                    selectItem()
                },
                expanded = rowRightClickExpanded
            )
        }

        if (withCreateNewFolder) {
            customDropdownMenuItem(
                text = resString.createNewFileButton,
                textSize = 10.sp,
                onClick = {
                    newFolderConfirm.value = true
                    selectItem()
                },
                expanded = rowRightClickExpanded
            )
        }
    }
}
