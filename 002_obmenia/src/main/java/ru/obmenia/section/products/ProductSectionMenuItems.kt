/*
 * Builds the two entries of the products export dropdown as a ColumnScope extension that is called
 * like a function. The first entry hands its click to ExportProductAction along with every shared
 * state. The second entry first checks that product categories are consistent. It then saves the
 * product table to a zip under unZipLocation on the IO dispatcher, sends that zip to the scale
 * through the driver and reports the outcome with changeRequestResult. Both entries read and write
 * the same MutableState holders supplied by the caller, so the menu's expanded flags and the
 * section's loading flag change from here.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import driver.MertechPrintScalesDriver
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.ScaleWorkingFileType
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.sendFile
import ru.obmenia.section.files.unZipLocation

/**
 * Every parameter is a state holder owned by the caller; this class only reads and writes their
 * values and never replaces the holders themselves.
 */
internal class ProductSectionMenuItems(
    private val connectData: MutableState<ScaleConnectData>,
    private val exportButtonExpanded: MutableState<Boolean>,
    private val importButtonExpanded: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val productSection: MutableState<ProductSectionInfo>,
    private val driver: MutableState<MertechPrintScalesDriver>
) {
    /**
     * As an operator invoke on ColumnScope, it runs as instance() inside a Column-based menu
     * content lambda, which supplies the receiver.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // There is no enabled flag here, so export to a file stays clickable while no scale is connected.
        DropdownMenuItem(
            onClick = ExportProductAction(
                exportButtonExpanded,
                importButtonExpanded,
                scope,
                productSection,
                driver,
                connectData
            ),
            modifier = Modifier
                .height(30.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(end = 4.dp, bottom = 4.dp)
            ) {
                Text("Экспорт в файл", fontSize = MaterialTheme.typography.caption.fontSize)
                Icon(Icons.Default.FileDownload, null)
            }
        }

        // Unlike the first item, this one is enabled only while connectData reports a connection,
        // and its action sends data to the scale.
        DropdownMenuItem(
            onClick = {
                // Export only if every product's category exists among the categories
                val categoriesIds = productSection.value.productTable.value.categories
                    .filter { it.idCategory.value != "" }.map { it.idCategory.value }
                val productsCategoryIds = productSection.value.productTable.value.products
                    .filter { it.category.value != "" }.map { it.category.value }
                if (categoriesIds.containsAll(productsCategoryIds)) {
                    // The loading flag is raised and the menu closed on the calling thread before
                    // the coroutine starts, so the UI reacts at once.
                    productSection.value.isLoading.value = true
                    exportButtonExpanded.value = false
                    scope.launch(Dispatchers.IO) {
                        // The archive path is the same on every export, so each run reuses
                        // ProductData.zip in that folder.
                        val newFile = unZipLocation + File.separator + "ProductData.zip"
                        saveProductFile(newFile, productSection.value.productTable, scope, driver, connectData)
                        val file = File(newFile)
                        // If saving left no file at that path, nothing is sent and no result is
                        // reported; only the loading flag is cleared below.
                        if (file.exists()) {
                            // Backslashes in the path become forward slashes before the file goes
                            // out as a scale backup with the given parameter bytes.
                            val result = sendFile(
                                driver,
                                ScaleWorkingFileType.SCALE_BACKUP,
                                newFile.replace('\\', '/'),
                                backupParams = byteArrayOf(0, 0, 1, 0, 0)
                            )
                            changeRequestResult(
                                scope, driver, connectData, "Экспорт данных на весы", result
                            )
                        }
                        // Reached whether or not a file was sent, so the loading flag is reset in
                        // both cases.
                        productSection.value.isLoading.value = false
                    }
                } else {
                    // A null result with a message reports the failure through the same channel as
                    // a real send, and the loading and expanded flags stay unchanged.
                    changeRequestResult(
                        scope, driver, connectData, "Экспорт данных на весы", null,
                        "Есть товары, привязаные к несуществующей категории!"
                    )
                }
            },
            modifier = Modifier
                .height(30.dp),
            enabled = connectData.value.isConnected.value
        ) {
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(end = 4.dp, bottom = 4.dp)
            ) {
                Text("Экспорт продуктов", fontSize = MaterialTheme.typography.caption.fontSize)
                Icon(Icons.Default.FileUpload, null)
            }
        }
    }
}
