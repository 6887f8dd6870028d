package ru.obmenia.main.settings

import androidx.compose.runtime.MutableState

class FirstFolderSetter(
    private val defaultProductsImageScaleFolder: MutableState<String>
) : (List<String>) -> Unit {
    /**
     * Keeps only the first path; an empty list leaves the current folder unchanged.
     */
    override fun invoke(filePaths: List<String>) {
        if (filePaths.isNotEmpty()) { // Если список не пуст
            defaultProductsImageScaleFolder.value = filePaths[0] // Присвоение значения первого элемента списка
        }
    }
}
