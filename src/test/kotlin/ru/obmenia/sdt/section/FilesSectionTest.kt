/*
 * Drives the files section (filesTabs) in a Compose test rule against a scale connected through
 * connectedScale. It covers getting files from the scale, taking a scale backup zip, sending a
 * file or a backup zip, and the rules that turn buttons and file types on or off. Each test builds
 * a fresh FilesSectionInfo and fills in the state a chooser would leave. It then renders the
 * section with showFiles and clicks buttons by their text. Transfers finish asynchronously, so
 * tests wait with waitFor until isLoading is false and the row's status is set.
 * getErrorDescription gives the text a row shows for a status code. Files placed under
 * scaleFolder() are what the scale lists and serves, and testFolder gives each test its own local
 * folder.
 */
package ru.obmenia.sdt.section

import ru.obmenia.main.click
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import driver.MertechPrintScalesDriver
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.ScaleWorkingFileType
import ru.obmenia.main.getErrorDescription
import ru.obmenia.main.FileType
import ru.obmenia.main.getContentsListFromFolder
import ru.obmenia.section.files.loadFolderContent
import ru.obmenia.section.files.selectItems
import ru.obmenia.main.testFolder
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.files.FilesSectionInfo
import ru.obmenia.section.files.filesTabs

class FilesSectionTest {
    /**
     * A new compose rule is made for every test, and setContent may be called only once per rule,
     * so each test renders its content at most once.
     */
    @get:Rule
    val rule = createComposeRule()
    /**
     * Handed to filesTabs as the scope the section works on; transfers run on Dispatchers.IO, off
     * the test thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    // The section stands in a Row of the main window (MainScreen), as the program joins it
    private fun showFiles(section: MutableState<FilesSectionInfo>, driver: MutableState<MertechPrintScalesDriver>,
                          connectData: MutableState<ScaleConnectData>) =
        rule.setContent { Row(Modifier.fillMaxSize()) { filesTabs(scope, connectData, section, driver) } }

    /**
     * Polls condition for up to ms milliseconds (5000 by default) and fails the test on timeout;
     * needed because the section's work ends asynchronously.
     */
    private fun waitFor(ms: Long = 5000, condition: () -> Boolean) = rule.waitUntil(ms, condition)
    /**
     * True when at least one node has exactly this text; unlike onNodeWithText it fails neither on
     * no match nor on several matches.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun filesPickedOnTheScaleAreFetchedIntoTheLocalFolder() {
        // The file is created in subfolder sdtget of the scale folder before connecting, so it is
        // already there when the get runs.
        File(scaleFolder(), "sdtget").apply { mkdirs() }.resolve("x.txt").writeText("x")
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(FilesSectionInfo())
        val local = testFolder("sdt-get")
        section.value.gettingFilePath.value = local.absolutePath // what the folder chooser stores
        // what the scale explorer's "Выбрать" puts in the list
        section.value.gettingScaleFilePathList.add(FileStatus(file = mutableStateOf(File("sdtget/x.txt"))))
        showFiles(section, driver, connectData)

        // A picked file with no status yet is shown as waiting.
        rule.onNodeWithText("Ожидает загрузки").assertExists()
        rule.onNodeWithText("Получить").click()

        // Both conditions are needed: isLoading is also false before the get has started, and the
        // row's status stays null until that row is answered.
        waitFor { !section.value.isLoading.value && section.value.gettingScaleFilePathList[0].status.value != null }
        assertEquals(0, section.value.gettingScaleFilePathList[0].status.value)
        // walk() searches the whole local tree, because the file lands below a folder of the
        // scale's own; single fails on none or on duplicates.
        assertEquals("x", local.walk().single { it.name == "x.txt" }.readText()) // in the scale's own subfolder
        // The row shows the description that code 0 maps to.
        rule.onNodeWithText(getErrorDescription(driver, 0)).assertExists()
    }

    @Test
    fun scaleExplorerListsTheScaleFolderOpensSubfoldersAndPicksFilesOrOneFolder() {
        // A folder with one subfolder and one file, so its listing holds a folder entry and a file
        // entry.
        File(scaleFolder(), "sdttree/inner").mkdirs()
        File(scaleFolder(), "sdttree/y.txt").writeText("y")
        val (driver, _) = connectedScale()
        // Reads the top level of the scale folder, where sdttree must appear typed as FOLDER.
        val list = getContentsListFromFolder(driver)
        val tree = list.single { it.name.value == "sdttree" }
        assertEquals(FileType.FOLDER, tree.type.value)

        loadFolderContent(mutableStateOf(tree), driver) // click on the folder name opens it
        // Children are named by their path from the scale folder, and here the subfolder comes
        // before the file.
        assertEquals(listOf("sdttree/inner", "sdttree/y.txt"), tree.folderContent.map { it.name.value })
        // The destructuring relies on the order checked just above.
        val (inner, file) = tree.folderContent
        val picked = mutableListOf<String>()
        // With multipleChoice, selectItems toggles the path: the first call adds sdttree/y.txt and
        // the same call again removes it.
        selectItems(list, picked, file, multipleChoice = true)
        assertEquals(listOf("sdttree/y.txt"), picked)
        selectItems(list, picked, file, multipleChoice = true)
        assertEquals(emptyList<String>(), picked)
        // one folder only (sending): picking another folder drops the first
        selectItems(list, picked, tree, multipleChoice = false)
        // Without multipleChoice the list keeps one entry, so picking inner after tree leaves only
        // sdttree/inner.
        selectItems(list, picked, inner, multipleChoice = false)
        assertEquals(listOf("sdttree/inner"), picked)
        loadFolderContent(mutableStateOf(tree), driver) // a second click closes it
        assertTrue(tree.folderContent.isEmpty())
    }

    @Test
    fun scaleBackupWithTheChosenContentIsPolledUntilReadyAndSaved() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(FilesSectionInfo())
        val local = testFolder("sdt-backup")
        section.value.gettingFilePath.value = local.absolutePath
        showFiles(section, driver, connectData)

        // The first click opens the type drop-down on its current title, FILE, and the second
        // picks SCALE_BACKUP.
        rule.onNodeWithText(ScaleWorkingFileType.FILE.title).click()
        rule.onNodeWithText(ScaleWorkingFileType.SCALE_BACKUP.title).click()
        rule.onAllNodes(isToggleable())[3].click() // untick "Этикетки"
        rule.onNodeWithText("Получить").click()

        // A backup is polled until the scale has it ready, so this wait gets 15 s instead of the
        // default 5 s.
        waitFor(15000) { !section.value.isLoading.value }
        // The backup's result is kept on row 0 of the getting list.
        assertEquals(0, section.value.gettingScaleFilePathList[0].status.value)
        // Opens the saved zip and lists its entry names; use closes the ZipFile afterwards.
        val names = ZipFile(local.walk().single { it.name == "backup.zip" }).use { z -> z.entries().toList().map { it.name } }
        // The message prints the entry names on failure; settings and products stayed ticked, and
        // labels was unticked above.
        assertTrue(names.toString(), "settings.json" in names && "products.json" in names && "labels.json" !in names)
    }

    @Test
    fun aChosenFileIsSentIntoTheTypedScaleFolder() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(FilesSectionInfo())
        val file = testFolder("sdt-send").resolve("s.txt").apply { writeText("s") }
        showFiles(section, driver, connectData)

        // Switches the section to the sending side, whose tab is labelled SEND_FILE.
        rule.onNodeWithText("SEND_FILE").click()
        section.value.sendingFilePath.add(FileStatus(file = mutableStateOf(file))) // what the file chooser adds
        // The typed text becomes the folder on the scale, so s.txt is expected at
        // scaleFolder()/sdtsent/s.txt.
        rule.onNodeWithText("Папка файла на весах").performTextInput("sdtsent")
        rule.onNodeWithText("Отправить").click()

        // Same two-part wait as for a get, on the sending list.
        waitFor { !section.value.isLoading.value && section.value.sendingFilePath[0].status.value != null }
        assertEquals(0, section.value.sendingFilePath[0].status.value)
        assertEquals("s", File(scaleFolder(), "sdtsent/s.txt").readText())
    }

    @Test
    fun aBackupZipIsSentWithFlagsOnlyForWhatTheZipHolds() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(FilesSectionInfo())
        val zip = testFolder("sdt-zip").resolve("backup.zip")
        // The zip holds one entry, products.json, whose content is an empty JSON object.
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("products.json")); it.write("{}".toByteArray()); it.closeEntry() }
        showFiles(section, driver, connectData)

        rule.onNodeWithText("SEND_FILE").click()
        rule.onNodeWithText(ScaleWorkingFileType.FILE.title).click()
        rule.onNodeWithText(ScaleWorkingFileType.SCALE_BACKUP.title).click()
        section.value.sendingFilePath.add(FileStatus(file = mutableStateOf(zip)))
        // The backup flags appear only once the zip is in the list, so the test waits until the
        // labels flag is shown.
        waitFor { shown("Этикетки") }
        val flags = rule.onAllNodes(isToggleable())
        flags[2].assertIsEnabled()    // products.json is in the zip
        flags[3].assertIsNotEnabled() // labels.json is not
        rule.onNodeWithText("Отправить").click()

        waitFor { !section.value.isLoading.value && section.value.sendingFilePath[0].status.value != null }
        assertEquals(0, section.value.sendingFilePath[0].status.value)
    }

    @Test
    fun withSeveralScalesInUseAnyFileIsRefusedAndTheTypeFallsBackToConfig() {
        // Two addresses make the section treat the connection as several scales.
        val (driver, connectData) = connectedScale("127.0.0.1", "127.0.0.2")
        val section = mutableStateOf(FilesSectionInfo())
        showFiles(section, driver, connectData)

        // Lets composition run before the type is checked.
        rule.waitForIdle()
        // With several scales, the get type falls back to CONFIG.
        assertEquals(ScaleWorkingFileType.CONFIG, section.value.gettingFileType.value)
        rule.onNodeWithText(ScaleWorkingFileType.CONFIG.title).click()
        // FILE is still listed in the opened drop-down but cannot be picked.
        rule.onNodeWithText(ScaleWorkingFileType.FILE.title).assertIsNotEnabled()
    }

    @Test
    fun aRowWithResultsPerScaleOpensThemWithTheLabelNumber() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(FilesSectionInfo())
        // what a get that answers -111 leaves on its row
        section.value.gettingScaleFilePathList.add(FileStatus(mutableStateOf(-111), file = mutableStateOf(File("a.txt")),
            fileStatusList = mutableStateOf("127.0.0.2:-4:Этикетка № #12# Молоко\n###Неверный пароль")))
        showFiles(section, driver, connectData)

        // Clicking the file name opens the per-scale results: the #12# in the first line is shown
        // as "№ : 12", and the text after ### is shown as it stands.
        rule.onNodeWithText("a.txt").click()
        rule.onNodeWithText("№ : 12").assertExists()
        rule.onNodeWithText("Неверный пароль").assertExists()
    }

    @Test
    fun startStaysDisabledUntilAScaleFileAndAnExistingFolderArePicked() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(FilesSectionInfo())
        showFiles(section, driver, connectData)

        // Neither a scale file nor a local folder is set yet.
        rule.onNodeWithText("Получить").assertIsNotEnabled()
        section.value.gettingScaleFilePathList.add(FileStatus(file = mutableStateOf(File("a.txt"))))
        // A scale file alone is not enough.
        rule.onNodeWithText("Получить").assertIsNotEnabled()
        val notAFolder = testFolder("sdt-nofolder").resolve("f.txt").apply { writeText("") }
        section.value.gettingFilePath.value = notAFolder.absolutePath
        // A path to an existing file is refused as the folder.
        rule.onNodeWithText("Получить").assertIsNotEnabled()
        section.value.gettingFilePath.value = notAFolder.parent
        // Its parent is an existing directory, so the button turns on.
        rule.onNodeWithText("Получить").assertIsEnabled()
    }

    @Test
    fun aFileMissingOnTheScaleShowsTheDriversErrorOnItsRow() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(FilesSectionInfo())
        section.value.gettingFilePath.value = testFolder("sdt-missing").absolutePath
        // Nothing named sdtnone/none.txt exists under the scale folder.
        section.value.gettingScaleFilePathList.add(FileStatus(file = mutableStateOf(File("sdtnone/none.txt"))))
        showFiles(section, driver, connectData)

        rule.onNodeWithText("Получить").click()
        waitFor { !section.value.isLoading.value && section.value.gettingScaleFilePathList[0].status.value != null }
        // The wait above has already seen a non-null status, so !! does not throw here.
        val code = section.value.gettingScaleFilePathList[0].status.value!!
        assertTrue(code != 0)
        // The row shows the description of whatever non-zero code the driver returned.
        rule.onNodeWithText(getErrorDescription(driver, code)).assertExists()
    }
}
