/*
 * Drives the state section through Compose UI tests against a scale driver. It checks the version
 * queries, the beep, the confirmed restart of the front application, the full state query and the
 * scenario list. Each test gets a driver and connection data from connectedTo or scaleWith,
 * renders stateTabs with showState, and clicks buttons by text or by icon-button index. It then
 * waits on the MutableState fields the section writes, not on fixed delays. The status of the
 * latest command is read from executableCommand and commandResults of the connection data.
 */
package ru.obmenia.sdt.main

import ru.obmenia.main.click
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import driver.CommandType
import driver.DriverCommands
import driver.DriverParams
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.setScenario
import ru.obmenia.section.StateSectionInfo
import ru.obmenia.section.fetchStateScale
import ru.obmenia.section.stateTabs

class StateSectionTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Passed to every section function, so the commands they launch run on the IO pool while the
     * test thread waits on state.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Held by the test rather than the composition, so assertions can read the fields the UI
     * fills. JUnit builds a new instance per test, so no values carry over between tests.
     */
    private val section = mutableStateOf(StateSectionInfo())

    // The section stands in a Row of the main window (MainScreen), as the program joins it
    private fun showState(driver: MutableState<MertechPrintScalesDriver>, connectData: MutableState<ScaleConnectData>) =
        rule.setContent { Row(Modifier.fillMaxSize()) { stateTabs(scope, connectData, section, driver) } }

    @Test
    fun versionRowsReadModelFrontAppProtocolAndSerial() {
        val (driver, connectData) = connectedTo()
        showState(driver, connectData)
        repeat(4) { rule.onAllNodes(iconButton)[it].click() } // the four GET buttons
        // Only the serial number is waited on; the assertion below expects the other three values
        // to be set by then as well.
        rule.waitFor { section.value.scaleInfo.value.SERIAL_NUMBER.value != "" }
        with(section.value.scaleInfo.value) {
            assertEquals(listOf("1.0", "1.0.0", "1", "00000001"),
                listOf(OBMENIA_VERSION.value, SCALE_VERSION.value, SCALE_MODEL.value, SERIAL_NUMBER.value))
        }
        assertTrue(rule.shown("00000001"))
        // The status fields keep only the most recent command, which this test expects to be the
        // serial number request clicked last.
        assertEquals(CommandType.EXT_GET_SERIAL_NUMBER.str, connectData.value.executableCommand.value)
    }

    @Test
    fun requestsNeedOneDeviceWhileBeepGoesToAll() {
        // With two addresses, requests that read one device's data are disabled, while the beep,
        // which goes to every address, stays enabled.
        val (driver, connectData) = connectedTo("127.0.0.1", "127.0.0.3")
        showState(driver, connectData)
        rule.onAllNodes(iconButton)[0].assertIsNotEnabled()
        rule.onNodeWithText(CommandType.QUERY_STATE_SCALES.str).assertIsNotEnabled()
        rule.onNodeWithText("Гудок").assertIsEnabled()
    }

    @Test
    fun beepAndRestartOfTheFrontApplicationOnlyAfterConfirming() {
        val (driver, connectData) = connectedTo()
        showState(driver, connectData)
        rule.onNodeWithText("Гудок").click()
        // Both fields are checked because the command name is written before its result arrives.
        rule.waitFor { connectData.value.executableCommand.value == CommandType.BEEP.str && connectData.value.commandResults.value == "Успешно" }

        // Counts the log lines that record this command, so a refused and an accepted confirmation
        // can be told apart by the change in count.
        val restarts = { scaleLog().count { it.endsWith("EXT_RELOAD_FRONT_APPLICATION 0") } }
        val before = restarts()
        rule.onNodeWithText(CommandType.EXT_RELOAD_FRONT_APPLICATION.str).click()
        rule.onNodeWithText("Нет").click()
        // Lets the dialog's click be processed before the count is compared.
        rule.waitForIdle()
        assertEquals(before, restarts())
        rule.onNodeWithText(CommandType.EXT_RELOAD_FRONT_APPLICATION.str).click()
        rule.onNodeWithText("Да").click()
        rule.waitFor { connectData.value.executableCommand.value == CommandType.EXT_RELOAD_FRONT_APPLICATION.str &&
                connectData.value.commandResults.value == "Успешно" }
        assertEquals(before + 1, restarts())
    }

    @Test
    fun fullStateIsQueriedAndShownWithWeightsScaled() {
        val (driver, connectData) = connectedTo()
        driver.value.setIntParam(DriverParams.TARE, 1500) // a tare set on the scale
        // The tare is applied through the driver before the UI exists, so the query has to read it
        // back from the scale.
        driver.value.executeCommand(DriverCommands.SET_TARE)
        showState(driver, connectData)
        rule.onNodeWithText(CommandType.QUERY_STATE_SCALES.str).click()
        rule.waitFor { rule.shown("15000") }
        with(section.value) {
            // The raw tare 1500 is shown as 1.500, with three decimals, and the price keeps two
            // decimals.
            assertEquals(listOf("1.500", "0.000", "0.00"), listOf(tare.value, weight.value, price.value))
            // The tare set above is expected to raise the tare sign.
            assertTrue(tareSign.value)
            // Only the width of the day is checked, because it comes from the scale's running
            // clock.
            assertEquals(2, dateDay.value.length)
        }
        assertTrue(rule.shown("1.500"))
    }

    @Test
    fun aFailedStateQueryIsReportedAndKeepsTheShownValues() {
        val (driver, connectData) = scaleWith("127.0.0.1") // not connected
        section.value.versionLP.value = "shown before"
        // fetchStateScale is called without any UI, and runBlocking returns only once it has
        // finished.
        runBlocking { fetchStateScale(driver, scope, connectData, section) }
        assertEquals(CommandType.QUERY_STATE_SCALES.str, connectData.value.executableCommand.value)
        assertEquals("Нет подключения к весам", connectData.value.commandResults.value)
        // The earlier value survives the failure, so a failed query does not blank what is shown.
        assertEquals("shown before", section.value.versionLP.value)
    }

    @Test
    fun scenariosAreLoadedMarkedAndRefreshedFromTheScale() {
        val (driver, connectData) = connectedTo()
        setScenario(driver, "1\"c1\"Утро\"0\"c2\"Вечер\"") // what the scale holds: Утро in use, Вечер not
        showState(driver, connectData)
        val menu = { rule.onAllNodes(iconButton)[4] } // after the four GET buttons
        menu().click()
        rule.onNodeWithText("Обновить сценарии весов").assertIsNotEnabled() // nothing loaded yet
        // Connecting from the menu is what loads the scenarios held by the scale.
        rule.onNodeWithText("Подключить весы").click()
        rule.waitFor { rule.shown("Утро") }

        rule.onNodeWithText("Утро").click() // the scenario row opens the list
        rule.onAllNodesWithText("Вечер")[0].click()
        // Index 1 is Вечер, second in the scale's order, and picking it marks it only in the local
        // list.
        rule.waitFor { section.value.scenariosList.value[1].state.value }

        menu().click()
        rule.onNodeWithText("Обновить сценарии весов").click()
        rule.waitFor { !section.value.scenariosList.value[1].state.value } // the scale's marks again
        // Утро stays marked after the refresh, matching its flag on the scale.
        assertTrue(section.value.scenariosList.value[0].state.value)
    }
}
