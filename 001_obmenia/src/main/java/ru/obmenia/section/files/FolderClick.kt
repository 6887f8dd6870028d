/*
 * Handles a click on a tree entry. A folder toggles between collapsed and expanded, while a file
 * is passed to the selection callback. The global driverInWork flag is raised for the duration of
 * the call.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverInWork
import ru.obmenia.main.driverWrapper.getContentsListFromFolder
import ru.obmenia.main.enums.FileType

internal fun folderClick(
    content: MutableState<ContentType>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    selectItem: () -> Unit
) {
    driverInWork.value = true
    if (content.value.type.value == FileType.FOLDER) {
        // A non-empty child list means the folder is expanded, so clearing it collapses the
        // folder. An empty list is fetched from the scale, so an empty folder is fetched again on
        // every click.
        if (content.value.folderContent.isNotEmpty()) {
            content.value.folderContent.clear()
        } else {
            getContentsListFromFolder(content.value.name.value, content.value.folderContent, scope, connectData)
        }
    } else if (content.value.type.value == FileType.FILE) {
        selectItem()
    }
    driverInWork.value = false
}
