/*
 * Saves the section's product table to a JSON file the user picks. Each invoke launches an IO
 * coroutine and opens a save dialog with a json filter and the default name ProductData.json. If a
 * file was chosen, it raises the section's loading flag, writes the table to that file's absolute
 * path, then lowers the flag.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.swing.filechooser.FileNameExtensionFilter
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.products.classes.ProductSectionInfo

class ProductJsonSaveAction(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            // Starts empty on every invoke, and folderDialog fills it with the chosen file's
            // status.
            val fileStatusList = mutableListOf<FileStatus>()
            // The second and fifth dialog parameters keep their defaults
            folderDialog(
                fileStatusList,
                fileDialogType = FileDialogType.SAVE_FILE,
                currentDirectory = mutableStateOf(""),
                filter = listOf(
                    FileNameExtensionFilter("json", "json")
                ),
                savingFileName = "ProductData.json"
            )
            // An empty list means no file was picked, so nothing is written and the loading flag
            // is left alone.
            if (fileStatusList.isNotEmpty()) {
                productSection.value.isLoading.value = true
                writeJsonProductFile(
                    productSection.value.productTable,
                    fileStatusList.first().file.value.absolutePath,
                    ExportPathSelected(scope, connectData)
                )
                // Reached only after writeJsonProductFile returns normally.
                productSection.value.isLoading.value = false
            }
        }
    }
}
