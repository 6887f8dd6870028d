/*
 * Runs the files section's get, send and print tabs against the scale at 127.0.0.1. It checks
 * results on both ends: files in local test folders and in scaleStorage, per-file status codes and
 * the status bar. Each test first fills section, a fresh FilesSectionInfo state, with what the
 * scale explorer or an earlier step would have left there. Then show() connects, selects the tab
 * and composes the section. Commands run in the background, so every click is followed by
 * waitForStatus or waitUntil before any file is read.
 */
package ru.obmenia.section.files

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import driver.DriverParams
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.driverWrapper.driverGetIntParam
import ru.obmenia.main.driverWrapper.getErrorDescription
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.BackupContainerData
import ru.obmenia.main.enums.FileSectionTabs
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.enums.Separator
import ru.obmenia.main.resString
import ru.obmenia.main.testFolder

class FilesSectionTest {
    @get:Rule
    val rule = createComposeRule()

    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds all tab state; rows and picks are written into it directly before composing, and
     * results are read back from it.
     */
    private val section = mutableStateOf(FilesSectionInfo())

    /**
     * The tab is set before setContent so the first frame already shows it; the connection is
     * returned for status waits.
     */
    private fun show(tab: FileSectionTabs) = connectedScale().also { connectData ->
        section.value.selectedTab.value = tab
        rule.setContent { filesSection(scope, connectData, section) }
    }

    /**
     * Creates a file in the scale's storage, making parent folders; its text defaults to its own
     * path, so files-print/label.prn holds files-print/label.prn.
     */
    private fun scaleFile(path: String, text: String = path) = File(scaleStorage, path).apply { parentFile.mkdirs(); writeText(text) }

    // Получение файлов с весов в выбранную папку: у каждого файла свой результат
    @Test
    fun filesAreGotIntoTheChosenFolderEachWithItsResult() {
        // Only a.txt is created; missing.txt is picked as well so the two rows end with different
        // results.
        scaleFile("files-get/a.txt", "A")
        val local = testFolder("files-get")
        // the scale explorer's pick: one file that exists, one that does not
        section.value.gettingScaleFilePathList.addAll(
            listOf("files-get/a.txt", "files-get/missing.txt").map { FileStatus(file = mutableStateOf(File(it))) }
        )
        val connectData = show(FileSectionTabs.GET_FILE)
        // The get button stays disabled until a save folder has been chosen.
        rule.onNodeWithText(resString.buttonForGetData).assertIsNotEnabled()     // no save folder yet
        // The folder row's button opens the file chooser, which is answered with the test folder;
        // the wait covers the path being stored asynchronously.
        rule.clickButtonBeside(resString.folderForSaveFile)
        chooseFiles(local.absoluteFile)
        rule.waitUntil(5000) { section.value.gettingFilePath.value == local.absolutePath }
        rule.onNodeWithText(resString.buttonForGetData).click()
        // The command as a whole is expected to end with -6, the missing file's result, even
        // though a.txt was received.
        rule.waitForStatus(connectData, resString.commandGetFile, -6)

        // walk() also searches subfolders, so the check holds whether the file lands in the folder
        // itself or below it.
        assertEquals("A", local.walk().single { it.name == "a.txt" }.readText())
        // Rows keep their order: the first, a.txt, must get 0 and the second, the missing file,
        // -6; both result texts must be drawn.
        val (ok, missing) = section.value.gettingScaleFilePathList
        assertEquals(0, ok.status.value)
        assertEquals(-6, missing.status.value)
        rule.onNodeWithText(getErrorDescription(0)).assertExists()
        rule.onNodeWithText(getErrorDescription(-6)).assertExists()
    }

    // Резервная копия: получить можно, только если выбрана хоть одна часть; в копии только выбранные части
    @Test
    fun scaleBackupHoldsOnlyTheChosenParts() {
        val local = testFolder("files-backup")
        // Backup type with a save folder already set and every part unchecked, so the button's
        // state depends only on the parts.
        section.value.gettingWorkingFileType.value = ScaleWorkingFileType.SCALE_BACKUP
        section.value.gettingFilePath.value = local.absolutePath
        section.value.gettingBackupParams.forEach { it.value = false }
        val connectData = show(FileSectionTabs.GET_FILE)
        rule.onNodeWithText(resString.buttonForGetData).assertIsNotEnabled()
        // Checking a single part, the products, is enough to enable the button.
        rule.onNodeWithText(BackupContainerData.PRODUCTS.description).click()
        rule.onNodeWithText(resString.buttonForGetData).assertIsEnabled().click()
        rule.waitForStatus(connectData, resString.commandGetFile)

        // The one zip found in the folder must hold the products part and backup_config.json, with
        // no entry for the unchecked parts.
        val names = ZipFile(local.walk().single { it.extension == "zip" }).use { z -> z.entries().toList().map { it.name } }
        assertEquals(setOf("products.json", "backup_config.json"), names.toSet())
    }

