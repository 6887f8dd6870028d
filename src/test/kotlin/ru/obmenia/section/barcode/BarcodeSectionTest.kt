/*
 * UI tests for the barcode section. Prefix type, the three prefixes and the table of barcode
 * structures are sent to and read from a connected scale. BarcodeEditorContent is checked on its
 * own for building, storing and applying a structure. show() connects and renders barcodeSection
 * over this instance's section. Sends and reads are confirmed with waitForStatus on each command's
 * text, and buttons without text are reached by position through clickButtonBeside or rowButtons.
 * The locally stored structures are Barcode_Structures.csv under appDataLocation, which tests
 * write or delete directly.
 */
package ru.obmenia.section.barcode

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import driver.DriverCommands
import driver.DriverParams
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.driverWrapper.driverExecuteCommand
import ru.obmenia.main.driverWrapper.driverSetStringParam
import ru.obmenia.main.enums.BarcodeElements
import ru.obmenia.main.enums.GetSendCommands
import ru.obmenia.main.enums.PrefixType
import ru.obmenia.main.enums.ShtrihBarcodeType
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.main.resString
import ru.obmenia.section.files.appDataLocation

class BarcodeSectionTest {
    @get:Rule
    val rule = createComposeRule()

    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * JUnit 4 makes a new instance for each test, so every test starts from a fresh section.
     */
    private val section = mutableStateOf(BarcodeSectionInfo())

    private fun show() = connectedScale().also { connectData ->
        rule.setContent { barcodeSection(scope, connectData, section) }
    }

    /** The clickable nodes on the table row that shows [number], left to right: structure cell, edit, delete. */
    private fun ComposeContentTestRule.rowButtons(number: Int): List<Int> {
        // Bounds of the cell holding the row number. A clickable node counts as part of this row
        // when its vertical centre lies within the cell's top and bottom and it starts to the
        // right of the cell.
        val cell = onNodeWithText(number.toString()).fetchSemanticsNode().boundsInRoot
        // Returns indexes into onAllNodes(hasClickAction()), sorted left to right, so callers must
        // index that same collection; any new clickable on the row shifts them.
        return onAllNodes(hasClickAction()).fetchSemanticsNodes().withIndex()
            .filter { (_, it) -> it.boundsInRoot.center.y in cell.top..cell.bottom && it.boundsInRoot.left > cell.right }
            .sortedBy { (_, it) -> it.boundsInRoot.left }.map { it.index }
    }

    @Test
    fun prefixTypeIsSentAndRead() {
        val connectData = show()
        rule.onNodeWithText(PrefixType.NUMBER_SCALES.title).click()
        rule.onNodeWithText(PrefixType.GS1.title).click()
        rule.clickButtonBeside(resString.paramPrefixBCType)
        rule.onAllNodesWithText(GetSendCommands.SEND.title).onLast().click()     // the menu's item
        rule.waitForStatus(connectData, resString.commandSetPrefixBarcodeType)
        // back to the first type locally, then read the scale's
        section.value.prefixType.value = PrefixType.NUMBER_SCALES.code
        rule.clickButtonBeside(resString.paramPrefixBCType)
        rule.onAllNodesWithText(GetSendCommands.GET.title).onLast().click()
        rule.waitForStatus(connectData, resString.commandGetPrefixBarcodeType)
        // Lets the value read from the scale reach the section before asserting.
        rule.waitForIdle()
        assertEquals(PrefixType.GS1.code, section.value.prefixType.value)
        // The drop-down shows the type read back.
        rule.onNodeWithText(PrefixType.GS1.title).assertExists()
    }

    @Test
    fun prefixesAreSentOneByOneAndReadTogether() {
        val connectData = show()
        val fields = rule.onAllNodes(hasSetTextAction())
        // Weight and piece prefixes are typed into the first two fields.
        fields[0].performTextInput("21")
        fields[1].performTextInput("22")
        fields[2].performTextInput("150")     // above the range: kept as 99
        // The value kept in the section is already clamped while typing.
        assertEquals("99", section.value.prefixBCTotalLabel.value)
        // Each prefix goes out with its own command; executableCommand is cleared after each so
        // the next waitForStatus cannot pass on the previous send.
        listOf(resString.sendWeightPrefix, resString.sendPiecePrefix, resString.sendTotalPrefix).forEach {
            rule.clickButtonBeside(resString.totalLabelPrefix)
            rule.onNodeWithText(it).click()
            rule.waitForStatus(connectData, resString.commandSetParamPrefixBarcode)
            connectData.value.executableCommand.value = ""
        }
        // an empty prefix can't be sent; reading fills all three back in
        fields[0].performTextReplacement("")
        fields[1].performTextReplacement("")
        rule.clickButtonBeside(resString.totalLabelPrefix)
        // An empty weight prefix disables its send item.
        rule.onNodeWithText(resString.sendWeightPrefix).assertIsNotEnabled()
        rule.onNodeWithText(resString.getPrefixesValue).click()
        rule.waitForStatus(connectData, resString.commandGetParamsPrefixesBarcode)
        // One read returns all three prefixes, including the clamped 99.
        assertEquals(listOf("21", "22", "99"), section.value.run {
            listOf(prefixBCWeightGoods.value, prefixBCPieceGoods.value, prefixBCTotalLabel.value)
        })
    }

