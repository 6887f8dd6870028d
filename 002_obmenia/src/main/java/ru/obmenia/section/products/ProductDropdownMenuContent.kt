/*
 * Builds the two entries of the product import dropdown. One entry imports product data from a zip
 * file chosen in an open dialog. The other imports directly from the scales. Both entries close
 * the dropdown through the shared importButtonExpanded state. The file entry runs the dialog and
 * openProductFile on an IO coroutine and sets productSection's loading flag around the load. The
 * scale entry is enabled, and calls importFromScale, only when notBroadcastModeCheck passes for
 * the current connection data.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import driver.MertechPrintScalesDriver

import javax.swing.filechooser.FileNameExtensionFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.FileDialogType
import ru.obmenia.main.notBroadcastModeCheck
import ru.obmenia.section.files.FileStatus

internal class ProductDropdownMenuContent(
    private val connectData: MutableState<ScaleConnectData>,
    private val scope: CoroutineScope,
    private val importButtonExpanded: MutableState<Boolean>,
    private val productSection: MutableState<ProductSectionInfo>,
    private val driver: MutableState<MertechPrintScalesDriver>
) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        DropdownMenuItem(
            onClick = {
                scope.launch(Dispatchers.IO) {
                    // The dropdown is closed inside the coroutine, before the dialog opens,
                    // whereas the scale entry closes it directly in onClick.
                    importButtonExpanded.value = false
                    // folderDialog fills this list; its emptiness alone decides whether anything
                    // is imported.
                    val file = mutableStateListOf<FileStatus>()
                    val pathState = mutableStateOf("")
                    val type = FileDialogType.OPEN_FILE
                    val extraState = mutableStateOf("")
                    folderDialog(
                        file,
                        pathState,
                        type,
                        extraState,
                        filter = listOf(
                            FileNameExtensionFilter("zip", "zip")
                        )
                    )
                    // If the list is empty, nothing is imported; otherwise the absolute path of
                    // the first entry is loaded.
                    if (file.isNotEmpty()) {
                        productSection.value.isLoading.value = true
                        val filePath: String = file.first().file.value.absolutePath
                        openProductFile(scope, driver, connectData, filePath, productSection)
                        // Reset only after openProductFile returns; an exception from it leaves
                        // the loading flag set.
                        productSection.value.isLoading.value = false
                    }
                }
            },
            modifier = Modifier.height(30.dp),
            content = { Text("Импорт из файла") }
        )
        DropdownMenuItem(
            onClick = {
                importButtonExpanded.value = false
                if (notBroadcastModeCheck(connectData)) {
                    // Called directly from onClick, with no IO coroutine and no loading flag,
                    // unlike the file entry.
                    importFromScale(scope, driver, connectData, productSection)
                }
            },
            enabled = notBroadcastModeCheck(connectData),
            modifier = Modifier.height(30.dp),
            content = { Text("Импорт с весов") }
        )
    }
}
