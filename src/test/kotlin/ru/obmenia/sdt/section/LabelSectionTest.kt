/*
 * Exercises the label section's tabs (format layout, current values, image, preview) against a
 * connected scale. Values are entered through the UI and sent with a menu's SEND item. They are
 * then checked on the scale through driver getters such as getParamsLabel, getFormatLabel and
 * getImageSize, or changed on the scale and read back with GET. Sends and reads finish
 * asynchronously, so tests wait on connectData's executableCommand and commandResults, or on the
 * driver's own values, and not on idleness alone. fields() and menu(i) reach controls by their
 * position in the tree, so the tests depend on the tabs keeping their layout.
 */
package ru.obmenia.sdt.section

import ru.obmenia.main.click
import ru.obmenia.main.touchInput
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowState
import driver.CommandType
import ru.obmenia.connect.await
import java.awt.Color
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.ImageData
import ru.obmenia.main.LabelFormatType
import ru.obmenia.main.LabelParametersButton
import ru.obmenia.main.enums.GetSendCommands
import ru.obmenia.main.getFormatLabel
import ru.obmenia.main.getImageSize
import ru.obmenia.main.getNameShop
import ru.obmenia.main.getParamsLabel
import ru.obmenia.main.getUserText
import ru.obmenia.main.loadImage
import ru.obmenia.main.setFormatLabel
import ru.obmenia.main.setNameShop
import ru.obmenia.main.testFolder
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.label.LabelSectionInfo
import ru.obmenia.section.label.labelCurrentValuesTab
import ru.obmenia.section.label.labelFormatTab
import ru.obmenia.section.label.labelImageTab
import ru.obmenia.section.label.labelParametersButtonClick
import ru.obmenia.section.label.labelTabs

class LabelSectionTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Handed to every tab as the scope its commands run on.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Clicks the i-th node described as "menu button"; in the current-values tab, 0, 1 and 2 are
     * the menus of the format, shop name and user text rows.
     */
    private fun menu(i: Int = 0) = rule.onAllNodesWithContentDescription("menu button")[i].click()
    /**
     * All editable text fields in drawing order; in the format tab, 0 is paper length and 1 and 2
     * are X and Y of the first enabled row. The set is fetched again on each use.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    @Test
    fun layoutOfAnEditableFormatIsWrittenToTheScaleAndReadBack() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(LabelSectionInfo())
        rule.setContent { Column { labelFormatTab(scope, connectData, section, driver) } }
        // Holds the item name position state itself, so the test can wipe it and watch GET restore
        // it.
        val item = section.value.mainLabelParameters.value.itemNamePosition.value

        // Opens the format drop-down on TYPE_01 and picks TYPE_11, since formats 1 to 10 are
        // refused for writing (see the next test).
        rule.onNodeWithText(LabelFormatType.TYPE_01.title).click()
        rule.onNodeWithText(LabelFormatType.TYPE_11.title).click()
        // The offset is relative to the text node, so x = -14 lands on the check box drawn left of
        // the label.
        rule.onNodeWithText("Наименование товара").touchInput { click(Offset(-14f, centerY)) } // its check box
        fields()[0].performTextReplacement("40") // paper length
        fields()[1].performTextReplacement("12") // X
        fields()[2].performTextReplacement("5")  // Y
        // Several "Слева" align selectors are shown; the first belongs to the item name row and is
        // changed to "Справа", which reads back as align 2.
        rule.onAllNodesWithText("Слева")[0].click()
        rule.onNodeWithText("Справа").click()
        // EAN-13 printing is set directly in the section's state.
        section.value.printingEAN13.value = true
        menu()
        rule.onNodeWithText(LabelParametersButton.SEND.title).click()
        // the send ends with the aligns: read the scale only then, not while the program still sends
        rule.waitUntil(5000) { connectData.value.executableCommand.value == CommandType.EXT_SET_ALIGN_PARAMS_LABEL.str }
        assertEquals(12 to 6, getParamsLabel(driver, 10).run { goodsNameXPos to goodsNameYPos }) // Y goes out one higher

        // Every local value is overwritten so that GET must restore each one from the scale.
        item.enabled.value = false; item.x.value = "0"; item.y.value = "0"; item.align.value = 0
        section.value.paperLength.value = "30"; section.value.printingEAN13.value = false
        menu()
        rule.onNodeWithText(LabelParametersButton.GET.title).click()
        await { item.align.value == 2 && section.value.printingEAN13.value } // waits without drawing frames
        assertEquals(listOf(true, "12", "5"), listOf(item.enabled.value, item.x.value, item.y.value))
        assertEquals("40", section.value.paperLength.value)
        assertTrue(section.value.printingEAN13.value)
        // The store name row was never enabled, so it reads back as disabled.
        assertFalse(section.value.mainLabelParameters.value.storeNamePosition.value.enabled.value!!)
    }

    @Test
    fun formats1To10AreRefusedAsNotEditable() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(LabelSectionInfo())
        // TYPE_10's code is one of the formats the send refuses.
        section.value.labelFormat.value = LabelFormatType.TYPE_10.secondCode
        section.value.mainLabelParameters.value.itemNamePosition.value.enabled.value = true
        val dialog = mutableStateOf(false)
        // Calls the click handler directly, with no UI rendered, and a dialog flag the test can
        // read.
        labelParametersButtonClick(mutableStateOf(true), LabelParametersButton.SEND, scope, section, dialog, driver, connectData)
        // No composition is set, so nothing can be waited on; a fixed 300 ms pause gives the
        // handler time to finish.
        Thread.sleep(300)
        // The refusal is shown by opening the dialog.
        assertTrue(dialog.value)
        // Nothing reached the scale: the item name's Y for that format is still 0.
        assertEquals(0, getParamsLabel(driver, LabelFormatType.TYPE_10.secondCode).goodsNameYPos)
    }

    @Test
    fun writingIsOfferedOnlyWhileEnabledRowsHoldXAndYAndPaperLengthIsSet() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(LabelSectionInfo())
        rule.setContent { Column { labelFormatTab(scope, connectData, section, driver) } }

        // Enables the item name row, so its X and Y become required.
        rule.onNodeWithText("Наименование товара").touchInput { click(Offset(-14f, centerY)) }
        fields()[2].performTextReplacement("") // Y left empty
        menu()
        // SEND is disabled while an enabled row has an empty Y.
        rule.onNodeWithText(LabelParametersButton.SEND.title).assertIsNotEnabled()
        fields()[2].performTextReplacement("3")
        rule.onNodeWithText(LabelParametersButton.SEND.title).assertIsEnabled()
        fields()[0].performTextReplacement("") // paper length
        // An empty paper length also disables SEND.
        rule.onNodeWithText(LabelParametersButton.SEND.title).assertIsNotEnabled()
    }

    @Test
    fun fontListIsLoadedFromTheScale() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(LabelSectionInfo())
        rule.setContent { Column { labelFormatTab(scope, connectData, section, driver) } }
        rule.onNodeWithText("Наименование товара").touchInput { click(Offset(-14f, centerY)) }

        // Opens the first font drop-down, currently showing 8x8, to reach the button that loads
        // the font list.
        rule.onAllNodesWithText("8x8")[0].click()
        rule.onNodeWithText("Загрузить список шрифтов").click()
        rule.waitUntil(5000) { section.value.fontList.size == 8 } // one flag per bit of the scale's answer
        // The last command run is the font query.
        assertEquals(CommandType.GET_AVAILABLE_FONTS.str, connectData.value.executableCommand.value)
    }

    @Test
    fun defaultFormatShopNameUserTextAndTestPrint() {
        val (driver, connectData) = connectedScale()
        val section = mutableStateOf(LabelSectionInfo())
        rule.setContent { Column { labelCurrentValuesTab(scope, connectData, section, driver) } }

        // TYPE_12 becomes the default format, is sent with the first row's menu, and the test
        // waits until the scale reports it.
        rule.onNodeWithText("Формат этикетки").click()
        rule.onNodeWithText(LabelFormatType.TYPE_12.title).click()
        menu(0); rule.onNodeWithText(GetSendCommands.SEND.title).click()
        rule.waitUntil(5000) { getFormatLabel(driver).iValue == LabelFormatType.TYPE_12.secondCode }

        rule.onNodeWithText("Название магазина").performTextInput("Магазин")
        // The first "№" drop-down chooses shop name slot 2, which is then checked on the scale.
        rule.onAllNodesWithText("№")[0].click(); rule.onNodeWithText("№2").click()
        menu(1); rule.onNodeWithText(GetSendCommands.SEND.title).click()
        rule.waitUntil(5000) { getNameShop(driver, 2).sValue == "Магазин" }

        rule.onNodeWithText("Произвольный текст").performTextInput("Текст 5")
        // The second "№" drop-down chooses user text slot 5.
        rule.onAllNodesWithText("№")[1].click(); rule.onNodeWithText("№5").click()
        menu(2); rule.onNodeWithText(GetSendCommands.SEND.title).click()
        rule.waitUntil(5000) { getUserText(driver, 5).sValue == "Текст 5" }

        // The format is changed on the scale directly, so GET must bring TYPE_13 into the section,
        // where it is kept as a string.
        setFormatLabel(driver, LabelFormatType.TYPE_13.secondCode)
        menu(0); rule.onNodeWithText(GetSendCommands.GET.title).click()
        rule.waitUntil(5000) { section.value.defaultLabelFormat.value == LabelFormatType.TYPE_13.secondCode.toString() }

        rule.onNodeWithText("Тестовая печать").click()
        // The test print passes once the last command is PRINT_LABEL and the result text equals
        // the description of code 0.
        rule.waitUntil(5000) { connectData.value.executableCommand.value == CommandType.PRINT_LABEL.str &&
                connectData.value.commandResults.value == ru.obmenia.main.getErrorDescription(driver, 0) }
    }

    @Test
    fun pictureIsScaledToOneBitPerPixelAndLoadedIntoTheChosenSlot() {
        val (driver, connectData) = connectedScale()
        val png = testFolder("sdt-picture").resolve("p.png")
        // A 200x100 image whose left half (x 0 to 99) is black and whose right half is white.
        ImageIO.write(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = Color.WHITE; fillRect(0, 0, 200, 100); color = Color.BLACK; fillRect(0, 0, 100, 100) }
        }, "png", png)
        val section = mutableStateOf(LabelSectionInfo())
        section.value.imagePath.add(FileStatus(file = mutableStateOf(png))) // what the file chooser adds
        rule.setContent { Column { labelImageTab(scope, connectData, section, driver) } }

        // Opens the image number drop-down and picks slot 3.
        rule.onNodeWithText("№ изображения").click()
        rule.onNodeWithText("3").click()
        // The send button has no text of its own, so the click lands 40 px right of the slot
        // field's right edge.
        rule.onNodeWithText("№ изображения").touchInput { click(Offset(width + 40f, centerY)) } // send button
        rule.waitUntil(5000) { getImageSize(driver, 3) == Size(10f, 5f) } // 200x100 shrunk to 80x40 px, width in bytes
        // 80 px at one bit per pixel is 10 bytes per row, and 10 bytes × 40 rows = 400 bytes.
        assertEquals(400, section.value.pixelsArray.value.size)
        // Byte 0 covers pixels 0 to 7 of row 0, all black, so every bit is set and the signed byte
        // is -1.
        assertEquals(-1, section.value.pixelsArray.value[0].toInt()) // left half black: bits set
        // Byte 9 covers pixels 72 to 79, which lie in the white right half after scaling, so it is
        // 0.
        assertEquals(0, section.value.pixelsArray.value[9].toInt())  // right half white
    }

    @Test
    fun previewPanelWidensTheWindowAndDrawsTheLabelWithTheScalesTexts() {
        val (driver, connectData) = connectedScale()
        (1..4).forEach { loadImage(driver, ImageData(ByteArray(8) { -1 }, 1, 8, it)) }
        setNameShop(driver, 1, "Магазин")
        val section = mutableStateOf(LabelSectionInfo())
        // The store name row is enabled at position 2,2, so the label has a field for the shop
        // name.
        section.value.mainLabelParameters.value.storeNamePosition.value.apply { enabled.value = true; x.value = "2"; y.value = "2" }
        val windowState = WindowState()
        // The width before the panel opens, used to measure how much the window grows.
        val width = windowState.size.width
        rule.setContent { Row(Modifier.fillMaxSize()) { labelTabs(scope, connectData, section, driver, windowState) } }

        rule.onRoot().touchInput { click(Offset(this.width - 10f, centerY)) } // the strip at the right edge
        rule.waitForIdle()
        // The panel widens the window by 58 × 8 + 5 = 469 dp.
        assertEquals(width + (58 * 8 + 5).dp, windowState.size.width)
        assertEquals(0, section.value.previewDataResult.value) // pictures, shop name and user texts were read
        val image = rule.onRoot().captureToImage().toAwtImage()
        // The panel's columns in the captured image: 464 px ending 20 px short of the right edge.
        val panel = (image.width - 20 - 58 * 8 until image.width - 20)
        // Passes if any pixel in the top 240 rows of that range has red below 80, that is if
        // something dark was drawn.
        assertTrue(panel.any { x -> (0 until 240).any { y -> Color(image.getRGB(x, y)).red < 80 } })
    }
}
