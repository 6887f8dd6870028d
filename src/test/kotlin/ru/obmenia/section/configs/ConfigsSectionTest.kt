/*
 * Drives the configs section through its Compose UI against a scale reached at 127.0.0.1. The
 * tests cover importing from disk and from the scale, saving an imported row as a template,
 * sending and deleting that template, and opening a row's card. Each test builds its state in
 * programData and connects through show(), which picks the tab before setContent. It then reads
 * the import and template lists back through getters, so it always sees the section's current
 * value. Before each test the template folder and the scale's config folder are wiped, so single()
 * and size checks start from nothing.
 */
package ru.obmenia.section.configs

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import java.awt.Dialog
import java.awt.Window
import java.awt.event.WindowEvent
import java.io.File
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.ConfigsTabClick
import ru.obmenia.main.ProgramData
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.ConfigsSectionTabs
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.resString
import ru.obmenia.main.testFolder
import ru.obmenia.section.configs.classes.ConfigFileInfo
import ru.obmenia.section.configs.classes.JsonConfigList
import ru.obmenia.section.files.chooseFiles
import ru.obmenia.section.files.clickButtonBeside
import ru.obmenia.section.files.configTemplatesLocation
import ru.obmenia.section.files.connectedScale
import ru.obmenia.section.files.waitForStatus

class ConfigsSectionTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Background scope handed to the section for its asynchronous work; every result is therefore
     * awaited with waitUntil or waitForStatus.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val programData = mutableStateOf(ProgramData())
    /**
     * Getters rather than stored values: each access re-reads programData, so a replaced
     * configsSection value and its tab lists are always the current ones.
     */
    private val section get() = programData.value.configsSection.value
    private val importRows get() = section.importTab.value.configFileList
    private val templateRows get() = section.templateTab.value.configFileList
    /**
     * The scale's config folder under the directory named by the obmenia.scale.dir system
     * property; a template exported to the scale is expected to land here.
     */
    private val scaleConfigs get() = File(System.getProperty("obmenia.scale.dir"), "types/config")

    @Before
    fun noTemplates() {
        // Both folders are removed so that templates() and scaleConfigs.listFiles() see only what
        // the current test creates.
        File(configTemplatesLocation).deleteRecursively()
        scaleConfigs.deleteRecursively()
    }

    /**
     * Connects first, then switches the tab through the same click handler the UI uses, and only
     * then sets the content, so the first composition already shows the wanted tab; returns the
     * connection for status waits.
     */
    private fun show(tab: ConfigsSectionTabs = ConfigsSectionTabs.IMPORT) = connectedScale().also { connectData ->
        ConfigsTabClick(programData, tab).invoke()
        rule.setContent { configsSection(scope, connectData, programData.value.configsSection) }
    }

    /**
     * Loads the saved template list from disk into a fresh list, so asserts check what was
     * persisted rather than the rows on screen.
     */
    private fun templates(): List<JsonConfigList> = mutableListOf<JsonConfigList>().also { loadConfigTemplateList(it) }

    // Импорт конфигураций из файлов на диске
    @Test
    fun configsAreImportedFromFiles() {
        val dir = testFolder("configs-files")
        val a = dir.resolve("a.json").apply { writeText("{\"a\":1}") }
        val b = dir.resolve("b.json").apply { writeText("{\"b\":2}") }
        show()
        rule.onNodeWithText(resString.import).click()
        rule.onNodeWithText(resString.fromFile).click()
        // Answers the Swing file chooser opened by the fromFile item with both files; the import
        // finishes in the background, hence the wait for two rows.
        chooseFiles(a.absoluteFile, b.absoluteFile)
        rule.waitUntil(5000) { importRows.size == 2 }
        rule.onNodeWithText(a.absolutePath).assertExists()
        rule.onNodeWithText(b.absolutePath).assertExists()
    }

    // Импорт конфигурации с подключённых весов: в строке весы, с которых она получена
    @Test
    fun configIsImportedFromTheScale() {
        // Set before show() connects; the row imported later is expected to carry this serial,
        // shown joined with the IP as 77770001-127.0.0.1.
        System.setProperty("obmenia.scale.serial", "77770001")
        val connectData = show()
        rule.onNodeWithText(resString.import).click()
        rule.onNodeWithText(resString.fromDevice).click()
        // The first import runs while the scale holds no config, so the status must end with
        // result -6 and the list stays empty once loading stops.
        rule.waitForStatus(connectData, resString.importFromScale, -6)       // nothing on the scale yet
        rule.waitUntil(5000) { !section.isLoading.value }
        assertTrue(importRows.isEmpty())

        val config = testFolder("configs-scale").resolve("scale.json").apply { writeText("{\"c\":3}") }
        // Puts a config on the scale through the driver directly; 0 is the result the other tests
        // wait for on success.
        assertEquals(0, sendFile(ScaleWorkingFileType.CONFIG, config.absolutePath))
        rule.onNodeWithText(resString.import).click()
        rule.onNodeWithText(resString.fromDevice).click()
        // Waits on both the state list and the drawn text, since a row reaching the list does not
        // mean it has been composed yet.
        rule.waitUntil(5000) { importRows.size == 1 && rule.onAllNodesWithText("77770001-127.0.0.1").fetchSemanticsNodes().isNotEmpty() }
        val row = importRows.single()
        assertEquals("127.0.0.1" to "77770001", row.ip.value to row.serialNumber.value)
        // The row's file must hold exactly the text that was sent to the scale.
        assertEquals("{\"c\":3}", File(row.filePath).readText())
    }

    // Сохранение как шаблон, шаблон в списке вкладки шаблонов; отправка шаблона на весы; удаление шаблона
    @Test
    fun importedConfigBecomesATemplateThatIsSentAndDeleted() {
        val file = testFolder("configs-template").resolve("t.json").apply { writeText("{\"t\":1}") }
        // Added before show() so the first composition already has the row; its information text
        // is what clickButtonBeside locates the menu button by.
        importRows.add(ConfigFileInfo(file.absolutePath, mutableStateOf("Магазин 1"), ip = mutableStateOf("127.0.0.1"), serialNumber = mutableStateOf("S1")))
        val connectData = show()
        rule.clickButtonBeside("Магазин 1")
        rule.onNodeWithText(resString.saveAsConfigTemplate).click()
        val saved = templates().single()
        assertEquals("Магазин 1", saved.information)
        // The saved file name starts with the serial, then the IP, each followed by an underscore;
        // the rest of the name is not checked.
        assertTrue(File(saved.filePath).name.startsWith("S1_127.0.0.1_"))
        assertEquals("{\"t\":1}", File(saved.filePath).readText())

        // the templates tab lists it
        ConfigsTabClick(programData, ConfigsSectionTabs.TEMPLATES).invoke()
        rule.onNodeWithText("Магазин 1").assertExists()
        assertEquals(saved.filePath, templateRows.single().filePath)

        rule.clickButtonBeside("Магазин 1")
        rule.onNodeWithText(resString.exportToConnectionsDevice).click()
        rule.waitForStatus(connectData, resString.commandSendFile)
        // Exactly one file must reach the scale's config folder, which noTemplates emptied, and it
        // must hold the template's text.
        assertEquals("{\"t\":1}", scaleConfigs.listFiles()!!.single().readText())

        rule.clickButtonBeside("Магазин 1")
        rule.onNodeWithText(resString.delete).click()
        // Deleting must remove the row, the persisted list entry and the file itself.
        rule.waitUntil(5000) { templateRows.isEmpty() }
        assertTrue(templates().isEmpty())
        assertFalse(File(saved.filePath).exists())
    }

    // Без подключения импорт с весов недоступен
    @Test
    fun importFromTheScaleNeedsAConnection() {
        val connectData = show()
        // Cleared after a real connect, so the disabled menu item depends on this flag alone.
        connectData.value.isConnected.value = false
        rule.onNodeWithText(resString.import).click()
        rule.onNodeWithText(resString.fromDevice).assertIsNotEnabled()
    }

    // Шаблон без информации показан именем файла; карточка строки открывается по щелчку и закрывается
    @Test
    fun rowOpensItsCard() {
        val file = File(configTemplatesLocation, "card.json").apply { parentFile.mkdirs(); writeText("{}") }
        val blank = File(configTemplatesLocation, "blank.json").apply { writeText("{}") }
        // Written straight into the saved list before show(): one entry with information old and
        // one with an empty string.
        saveConfigTemplateList(listOf(JsonConfigList(file.absolutePath, "old"), JsonConfigList(blank.absolutePath, "")))
        show(ConfigsSectionTabs.TEMPLATES)
        // a template without information shows its file name
        rule.onNodeWithText("blank.json").assertExists()
        rule.onNodeWithText("old").click()
        var card: Dialog? = null
        // The card is a Swing Dialog, not a Compose node, so it is searched for among the AWT
        // windows that are showing.
        rule.waitUntil(5000) { card = Window.getWindows().firstOrNull { it is Dialog && it.isShowing } as Dialog?; card != null }
        assertEquals(resString.editItem, card!!.title)
        // Closing is sent as a window-closing event on the Swing event thread, as the title bar's
        // close button would; the dialog must then stop showing.
        SwingUtilities.invokeAndWait { card!!.dispatchEvent(WindowEvent(card, WindowEvent.WINDOW_CLOSING)) }
        rule.waitUntil(5000) { !card!!.isShowing }
    }
}