    // CSV-файл: разделитель из списка уходит на весы вместе с запросом
    @Test
    fun csvFileIsGotWithTheChosenSeparator() {
        val csv = testFolder("files-csv-src").resolve("products.csv").apply { writeText("1,apple") }
        val local = testFolder("files-csv")
        val connectData = connectedScale()
        // Products are first put on the scale with the driver's own send, its 0 result checked, so
        // the later get has something to return.
        assertEquals(0, sendFile(ScaleWorkingFileType.PRODUCTS, csv.absolutePath))
        section.value.gettingWorkingFileType.value = ScaleWorkingFileType.PRODUCTS
        section.value.gettingFilePath.value = local.absolutePath
        // Composed here without show() because the connection is already made above.
        section.value.selectedTab.value = FileSectionTabs.GET_FILE
        rule.setContent { filesSection(scope, connectData, section) }
        // The first click is on the current value TYPE_0 to open the list; the second picks
        // TYPE_1.
        rule.onNodeWithText(Separator.TYPE_0.str).click()
        rule.onNodeWithText(Separator.TYPE_1.str).click()
        rule.onNodeWithText(resString.buttonForGetData).click()
        rule.waitForStatus(connectData, resString.commandGetFile)

        assertEquals("1,apple", local.walk().single { it.name == "products.csv" }.readText())
        // The driver's separator parameter must then hold TYPE_1's code, showing the choice went
        // out with the request.
        assertEquals(Separator.TYPE_1.code, driverGetIntParam(DriverParams.FILE_DATA_SEPARATOR))
    }

    // Отправка нескольких файлов в выбранную папку весов
    @Test
    fun filesAreSentIntoTheChosenScaleFolder() {
        val src = testFolder("files-send")
        val a = src.resolve("a.txt").apply { writeText("A") }
        val b = src.resolve("b.txt").apply { writeText("B") }
        // Target folder on the scale, set as if picked in the scale explorer.
        section.value.sendingScaleFolderPathList.add("files-send")      // the scale explorer's pick
        val connectData = show(FileSectionTabs.SEND_FILE)
        rule.clickButtonBeside(resString.filePathHint)
        chooseFiles(a.absoluteFile, b.absoluteFile)
        // Waits for both chosen files to appear in the send list.
        rule.waitUntil(5000) { section.value.sendingFilePath.size == 2 }
        rule.onNodeWithText(resString.buttonForSendData).click()
        rule.waitForStatus(connectData, resString.commandSendFile)
        // Each file gets its own status after the command; an exception while reading the list
        // counts as not done, and the wait tries again.
        rule.waitUntil(5000) { runCatching { section.value.sendingFilePath.all { it.status.value == 0 } }.getOrDefault(false) }

        assertEquals("A", File(scaleStorage, "files-send/a.txt").readText())
        assertEquals("B", File(scaleStorage, "files-send/b.txt").readText())
    }

    // Отправка папки целиком
    @Test
    fun wholeFolderIsSent() {
        val src = testFolder("files-folder").apply { resolve("in/c.txt").apply { parentFile.mkdirs(); writeText("C") } }
        // With ALL_FOLDER the chosen local folder is sent; c.txt must arrive under files-folder
        // with its in subfolder kept.
        section.value.sendingWorkingFileType.value = ScaleWorkingFileType.ALL_FOLDER
        section.value.sendingScaleFolderPathList.add("files-folder")
        val connectData = show(FileSectionTabs.SEND_FILE)
        rule.clickButtonBeside(resString.filePathHint)
        chooseFiles(src.absoluteFile)
        rule.waitUntil(5000) { section.value.sendingFilePath.isNotEmpty() }
        rule.onNodeWithText(resString.buttonForSendData).click()
        rule.waitForStatus(connectData, resString.commandSendFile)

        assertEquals("C", File(scaleStorage, "files-folder/in/c.txt").readText())
    }

    // Печать файла с весов с удалением после печати; второй раз файла уже нет
    @Test
    fun fileIsPrintedAndDeletedAfterwards() {
        val label = scaleFile("files-print/label.prn")
        section.value.printFileOnScale.value = "files-print/label.prn"
        val connectData = show(FileSectionTabs.PRINT_FILE)
        // Ticks delete-after-print before starting the print.
        rule.onNodeWithText(resString.deleteFileAfterPrint).click()
        rule.onNodeWithText(resString.commandPrintFile).click()
        rule.waitForStatus(connectData, resString.commandPrintFile)
        // After printing, the path field is cleared and the file is gone from the scale's storage.
        rule.waitUntil(5000) { section.value.printFileOnScale.value == "" }
        assertFalse(label.exists())

        section.value.printFileOnScale.value = "files-print/label.prn"
        rule.onNodeWithText(resString.commandPrintFile).click()
        // Printing the same path again must end with -6, because the file was deleted.
        rule.waitForStatus(connectData, resString.commandPrintFile, -6)
    }
}
