/*
 * Drives the scale state section in a Compose test against a connected scale. Each test draws the
 * section over a fresh connection and presses a row's request button or a command button. It then
 * waits until the connection reports that command and checks the drawn text, the shared
 * StateSectionInfo state, or values read straight back through the driver. Request buttons are
 * found by their position beside the row label through clickButtonBeside, so the layout of a row
 * matters to these tests. Some values the scale reports come from system properties, which are set
 * before the section is drawn.
 */
package ru.obmenia.section.state

import ru.obmenia.main.click
import ru.obmenia.section.barcode.connectedScale
import ru.obmenia.section.barcode.waitForStatus
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import driver.DriverCommands
import driver.DriverParams
import java.awt.Dialog
import java.awt.Window
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.driver
import ru.obmenia.main.driverWrapper.driverExecuteCommand
import ru.obmenia.main.driverWrapper.driverGetStringParam
import ru.obmenia.main.driverWrapper.driverSetStringParam
import ru.obmenia.main.enums.ModelScales
import ru.obmenia.main.resString
import ru.obmenia.section.state.classes.StateSectionInfo

class StateSectionTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Coroutines launched by the section run on the IO dispatcher, so results arrive off the test
     * thread. Tests therefore wait with waitForStatus, waitForIdle or waitUntil before reading
     * anything.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the section's state outside the composition, so tests can read what the section stores
     * after a query, as the checks on weightLimit and tareSign do.
     */
    private val section = mutableStateOf(StateSectionInfo())

    /**
     * Connects first, then draws the section over that connection. The connection is returned so
     * tests can wait on the command it reports.
     */
    private fun show() = connectedScale().also { connectData ->
        rule.setContent { stateSection(scope, connectData, section) }
    }

    @Test
    fun scaleInformationIsReadAndShown() {
        System.setProperty("obmenia.scale.manufacturer", "Весовой завод 7")
        System.setProperty("obmenia.scale.revision", "rev-B")
        val connectData = show()
        rule.clickButtonBeside(resString.stateScaleInformation)
        rule.waitForStatus(connectData, resString.commandGetScaleInformation)
        rule.waitForIdle()
        rule.onNodeWithText("Весовой завод 7").assertExists()
        rule.onNodeWithText("rev-B").assertExists()
        // The connection line shows the address and port the connection was made to, in this exact
        // text form.
        rule.onNodeWithText("ip: 127.0.0.1; port: 1111").assertExists()
    }

    @Test
    fun liveStateIsQueriedAndShown() {
        val connectData = show()
        rule.clickButtonBeside(resString.sectionScaleState)
        rule.waitForStatus(connectData, resString.commandQueryStateScales)
        rule.waitForIdle()
        // the stand-in's clock: today as dd.MM.yy
        rule.onNodeWithText(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yy"))).assertExists()
        // After the query the section copies the scale's values into section. The weight limit is
        // stored there as text, not as a number.
        assertEquals("15000", section.value.weightLimit.value)
        assertTrue(section.value.paperPresence.value)       // printer byte 0b10001
        assertTrue(section.value.printCopyAbility.value)
        assertFalse(section.value.printHead.value)
        // discreteness byte 0b0110: 2 g and 5 g
        assertEquals(listOf(false, true, true, false),
            with(section.value) { listOf(discreteness1g, discreteness2g, discreteness5g, discreteness10g).map { it.value } })
    }

    @Test
    fun singleValuesAreReadOneByOne() {
        System.setProperty("obmenia.scale.serial", "SN-4242")
        System.setProperty("obmenia.scale.model", "7")
        System.setProperty("obmenia.scale.protocolVersion", "3.14")
        System.setProperty("obmenia.scale.frontAppVersion", "9.8.7")
        val connectData = show()
        // Each pair is a row label and the command its button sends. The label is matched with a
        // trailing colon. Each request is awaited before the next click, so the status check sees
        // that command and not a later one.
        listOf(
            resString.stateSerialNumber to resString.commandExtGetSerialNumber,
            resString.stateScaleModel to resString.commandExtGetModelScales,
            resString.stateProtocolVersion to resString.commandGetObmeniaProtocolVersion,
            resString.stateFrontAppVersion to resString.commandExtGetVersionFrontApplication,
        ).forEach { (row, command) ->
            rule.clickButtonBeside("$row:")
            rule.waitForStatus(connectData, command)
        }
        rule.waitForIdle()
        // The model row shows the name ModelScales gives code 7, matching the model property set
        // above.
        listOf("SN-4242", ModelScales.getByCode(7).modelName, "3.14", "9.8.7").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun scenariosAreListedAndTheChosenOneIsSentToTheScale() {
        val connectData = show()
        // the scale's scenarios: enabled flag, commands, name
        driverSetStringParam(DriverParams.SCENARIOS, "1\"cmdA\"Утро\"0\"cmdB\"Вечер")
        // Writes the two scenarios to the scale through the driver before the section asks for the
        // list.
        driverExecuteCommand(DriverCommands.EXT_SET_SCENARIO)
        rule.clickButtonBeside(resString.stateScenario)
        rule.waitForStatus(connectData, resString.commandExtGetScenarioList)
        // Clicking the first name opens the list, and picking the second sends the choice. The
        // second scenario's flag then reads back as 1 while the first stays 1, and the row shows
        // both names joined by a comma.
        rule.onNodeWithText("Утро").assertExists().click()
        rule.onNodeWithText("Вечер").click()
        rule.waitForStatus(connectData, resString.commandExtSetScenario)
        driverExecuteCommand(DriverCommands.EXT_GET_SCENARIOS_LIST)
        assertEquals("1\"cmdA\"Утро\"1\"cmdB\"Вечер", driverGetStringParam(DriverParams.SCENARIOS))
        rule.onNodeWithText("Утро, Вечер").assertExists()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun beepZeroAndTareRunOnTheScale() {
        val connectData = show()
        rule.onNodeWithText(resString.commandBeep).click()
        rule.waitForStatus(connectData, resString.commandBeep)
        rule.onNodeWithText(resString.commandSetZero).click()
        rule.waitForStatus(connectData, resString.commandSetZero)
        // one press of the up arrow steps the typed tare by one
        rule.onNode(hasSetTextAction()).performTextInput("249")
        rule.onNode(hasSetTextAction()).performKeyInput { pressKey(Key.DirectionUp) }
        rule.onNodeWithText(resString.commandSetTare).click()
        rule.waitForStatus(connectData, resString.commandSetTare)
        driverExecuteCommand(DriverCommands.QUERY_STATE_SCALES)
        // The driver fills a list with int params; single() also checks that exactly one value
        // came back. 249 plus one up-arrow step gives 250.
        assertEquals(250, ArrayList<Int>().also { driver.getIntParam(DriverParams.TARE, it) }.single())
        // the state shows the tare and its sign
        rule.clickButtonBeside(resString.sectionScaleState)
        // Waits on the tare sign flag rather than the status, because the query's result lands in
        // section asynchronously.
        rule.waitUntil(5000) { section.value.tareSign.value }
        assertEquals("250", section.value.tare.value)
    }

    @Test
    fun reloadOfTheFrontApplicationAsksFirst() {
        val connectData = show()
        rule.onNodeWithText(resString.commandExtReloadFrontApplication).click()
        // the question is a window of its own; nothing goes to the scale before it is answered
        rule.waitUntil(5000) { Window.getWindows().any { it is Dialog && it.isShowing } }
        // The command still reported is the connect itself, so no reload went to the scale while
        // the dialog is open.
        assertEquals(resString.commandConnect, connectData.value.executableCommand.value)
    }
}
