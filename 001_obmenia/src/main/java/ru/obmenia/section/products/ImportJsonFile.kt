/*
 * A suspend block that lets the user pick a JSON file and loads it into the product table. It
 * opens a file dialog, takes the first chosen file and parses it with readJsonProductFile. It
 * reports the opening step through ImportPathSelected, and raises the loading flag only while
 * parsing.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.products.classes.ProductSectionInfo

internal class ImportJsonFile(
    private val productSection: MutableState<ProductSectionInfo>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // folderDialog fills this list with the user's selection, and it stays empty if nothing is
        // chosen.
        val fileList = mutableStateListOf<FileStatus>()
        // The two throwaway mutableStateOf("") arguments are not read again after the call.
        folderDialog(
            fileList,
            mutableStateOf(""),
            FileDialogType.OPEN_FILE,
            mutableStateOf(""),
            filter = listOf(FileNameExtensionFilter("json", "json"))
        )
        // An empty list means no file was selected, so the table and the loading flag are left
        // unchanged.
        if (fileList.isNotEmpty()) {
            productSection.value.isLoading.value = true
            // Only the first selected file is used. The parsed table's current value replaces the
            // section's table in a single assignment.
            productSection.value.productTable.value = readJsonProductFile(
                fileList.first().file.value.absolutePath,
                ImportPathSelected(scope, connectData)
            ).value
            productSection.value.isLoading.value = false
        }
    }
}
