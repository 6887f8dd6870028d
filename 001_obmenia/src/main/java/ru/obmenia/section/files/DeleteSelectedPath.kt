/*
 * Deletes the right-clicked file or folder on the scale and removes it from the local content list
 * only when the scale reports success.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.deleteFileOrFolderOnScale

internal fun deleteSelectedPath(
    selectedPathForRightClick: MutableState<String>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    list: MutableList<ContentType>
) {

    if (deleteFileOrFolderOnScale(selectedPathForRightClick.value, scope, connectData)) {
        removeItem(list, selectedPathForRightClick.value)
    }
    // The selection is reset even after a failed delete, so it no longer points at that path.
    selectedPathForRightClick.value = ""
}
