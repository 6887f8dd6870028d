/*
 * Writes a path into the folder state with all backslashes removed.
 */
package ru.obmenia.main.settings

import androidx.compose.runtime.MutableState

class FolderNameSetter(
    private val defaultProductsImageScaleFolder: MutableState<String>
) : (String) -> Unit {
    override fun invoke(path: String) {
        // For example, a\b is stored as ab.
        defaultProductsImageScaleFolder.value = path.replace("\\", "") // Удаление обратных слешей
    }
}
