/*
 * Exports the product table to a zip file that the user picks. Invoking the action first closes
 * both the export and import dropdowns. It then opens a save dialog on an IO coroutine, suggesting
 * ProductData.zip as the file name. If the list passed to folderDialog holds an entry afterwards,
 * saveProductFile runs with the first entry's path, the table, the scope, the driver state and the
 * connection data. The section's loading flag is raised around that call.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import driver.MertechPrintScalesDriver

import javax.swing.filechooser.FileNameExtensionFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.FileDialogType
import ru.obmenia.section.files.FileStatus

internal class ExportProductAction(
    private val exportButtonExpanded: MutableState<Boolean>,
    private val importButtonExpanded: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val productSection: MutableState<ProductSectionInfo>,
    private val driver: MutableState<MertechPrintScalesDriver>,
    private val connectData: MutableState<ScaleConnectData>
) : () -> Unit {

    override fun invoke() {
        exportButtonExpanded.value = false
        importButtonExpanded.value = false
        // Runs on Dispatchers.IO, so the dialog and the save happen off the caller's thread.
        scope.launch(Dispatchers.IO) {
            // Filled by folderDialog; if it is still empty afterwards, the save is skipped.
            val file = mutableListOf<FileStatus>()
            folderDialog(
                file,
                fileDialogType = FileDialogType.SAVE_FILE,
                currentDirectory = mutableStateOf(""),
                filter = listOf(FileNameExtensionFilter("zip", "zip")),
                savingFileName = "ProductData.zip",
            )
            if (file.isNotEmpty()) {
                productSection.value.isLoading.value = true
                // Only the first entry is used, even if several are present.
                val filePath: String = file.first().file.value.absolutePath
                saveProductFile(
                    filePath,
                    productSection.value.productTable,
                    scope,
                    driver,
                    connectData
                )
                // Cleared only after saveProductFile returns; if that call throws, this line is
                // skipped and the flag stays true.
                productSection.value.isLoading.value = false
            }
        }
    }
}
