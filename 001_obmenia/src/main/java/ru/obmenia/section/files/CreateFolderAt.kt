/*
 * Creates a folder on the scale under the right-clicked path and, when the scale reports success,
 * adds it to the local content list. The right-click selection is cleared afterwards whether or
 * not creation succeeded.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.createFolderOnScale

internal fun createFolderAt(
    selectedPathForRightClick: MutableState<String>,
    folderName: String,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    list: MutableList<ContentType>
) {

    // A slash is added only for a non-empty parent, e.g. parent "" with name "new" gives "new",
    // and parent "a/b" gives "a/b/new".
    val path =
        selectedPathForRightClick.value + (if (selectedPathForRightClick.value != "") "/" else "") + folderName
    if (createFolderOnScale(path, scope, connectData)) {
        addItem(list, selectedPathForRightClick.value, path)
    }
    selectedPathForRightClick.value = ""
}
