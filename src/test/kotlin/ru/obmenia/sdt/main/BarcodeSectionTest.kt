/*
 * Drives barcodeTabs of Scale Driver Test against a driver already connected by connectedTo.
 * Values chosen on screen are written through the icon menus and read back. The results are
 * checked in the shared BarcodeSectionInfo state, in the connection's executableCommand and
 * commandResults, and in the scale's log. JUnit builds a new instance per test, so each test gets
 * its own section state.
 */
package ru.obmenia.sdt.main

import ru.obmenia.main.click
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import driver.CommandType
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.PrefixType
import ru.obmenia.main.ShtrihBarcodeType
import ru.obmenia.section.BarcodeSectionInfo
import ru.obmenia.section.barcodeTabs

class BarcodeSectionTest {
    @get:Rule
    val rule = createComposeRule()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val section = mutableStateOf(BarcodeSectionInfo())

    // The section stands in a Row of the main window (MainScreen), as the program joins it
    private fun showBarcode(driver: MutableState<MertechPrintScalesDriver>, connectData: MutableState<ScaleConnectData>) =
        rule.setContent { Row(Modifier.fillMaxSize()) { barcodeTabs(scope, connectData, section, driver) } }

    // icon buttons: prefix type get/send, structure get/send, prefixes menu
    private fun getSend(row: Int, item: String) {
        // The index counts icon-only buttons in screen order. Each button opens a menu, and the
        // item is then picked by its text.
        rule.onAllNodes(iconButton)[row].click()
        rule.onNodeWithText(item).click()
    }

    @Test
    fun prefixTypeAndStructureAreWrittenAndReadBack() {
        val (driver, connectData) = connectedTo()
        showBarcode(driver, connectData)
        // Looked up by code, so the test fails if no structure has code 7.
        val structure = ShtrihBarcodeType.values().first { it.code == 7 }
        // The drop-down shows its current value, NUMBER_SCALES; clicking it opens the list where
        // GS1 is picked.
        rule.onNodeWithText(PrefixType.NUMBER_SCALES.title).click()
        rule.onNodeWithText(PrefixType.GS1.title).click()
        getSend(0, "Записать")
        rule.waitFor { connectData.value.executableCommand.value == CommandType.SET_PREFIX_BARCODE_TYPE.str }
        rule.onNodeWithText(ShtrihBarcodeType.BARCODE_NONE.title).click()
        rule.onNodeWithText(structure.title).click()
        getSend(1, "Записать")
        // Here the structure write must also report "Успешно" in commandResults.
        rule.waitFor { connectData.value.executableCommand.value == CommandType.SET_BARCODE_STRUCTURE.str &&
                connectData.value.commandResults.value == "Успешно" }

        // Other values are picked first, so GS1 and code 7 can only come back from the reads.
        rule.onNodeWithText(PrefixType.GS1.title).click() // pick other values on screen
        rule.onNodeWithText(PrefixType.GROUP_CODE.title).click()
        rule.onNodeWithText(structure.title).click()
        rule.onNodeWithText(ShtrihBarcodeType.BARCODE_NONE.title).click()
        getSend(0, "Получить")
        getSend(1, "Получить")
        rule.waitFor { section.value.prefixType.value == PrefixType.GS1.code && section.value.structure.value == 7 }
        // The read values must also reach the drop-downs, not only the state.
        rule.waitFor { rule.shown(PrefixType.GS1.title) && rule.shown(structure.title) }
    }

    @Test
    fun eachPrefixIsWrittenAloneAndTheThreeAreReadTogether() {
        val (driver, connectData) = connectedTo()
        showBarcode(driver, connectData)
        val weight = rule.onNodeWithText("Префикс весового товара:")
        val piece = rule.onNodeWithText("Префикс штучного товара:")
        val total = rule.onNodeWithText("Префикс итоговой этикетки:")
        weight.performTextInput("21")
        piece.performTextInput("150") // clamped to 99
        total.performTextInput("ab") // refused, stays empty
        assertEquals(listOf("21", "99", ""), with(section.value) { listOf(prefixBCWeightGoods.value, prefixBCPieceGoods.value, prefixBCTotalLabel.value) })
        // With the total prefix empty, its write item in the prefixes menu is disabled.
        rule.onAllNodes(iconButton)[2].click()
        rule.onNodeWithText("Записать префикс итоговой этикетки").assertIsNotEnabled()

        // Counts log lines of that command that end in code 0, so each completed write adds
        // exactly one.
        val writes = { scaleLog().count { it.endsWith("SET_PARAM_PREFIX_BARCODE 0") } }
        var before = writes()
        rule.onNodeWithText("Записать префикс весового товара").click()
        rule.waitFor { writes() == before + 1 }
        getSend(2, "Получить префиксы")
        // The read sets all three prefixes, so waiting on the total one covers the whole read.
        rule.waitFor { section.value.prefixBCTotalLabel.value == "0" }
        assertEquals("21", section.value.prefixBCWeightGoods.value)
        assertEquals("0", section.value.prefixBCPieceGoods.value) // the typed 99 was not written

        // performTextInput appends, so each field is cleared before typing.
        piece.performTextClearance()
        piece.performTextInput("99")
        total.performTextClearance()
        total.performTextInput("23")
        before = writes()
        getSend(2, "Записать префикс штучного товара")
        rule.waitFor { writes() == before + 1 }
        getSend(2, "Записать префикс итоговой этикетки")
        rule.waitFor { writes() == before + 2 }
        // Blanking the state makes the next read's values come only from the scale.
        with(section.value) { prefixBCWeightGoods.value = ""; prefixBCPieceGoods.value = ""; prefixBCTotalLabel.value = "" }
        getSend(2, "Получить префиксы")
        rule.waitFor { section.value.prefixBCTotalLabel.value != "" }
        assertEquals(listOf("21", "99", "23"), with(section.value) { listOf(prefixBCWeightGoods.value, prefixBCPieceGoods.value, prefixBCTotalLabel.value) })
    }
}
