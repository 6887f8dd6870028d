/*
 * Drives the label section's Compose screen and the driver wrapper against a connected scale to
 * check the template editor from start to finish. It covers adding, editing, deleting and dragging
 * items, sending a template and reading it back, saving and opening JSON files, turning a template
 * into task commands, reading extra positions, the current-values tab and loading a picture. Each
 * UI test builds the screen through show, which picks a tab before setContent and returns the
 * connection data that waitForStatus checks. The shared section and tasks states hold all results,
 * and tests read the edited template through the template getter. Toolbar buttons are found by
 * position through clickToolbarButton, so the top row's order (get, send, open, save, to tasks,
 * preview) is assumed throughout.
 */
package ru.obmenia.section.label

import ru.obmenia.main.click
import ru.obmenia.main.mouseInput
import ru.obmenia.section.barcode.connectedScale
import ru.obmenia.section.barcode.waitForStatus
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextReplacement
import driver.DriverCommands
import driver.DriverParams
import java.awt.Dialog
import java.awt.Window
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.localization.getLocalizationStrings
import ru.obmenia.main.driverWrapper.driverExecuteCommand
import ru.obmenia.main.driverWrapper.driverGetIntParam
import ru.obmenia.main.driverWrapper.driverSetIntParam
import ru.obmenia.main.driverWrapper.getDatamatrixParam
import ru.obmenia.main.driverWrapper.getParamsLabelEx
import ru.obmenia.main.driverWrapper.setDatamatrixParam
import ru.obmenia.main.driverWrapper.setParamsLabelEx
import ru.obmenia.main.enums.CurrencyType
import ru.obmenia.main.enums.GetSendCommands
import ru.obmenia.main.enums.LabelBarcodeItems
import ru.obmenia.main.enums.LabelImageItems
import ru.obmenia.main.enums.LabelSectionTabs
import ru.obmenia.main.enums.LabelTextItems
import ru.obmenia.main.resString
import ru.obmenia.main.testFolder
import ru.obmenia.section.label.classes.BarcodeItem
import ru.obmenia.section.label.classes.GraphicItem
import ru.obmenia.section.label.classes.ImageItem
import ru.obmenia.section.label.classes.TextItem
import ru.obmenia.section.tasks.TasksSectionInfo

/**
 * JUnit4 creates a new instance for each test method, so section, tasks and the template start
 * empty in every test.
 */
class LabelSectionTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The scope handed to labelSection and to the driver wrapper calls, so their work runs on the
     * IO dispatcher rather than the test thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val section = mutableStateOf(LabelSectionInfo())
    private val tasks = mutableStateOf(TasksSectionInfo())
    /**
     * A getter rather than a stored value: every use re-reads editedLabel, so a replaced label
     * object is still the one checked.
     */
    private val template get() = section.value.editedLabel.value

    /**
     * The tab is set before setContent so the first composition already shows it; setContent may
     * be called only once per test, so show is too.
     */
    private fun show(tab: LabelSectionTabs = LabelSectionTabs.PARAMETERS) = connectedScale().also { connectData ->
        section.value.selectedTab.value = tab
        rule.setContent { labelSection(scope, connectData, section, tasks) }
    }

    /** A template of one text, barcode, image and frame, as the editor's fields hold them. */
    private fun fillTemplate(format: Int = 12) = template.apply {
        // 12 is the default format, and the task test expects LABEL_FORMAT "12" from it.
        labelFormatType.value = format
        // Text at x 4, y 9 with font 2, values the read-back and task tests compare against.
        textItems.add(TextItem(LabelTextItems.NAME_PRODUCT, mutableStateOf("4"), mutableStateOf("9"), font = mutableStateOf(2)))
        // Barcode at x 3, y 14, width 30, height 8; in the saved file the same item reads y 15 and
        // height 15.
        barcodeItems.add(BarcodeItem(LabelBarcodeItems.BARCODE, mutableStateOf("3"), mutableStateOf("14"), number = mutableStateOf(2),
            width = mutableStateOf("30"), height = mutableStateOf("8")))
        // Image slot 1, which becomes PICTURE_NUMBER "1" when the template is turned into tasks.
        imageItems.add(ImageItem(1, mutableStateOf("40"), mutableStateOf("2")))
        // A frame from 1,1 to 50,25, the corners the read-back test expects unchanged.
        graphicItems.add(GraphicItem(mutableStateOf("1"), mutableStateOf("1"), mutableStateOf("50"), mutableStateOf("25")))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun itemsAreAddedEditedRemovedAndDraggedInThePreview() {
        show()
        // Each section button opens its menu and the item title picks what to add; the barcode,
        // picture and frame lines follow the same pattern.
        rule.onNodeWithText(resString.text).click()
        rule.onNodeWithText(LabelTextItems.NAME_PRODUCT.title).click()
        rule.onNodeWithText(resString.labelParamBarcode).click()
        // Several nodes show the barcode title, so the last one is clicked as the menu entry.
        rule.onAllNodesWithText(LabelBarcodeItems.BARCODE.title).onLast().click()
        rule.onNodeWithText(resString.labelPictures).click()
        rule.onNodeWithText(LabelImageItems.IMAGE_1.title).click()
        // The frame has no menu: one click adds it, and afterwards its title is only its row, as
        // the size check of 1 confirms.
        rule.onNodeWithText(resString.labelFrame).click()
        rule.onNodeWithText(resString.labelFrame).assertExists()      // the frame's row; its add button is gone
        assertEquals(1, template.graphicItems.size)
        // fields: format, width, height | text x, y | barcode x, y, width, height | image x, y | frame x, y, x2, y2
        val fields = rule.onAllNodes(hasSetTextAction())
        // Index 3 is the text's x, now 5; the drag check later requires x to grow past this 5.
        fields[3].performTextReplacement("5")
        fields[6].performTextReplacement("15")       // barcode and image out of the text's way
        fields[9].performTextReplacement("40")
        // The first "0°" node is the text item's orientation selector; choosing 90° stores
        // orientation 1.
        rule.onAllNodesWithText("0°")[0].click()
        rule.onNodeWithText("90°").click()
        assertEquals(1, template.textItems.single().orientation.value)
        // clickButtonBeside clicks the rightmost clickable node on the frame's row, which removes
        // the frame, so the frame add button is enabled again.
        rule.clickButtonBeside(resString.labelFrame)   // its delete button
        assertEquals(0, template.graphicItems.size)
        rule.onNodeWithText(resString.labelFrame).assertIsEnabled()
        // the preview: the product name gets its sample text and is dragged 5 right and 2 down
        rule.clickToolbarButton(5)
        // runCatching turns any throw, such as single() on a list that is not exactly one item,
        // into false so the wait keeps polling.
        rule.waitUntil(5000) { runCatching { template.textItems.single().defText.value == getLocalizationStrings(section.value.labelLang.value).defTextProductName }.getOrDefault(false) }
        // Orientation goes back to 0 so the item is drawn unrotated, the layout the grab point
        // below is computed for.
        template.textItems.single().orientation.value = 0
        rule.waitForIdle()
        // the preview panel is the rightmost 58 * 8 + 10 dp; an item at x, y is drawn at (x + 2) * 8, (y + 2) * 8 dp
        val dp = rule.density.density
        // The root's right edge minus the panel width in dp times density gives the preview's left
        // edge in pixels; at density 2 a panel of W dp starts 2W pixels left of the edge.
        val previewLeft = rule.onRoot().fetchSemanticsNode().boundsInRoot.right - (58 * pixels + 10) * dp
        rule.onRoot().mouseInput {
            // (7 * pixels + 4) dp is the text's x of 5 plus 2 units, plus 4 dp to land inside the
            // item; (2 * pixels + 4) dp matches an item at y 0.
            moveTo(Offset(previewLeft + (7 * pixels + 4) * dp, (2 * pixels + 4) * dp)); press()
            // Twenty steps of 6 by 3 pixels move the pointer 120 pixels right and 60 down in
            // total, with steps between press and release.
            repeat(20) { moveBy(Offset(6f, 3f)) }
            release()
        }
        rule.waitForIdle()
        // Only the direction is checked: x must exceed its earlier 5 and y must exceed 0.
        assertTrue(template.textItems.single().x.value.toInt() > 5)
        assertTrue(template.textItems.single().y.value.toInt() > 0)
        // A second click on the same toolbar button closes the preview, which the state flag
        // confirms.
        rule.clickToolbarButton(5)
        assertTrue(!section.value.previewWindowState.value)
    }

    @Test
    fun templateIsSentAndReadBackAndAFixedFormatIsRefused() {
        val connectData = show()
        fillTemplate()
        // Index 1 is send; the test goes on only once the connection reports the send command.
        rule.clickToolbarButton(1)
        rule.waitForStatus(connectData, resString.commandSendJsonLabelData)
        // the editor loses its items; the scale gives them back as they were
        template.clearLists()
        template.width.value = "1"
        // Index 0 is get; waiting on graphicItems covers the moment the read items reach the
        // editor.
        rule.clickToolbarButton(0)
        rule.waitForStatus(connectData, resString.commandGetJsonLabelData)
        rule.waitUntil(5000) { template.graphicItems.isNotEmpty() }
        // 58 is the template width, which fillTemplate leaves as it was.
        assertEquals("58", template.width.value)
        template.textItems.single().run { assertEquals(listOf("4", "9", 2), listOf(x.value, y.value, font.value)) }
        template.barcodeItems.single().run { assertEquals(listOf("3", "14", "30", "8", 2), listOf(x.value, y.value, width.value, height.value, number.value)) }
        template.graphicItems.single().run { assertEquals(listOf("1", "1", "50", "25"), listOf(x.value, y.value, xEnd.value, yEnd.value)) }
        // a format the scale has no template for: its error is shown, the editor stays as it is
        template.labelFormatType.value = 77
        rule.clickToolbarButton(0)
        rule.waitForStatus(connectData, resString.commandGetJsonLabelData, -6)
        // After the failed get the text item is still there: the editor is not cleared on an
        // error.
        assertEquals(1, template.textItems.size)
        // formats below 10 can't be edited: the send only opens the error dialog
        template.labelFormatType.value = 5
        rule.clickToolbarButton(1)
        // The error dialog is a separate AWT window, so it is found among Window.getWindows() by
        // its title and not in the Compose tree.
        rule.waitUntil(5000) { Window.getWindows().any { it is Dialog && it.isShowing && it.title == resString.sendLabelData } }
        rule.onNodeWithText(resString.labelFormatNotEditable).assertExists()
    }

    @Test
    fun templateIsSavedToAJsonFileAndOpenedFromIt() {
        show()
        fillTemplate()
        val file = File(testFolder("label-file"), "Label-13.json")
        // Index 3 is save; chooseFile answers the Swing chooser it opens with the given path.
        rule.clickToolbarButton(3)
        chooseFile(file)
        // The write happens after the chooser returns, so the test waits until the file has
        // content.
        rule.waitUntil(5000) { file.length() > 0 }
        // in the file y counts from 1 and a barcode's height holds its text line (+7)
        val json = file.readText()
        // y 14 is stored as 15 and height 8 as 15 (8 + 7); the match needs the compact form
        // without spaces, and on failure the whole JSON is the message.
        assertTrue(json, json.contains("\"type\":\"BARCODE\",\"x\":3,\"y\":15,\"number\":2,\"width\":30,\"height\":15"))
        // Clearing and setting height 1 makes the open below the only source of the values
        // checked.
        template.clearLists()
        template.height.value = "1"
        // Index 2 is open, answered with the same file.
        rule.clickToolbarButton(2)
        chooseFile(file)
        rule.waitUntil(5000) { template.barcodeItems.isNotEmpty() }
        assertEquals("30", template.height.value)
        // Reading undoes both shifts: y is 14 again and height 8.
        template.barcodeItems.single().run { assertEquals(listOf("3", "14", "8"), listOf(x.value, y.value, height.value)) }
        assertEquals("40", template.imageItems.single().x.value)
        // a field left empty: the template can't be saved, sent or made into tasks
        template.imageItems.single().x.value = ""
        rule.waitForIdle()
        // Send (1), save (3) and to tasks (4) are disabled by the one empty field, while open (2)
        // stays enabled.
        listOf(1, 3, 4).forEach { rule.toolbarButton(it).assertIsNotEnabled() }
        rule.toolbarButton(2).assertIsEnabled()
    }

    @Test
    fun templateBecomesDriverTasks() {
        show()
        fillTemplate()
        // Index 4 adds commands to tasks.commandsList; they are read straight after the click with
        // no wait.
        rule.clickToolbarButton(4)
        val commands = tasks.value.commandsList
        // One command per text, barcode and image item in that order, then the send; the frame
        // adds no entry to this list.
        assertEquals(listOf(DriverCommands.ADD_JSON_LABEL_TEXT_ITEM, DriverCommands.ADD_JSON_LABEL_BARCODE_ITEM,
            DriverCommands.ADD_JSON_LABEL_IMAGE_ITEM, DriverCommands.SEND_JSON_LABEL_DATA), commands.map { it.command.value })
        // Maps a command's inputs from parameter to value; with a repeated parameter, associate
        // keeps the last value.
        fun params(i: Int) = commands[i].commandInputList.associate { it.param.value to it.value.value }
        assertEquals("NAME_PRODUCT", params(0)[DriverParams.LABEL_ITEM_TYPE])
        assertEquals("2", params(0)[DriverParams.FONT])
        assertEquals("30", params(1)[DriverParams.WIDTH])
        assertEquals("1", params(2)[DriverParams.PICTURE_NUMBER])
        // The send carries the format plus width 58 and length 30, the template's own size, which
        // fillTemplate does not touch.
        assertEquals(mapOf(DriverParams.LABEL_FORMAT to "12", DriverParams.LABEL_WIDTH to "58", DriverParams.LABEL_LENGTH to "30"), params(3))
    }

    @Test
    fun extraPositionsAndTheDataMatrixAreReadBackIntoTheEditor() {
        // No screen here: the driver wrapper functions are called directly on the section state.
        val connectData = connectedScale()
        template.labelFormatType.value = 12
        template.textItems.add(TextItem(LabelTextItems.PACKER_NAME, mutableStateOf("5"), mutableStateOf("7")))
        template.barcodeItems.add(BarcodeItem(LabelBarcodeItems.DATAMATRIX, mutableStateOf("30"), mutableStateOf("2"),
            width = mutableStateOf("9"), height = mutableStateOf("9")))
        setParamsLabelEx(section, scope, connectData)
        setDatamatrixParam(section, scope, connectData)
        // x is changed locally to 1 after the positions were sent, so the read must put back 5.
        template.textItems.single().x.value = "1"
        // read twice: the items are updated, not added again
        repeat(2) {
            getParamsLabelEx(section, scope, connectData)
            getDatamatrixParam(section, scope, connectData)
        }
        // Still one text item with the sent 5, 7 after two reads, so a read updates the matching
        // item instead of adding one.
        assertEquals(listOf("5", "7"), template.textItems.single().let { listOf(it.x.value, it.y.value) })
        assertEquals(listOf("30", "2", "9"), template.barcodeItems.single().let { listOf(it.x.value, it.y.value, it.width.value) })
    }

    @Test
    fun currentValuesAreSentAndReadBack() {
        // Opens the current-values tab, where each row has a menu with get and send.
        val connectData = show(LabelSectionTabs.CURRENT)
        val info = section.value
        // Opens the row's menu, picks the last SEND node (the menu entry) and waits for the
        // command with the expected result code.
        fun send(row: String, command: String, code: Int = 0) {
            rule.clickButtonBeside(row)
            rule.onAllNodesWithText(GetSendCommands.SEND.title).onLast().click()
            rule.waitForStatus(connectData, command, code)
            // Clearing executableCommand means a later wait on the same command, such as the scale
            // number sent twice, starts from an empty value rather than the previous one.
            connectData.value.executableCommand.value = ""
        }
        fun get(row: String, command: String) {
            rule.clickButtonBeside(row)
            rule.onAllNodesWithText(GetSendCommands.GET.title).onLast().click()
            rule.waitForStatus(connectData, command)
            connectData.value.executableCommand.value = ""
        }
        // The first line-number selector set to 2, then the store name is typed into its field,
        // found by its label text.
        rule.onAllNodesWithText(resString.labelStringNumber)[0].click()
        rule.onAllNodesWithText("2").onLast().click()
        rule.onNode(hasSetTextAction() and hasText(resString.paramShopName)).performTextReplacement("Магазин 2")
        send(resString.paramShopName, resString.commandSetNameShop)
        rule.onAllNodesWithText(resString.labelStringNumber)[1].click()
        rule.onAllNodesWithText("3").onLast().click()
        rule.onNode(hasSetTextAction() and hasText(resString.defTextUserText)).performTextReplacement("Текст 3")
        send(resString.defTextUserText, resString.commandSetUserText)
        rule.onNode(hasSetTextAction() and hasText(resString.paramShopAddress)).performTextReplacement("ул. Весовая, 1")
        send(resString.paramShopAddress, resString.commandSetShopAddress)
        rule.onNodeWithText(resString.labelCurrency, substring = true).click()
        rule.onNodeWithText(CurrencyType.EUR.title).click()
        send(resString.labelCurrency, resString.commandSetCurrency)
        // an empty scale number is not sent: the scale answers that the value is missing
        send(resString.paramScaleNumber, resString.commandSetScaleNumber, -5)
        rule.onNode(hasSetTextAction() and hasText(resString.paramScaleNumber)).performTextReplacement("7")
        send(resString.paramScaleNumber, resString.commandSetScaleNumber)
        rule.onNode(hasSetTextAction() and hasText(resString.paramLabelFormat)).performTextReplacement("12")
        send(resString.paramLabelFormat, resString.commandSetFormatLabel)
        rule.onNode(hasSetTextAction() and hasText(resString.labelDefaultTotalFormat)).performTextReplacement("13")
        send(resString.labelDefaultTotalFormat, resString.commandSetFormatTotalLabel)
        // everything forgotten locally, then read from the scale
        listOf(info.storeName, info.userText, info.storeAddress, info.scaleNumber, info.defaultLabelFormat, info.defaultTotalLabelFormat).forEach { it.value = "" }
        info.currency.value = CurrencyType.RUB.code
        get(resString.paramShopName, resString.commandGetNameShop)
        get(resString.defTextUserText, resString.commandGetUserText)
        get(resString.paramShopAddress, resString.commandGetShopAddress)
        get(resString.labelCurrency, resString.commandGetCurrency)
        get(resString.paramScaleNumber, resString.commandGetScaleNumber)
        get(resString.paramLabelFormat, resString.commandGetFormatLabel)
        get(resString.labelDefaultTotalFormat, resString.commandGetFormatTotalLabel)
        assertEquals(listOf("Магазин 2", "Текст 3", "ул. Весовая, 1", "7", "12", "13"),
            listOf(info.storeName, info.userText, info.storeAddress, info.scaleNumber, info.defaultLabelFormat, info.defaultTotalLabelFormat).map { it.value })
        // The currency comes back as EUR's code, not the RUB set locally.
        assertEquals(CurrencyType.EUR.code, info.currency.value)
    }

    @Test
    fun aPictureIsShownBlackAndWhiteAndLoadedIntoAnImageSlot() {
        // Opens the image tab, then a 120 by 80 white picture with a red square is written as a
        // PNG.
        val connectData = show(LabelSectionTabs.IMAGE)
        val folder = testFolder("label-picture")
        val png = File(folder, "logo.png").also { f ->
            ImageIO.write(BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB).apply {
                createGraphics().run { color = java.awt.Color.WHITE; fillRect(0, 0, 120, 80); color = java.awt.Color.RED; fillRect(10, 10, 40, 40) }
            }, "png", f)
        }
        rule.onNodeWithText(resString.fromFile).click()
        chooseFile(png)
        // The picked file arrives asynchronously, so the test waits until imagePath is set.
        rule.waitUntil(5000) { section.value.imagePath.isNotEmpty() }
        rule.onNodeWithText(resString.labelPictures).click()
        // Slot 3 is picked before loading, so the size is read back below for picture number 3.
        rule.onNodeWithText(getLabelImageTitle(3)).click()
        rule.onNodeWithText(resString.commandLoadImage).assertIsEnabled().click()
        rule.waitForStatus(connectData, resString.commandLoadImage)
        // 120x80 is shrunk to at most 3200 dots, both sides a multiple of 8
        val result = mutableStateOf(0)
        // Asks the driver directly for slot 3's size; the non-null asserts make a missing value
        // fail the test.
        driverSetIntParam(DriverParams.PICTURE_NUMBER, 3, result)
        driverExecuteCommand(DriverCommands.GET_PICTURE_SIZE, result)
        val w = driverGetIntParam(DriverParams.PICTURE_WIDTH, result)!!
        val h = driverGetIntParam(DriverParams.PICTURE_HEIGHT, result)!!
        // 64 by 40 gives 2560 dots, under 3200, with both sides multiples of 8.
        assertEquals(listOf(64, 40), listOf(w, h))
        // The array holds one entry per 8 dots: 2560 / 8 = 320.
        assertEquals(w * h / 8, section.value.pixelsArray.value.size)
        // a file that is no picture can't be loaded
        val text = File(folder, "notes.png").apply { writeText("no picture") }
        // The button now shows the chosen file's name and opens the chooser again, this time
        // answered with a text file.
        rule.onNodeWithText("logo.png").click()
        chooseFile(text)
        // the chooser answers on its own thread: wait until the button reflects the new file
        rule.waitUntil(5000) { runCatching { rule.onNodeWithText(resString.commandLoadImage).assertIsNotEnabled() }.isSuccess }
    }
}