    @Test
    fun structuresAreEditedSentAndRead() {
        val connectData = show()
        // a scale that holds no structures: reading it leaves the table empty and the send button off
        driverSetStringParam(DriverParams.JSON_BARCODE_STRUCTURE, "[]")
        driverExecuteCommand(DriverCommands.SET_JSON_BARCODE_STRUCTURES)
        rule.onNodeWithText(resString.buttonForGetData).click()
        rule.waitForStatus(connectData, resString.commandGetJsonBarcodeStructures)
        rule.waitForIdle()
        assertTrue(section.value.defaultBarcodeStructures.isEmpty())
        // Nothing to send while the table is empty.
        rule.onNodeWithText(resString.buttonForSendData).assertIsNotEnabled()
        // rows 2 and 5
        listOf("2", "5").forEach {
            rule.onNodeWithText(resString.addBarcode).click()
            rule.onNodeWithText(it).click()
        }
        // a structure stored on this computer is picked for row 2
        File(appDataLocation + "Barcode_Structures.csv").apply { parentFile.mkdirs() }.writeText("QR_CODE:@{TEXT:abc}\nEAN_13:@{CODE:12}@{CHECKSUM:EAN_13}")
        // The first clickable on row 2 is its structure cell, which offers the stored structures.
        rule.onAllNodes(hasClickAction())[rule.rowButtons(2)[0]].click()
        rule.onNodeWithText("QR_CODE:@{TEXT:abc}").click()
        // the first row can't be removed, the others can
        rule.onAllNodes(hasClickAction())[rule.rowButtons(2)[2]].assertIsNotEnabled()
        // Deletes row 5, so only row 2 is sent.
        rule.onAllNodes(hasClickAction())[rule.rowButtons(5)[2]].click()
        rule.onNodeWithText(resString.buttonForSendData).assertIsEnabled().click()
        rule.waitForStatus(connectData, resString.commandSetJsonBarcodeStructures)
        // the table is lost locally and read back from the scale
        section.value.defaultBarcodeStructures.apply { clear(); add(BarcodeClasses()) }
        rule.onNodeWithText(resString.buttonForGetData).click()
        rule.waitForStatus(connectData, resString.commandGetJsonBarcodeStructures)
        // single fails unless exactly one row came back.
        val row = section.value.defaultBarcodeStructures.single()
        assertEquals(2, row.number.value)
        assertEquals(SupportedBarcodeType.QR_CODE, row.type.value)
        assertEquals("@{TEXT:abc}", row.structure.value)
    }

    @Test
    fun editorBuildsAStructureStoresItAndAppliesItToTheRow() {
        // The row being edited carries number 3.
        val rows = mutableListOf(BarcodeClasses(number = mutableStateOf(3)))
        val open = mutableStateOf(true)
        // Deletes the file, so after saving it holds only this structure.
        val stored = File(appDataLocation + "Barcode_Structures.csv").apply { parentFile.mkdirs(); delete() }
        rule.setContent { BarcodeEditorContent(mutableStateOf(500.dp), open, rows, 0)() }
        // An empty structure shows 0 of the 13 digits EAN-13 needs.
        rule.onNodeWithText(resString.mandatoryBarcodeLengthError + ": 0/13").assertExists()
        // Each element is added with its default length: PREFIX 2, CODE 7, QUANTITY 6 and checksum
        // 1, for 16 in all.
        listOf(BarcodeElements.PREFIX, BarcodeElements.CODE, BarcodeElements.QUANTITY, BarcodeElements.CHECKSUM).forEach {
            rule.onNodeWithText(resString.addNewItemInStructure).click()
            rule.onNodeWithText(it.title).click()
        }
        rule.onNodeWithText("@{PREFIX:2}@{CODE:7}@{QUANTITY:6}@{CHECKSUM:EAN_13}").assertExists()
        rule.onNodeWithText(resString.mandatoryBarcodeLengthError + ": 16/13").assertExists()
        // Choosing stays off while the length is not 13.
        rule.onNodeWithText(resString.buttonChoose).assertIsNotEnabled()
        // the quantity gets 3 digits: 2 + 7 + 3 + 1 = 13
        rule.onNode(hasSetTextAction() and hasText("6")).performTextReplacement("3")
        val structure = "@{PREFIX:2}@{CODE:7}@{QUANTITY:3}@{CHECKSUM:EAN_13}"
        rule.onNodeWithText(structure).assertExists()
        rule.onNodeWithText(resString.buttonForSave).click()
        rule.onNodeWithText(resString.buttonForSave).click()      // stored once only
        // Stored as type name, colon, structure.
        assertEquals("EAN_13:$structure", stored.readText())
        rule.onNodeWithText(resString.buttonChoose).click()
        assertEquals(structure, rows[0].structure.value)
        assertEquals(SupportedBarcodeType.EAN_13, rows[0].type.value)
        // Choosing applies the structure and type to rows[0] and closes the editor.
        assertFalse(open.value)
    }

    @Test
    fun editorTurnsAnOldTypeStructureIntoElementsWhenApplied() {
        val rows = mutableListOf(BarcodeClasses())
        rule.setContent { BarcodeEditorContent(mutableStateOf(500.dp), mutableStateOf(true), rows, 0)() }
        // Switches the type drop-down from EAN_13 to the old BARCODE_6 pattern.
        rule.onNodeWithText(SupportedBarcodeType.EAN_13.title).click()
        rule.onNodeWithText(ShtrihBarcodeType.BARCODE_6.title).click()
        // an old type shows its fixed string and is not stored in the local list
        rule.onNodeWithText("PPNNNNNNQQQQC").assertExists()
        rule.onNodeWithText(resString.buttonForSave).assertDoesNotExist()
        rule.onNodeWithText(resString.buttonChoose).click()
        // Applying converts PP to PREFIX 2, six N to CODE 6, four Q to QUANTITY 4 and C to the
        // checksum.
        assertEquals("@{PREFIX:2}@{CODE:6}@{QUANTITY:4}@{CHECKSUM:EAN_13}", rows[0].structure.value)
    }
}
