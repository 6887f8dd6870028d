/*
 * Holds the file-level actions of the product table: saving the table to a zip archive, opening
 * such an archive into the table, and importing products straight from the scales. All three go
 * through the shared unZipLocation folder. Saving writes JSON files there and zips the folder.
 * Opening unpacks into the folder and reads products.json with the schema version from
 * backup_config.json. Importing receives a backup file from the scales into that folder and then
 * opens it the same way. ClearCategoryAction is a ready-made click handler for the category menu.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import driver.MertechPrintScalesDriver
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.ScaleWorkingFileType
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.createScaleBackup
import ru.obmenia.main.getBackupStatus
import ru.obmenia.main.getFile
import ru.obmenia.section.files.unZipFile
import ru.obmenia.section.files.unZipLocation
import ru.obmenia.section.files.zipProductFile
import ru.obmenia.section.products.classes.*

/**
 * Пункт "Очистить": снимает категорию с товара и закрывает меню (пара к CategoryItemSelectAction).
 */
internal class ClearCategoryAction(
    private val temp: ProductData,
    private val categoriesExpanded: MutableState<Boolean>
) : () -> Unit {
    // An empty category string means the product has no category; the action also closes the menu
    // itself.
    override fun invoke() {
        temp.category.value = ""
        categoriesExpanded.value = false
    }
}

/**
 * Содержимое backup_config.json архива товаров.
 */
data class BackupConfig(
    val content: List<String> = listOf(),
    val dbSchemaVersion: Double? = null,
    val dbName: String = "",
    val user: String = "Admin",
    val password: String = "000000",
    val comment: String = "",
)

/**
 * Пишет products.json и backup_config.json в unZipLocation и упаковывает их в zip по пути path.
 */
fun saveProductFile(
    path: String,
    table: MutableState<ProductTableData>,
    scope: CoroutineScope,
    driver: MutableState<MertechPrintScalesDriver>,
    connectData: MutableState<ScaleConnectData>
) {
    /**
     * The JSON files are written first because the archive is built from the unZipLocation folder
     * as it stands at this point.
     */
    writeProductFile(table, scope, driver, connectData)
    zipProductFile(File(unZipLocation), path)
}

/**
 * Распаковывает zip товаров и загружает products.json в таблицу с версией схемы из backup_config.json.
 */
fun openProductFile(
    scope: CoroutineScope,
    driver: MutableState<MertechPrintScalesDriver>,
    connectData: MutableState<ScaleConnectData>,
    filePath: String,
    productSection: MutableState<ProductSectionInfo>
) {
    // The archive must be unpacked before backup_config.json and products.json can be read from
    // unZipLocation.
    unZipFile(filePath)
    val version = getDBSchemaVersionFromBackupConfigFile(unZipLocation + "backup_config.json")
    // The whole table state is replaced by the one just read, rather than merged row by row.
    productSection.value.productTable.value =
        readProductFile(unZipLocation + "products.json", version, scope, driver, connectData).value
}

/**
 * Импорт товаров с весов: резервная копия весов только с products.json, ожидание её готовности
 * (код 172 — ещё готовится), получение файла и загрузка его в таблицу.
 */
fun importFromScale(
    scope: CoroutineScope,
    driver: MutableState<MertechPrintScalesDriver>,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>
) {
    // Runs on the IO dispatcher because the status loop blocks its thread with Thread.sleep.
    // isLoading is set first so the table tab shows its progress bar meanwhile.
    scope.launch(Dispatchers.IO) {
        productSection.value.isLoading.value = true
        var result = createScaleBackup(driver, byteArrayOf(0, 0, 1, 0, 0))
        // Each step runs only while the result is 0 or -111. Any other code skips the remaining
        // steps and goes straight to the report.
        if (result == 0 || result == -111) {
            // Asks for the backup status again every 500 ms while it returns 172, and stops at the
            // first other code.
            do {
                result = getBackupStatus(driver)
                if (result == 172) Thread.sleep(500)
            } while (result == 172)
        }
        val receivedFilePath = mutableStateOf("")
        if (result == 0 || result == -111) {
            // mkdirs creates the folder the scales file is received into if it does not exist yet.
            File(unZipLocation).mkdirs()
            result = getFile(driver, ScaleWorkingFileType.SCALE_BACKUP, unZipLocation, receivedFilePath = receivedFilePath)
        }
        // The report covers whichever step last set result: creation, status or the file transfer.
        changeRequestResult(scope, driver, connectData, "Импорт с весов", result)
        // The table is loaded only for a result of exactly 0 with a non-empty received path. -111
        // lets the earlier steps continue, but it never leads to opening a file here.
        if (result == 0 && receivedFilePath.value != "") {
            openProductFile(scope, driver, connectData, receivedFilePath.value, productSection)
        }
        // Clearing isLoading brings back the lists that productTableTab hides while it is set.
        productSection.value.isLoading.value = false
    }
}
