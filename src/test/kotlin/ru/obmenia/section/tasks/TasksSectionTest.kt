/*
 * Tests the task list section, which builds an ordered list of driver commands with their
 * parameters, stores it as JSON and runs it on the scale. Commands are added through the
 * add-command menu and parameters are typed into the field on their row. The resulting order and
 * values are read back from section.commandsList through the commands property. A run starts with
 * the button beside the add-command label and is awaited through the connection status or the
 * section's isRunning flag. Saving and opening go through a Swing file chooser, which chooseFile
 * answers from a second thread started before the menu item opens it.
 */
package ru.obmenia.section.tasks

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import driver.DriverCommands
import driver.DriverParams
import java.time.LocalDate
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.driver
import ru.obmenia.main.driverWrapper.driverExecuteCommand
import ru.obmenia.main.driverWrapper.driverGetByteArrayParam
import ru.obmenia.main.driverWrapper.driverSetByteArrayParam
import ru.obmenia.main.enums.DriverCommandsTitle
import ru.obmenia.main.resString
import ru.obmenia.main.testFolder
import ru.obmenia.section.state.chooseFile
import ru.obmenia.section.state.clickButtonBeside
import ru.obmenia.section.barcode.connectedScale
import ru.obmenia.section.barcode.waitForStatus

class TasksSectionTest {
    @get:Rule
    val rule = createComposeRule()

    private val scope = CoroutineScope(Dispatchers.IO)
    private val section = mutableStateOf(TasksSectionInfo())
    /**
     * Recomputed on every read, so each assert sees the list's current order.
     */
    private val commands get() = section.value.commandsList.map { it.command.value }

    private fun show() = connectedScale().also { connectData ->
        rule.setContent { tasksSection(scope, connectData, section) }
    }

    private fun add(command: DriverCommandsTitle) {
        rule.onNodeWithText(resString.tasksAddCommand).click()
        // performScrollTo brings the entry into view first, so an entry below the visible part of
        // the list can still be clicked.
        rule.onNodeWithText(command.title).performScrollTo().click()
        rule.waitForIdle()
    }

    /** Types [value] into the parameter field of the row of [param] (the n-th such row). */
    private fun type(param: DriverParams, value: String, n: Int = 0) {
        // n picks among rows showing the same parameter name. The first field whose centre lies
        // within that row's height is used, whatever its horizontal position.
        val rowTop = rule.onAllNodesWithText(param.name)[n].fetchSemanticsNode().boundsInRoot
        val fields = rule.onAllNodes(hasSetTextAction())
        val index = fields.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.center.y in rowTop.top..rowTop.bottom }
        fields[index].performTextInput(value)
    }

    private fun menu(item: String) {
        // onNodeWithContentDescription fails if more than one menu button is on screen, so this
        // expects exactly one.
        rule.onNodeWithContentDescription("menu button").click()
        rule.onNodeWithText(item).click()
        rule.waitForIdle()
    }

    @Test
    fun commandsAreAddedByGroupMovedAndRemoved() {
        show()
        add(DriverCommandsTitle.BEEP)
        add(DriverCommandsTitle.SET_TARE)
        add(DriverCommandsTitle.QUERY_STATE_SCALES)
        // each command shows with its inputs
        rule.onNodeWithText("2. ${resString.commandSetTare}").assertExists()
        rule.onNodeWithText(DriverParams.TARE.name).assertExists()
        // Moving row 3 up gives BEEP, QUERY_STATE_SCALES, SET_TARE. Row numbers follow the new
        // order, so BEEP is found as 1. here and as 2. after the next move.
        rule.clickButtonBeside("3. ${resString.commandQueryStateScales}", fromRight = 2)   // up
        rule.waitForIdle()
        assertEquals(listOf(DriverCommands.BEEP, DriverCommands.QUERY_STATE_SCALES, DriverCommands.SET_TARE), commands)
        rule.clickButtonBeside("1. ${resString.commandBeep}", fromRight = 1)               // down
        rule.waitForIdle()
        assertEquals(listOf(DriverCommands.QUERY_STATE_SCALES, DriverCommands.BEEP, DriverCommands.SET_TARE), commands)
        rule.clickButtonBeside("2. ${resString.commandBeep}")                              // delete
        rule.waitForIdle()
        assertEquals(listOf(DriverCommands.QUERY_STATE_SCALES, DriverCommands.SET_TARE), commands)
        rule.onNodeWithText("2. ${resString.commandSetTare}").assertExists()
    }

    @Test
    fun parameterValuesComeFromTheirHintsAndShowTheirType() {
        show()
        add(DriverCommandsTitle.START_PREDICTION)
        // Three rows of the added command show the digit type label.
        rule.onAllNodesWithText(resString.paramTypeDigit).assertCountEquals(3)
        rule.clickButtonBeside(DriverParams.PREDICTION_CONFIRM_TYPE.name)
        // Picking a hint item writes its leading code into the parameter. PREDICTION_CONFIRM_TYPE,
        // the second input, becomes 1, while PREDICTION_COUNT is the first input.
        rule.onNodeWithText("1 - ${resString.predictionConfirmWithRetraining}").click()
        rule.waitForIdle()
        assertEquals("1", section.value.commandsList[0].commandInputList[1].value.value)
        type(DriverParams.PREDICTION_COUNT, "3")
        assertEquals("3", section.value.commandsList[0].commandInputList[0].value.value)
    }

    @Test
    fun hintsBelongToTheParameterTheyDescribe() {
        show()
        add(DriverCommandsTitle.ADD_JSON_LABEL_TEXT_ITEM)
        // the alignment codes are ALIGN's ...
        rule.clickButtonBeside(DriverParams.ALIGN.name)
        rule.onNodeWithText("1 - ${resString.positioningCenter}").click()
        rule.waitForIdle()
        // ALIGN is the fifth input of this command, at index 4.
        assertEquals("1", section.value.commandsList[0].commandInputList[4].value.value)
        // ... not FONT's, whose menu holds its range
        rule.clickButtonBeside(DriverParams.FONT.name)
        rule.onNodeWithText("${resString.range}: 0-6").assertExists()
        // With FONT's menu open, no alignment item is shown anywhere, so the alignment hints are
        // not attached to FONT.
        rule.onAllNodesWithText("1 - ${resString.positioningCenter}").assertCountEquals(0)
    }

    @Test
    fun theListIsSavedSavedAsAndOpenedAsJson() {
        show()
        val file = testFolder("tasks-json").resolve("list.json")
        add(DriverCommandsTitle.SET_SCALE_NUMBER)
        type(DriverParams.SCALE_NUMBER, "17")
        // The chooser is answered on its own thread, started first, because chooseFile polls for
        // the dialog that the menu item is about to open.
        thread { chooseFile(file) }
        menu(resString.tasksSaveAs)
        // Waits for both the file and the section remembering its path. The remembered path lets
        // the plain save below write to the same file without a chooser.
        rule.waitUntil(10000) { file.isFile && section.value.filePath.value == file.absolutePath }
        assertTrue(file.readText().contains("\"SET_SCALE_NUMBER\"") && file.readText().contains("\"17\""))
        // Typing appends to the existing 17 rather than replacing it.
        type(DriverParams.SCALE_NUMBER, "8")                 // now "178"
        menu(resString.buttonForSave)
        rule.waitUntil(5000) { file.readText().contains("\"178\"") }
        // Clearing empties the list, so the open below has to restore the command from the file.
        menu(resString.clearTable)
        assertEquals(emptyList<DriverCommands>(), commands)
        thread { chooseFile(file) }
        menu(resString.tasksOpen)
        rule.waitUntil(10000) { commands == listOf(DriverCommands.SET_SCALE_NUMBER) }
        assertEquals("178", section.value.commandsList[0].commandInputList[0].value.value)
    }

    @Test
    fun theListRunsOnTheScaleWithEachParameterSetByItsType() {
        val connectData = show()
        add(DriverCommandsTitle.SET_SCALE_NUMBER)
        type(DriverParams.SCALE_NUMBER, "23")
        add(DriverCommandsTitle.EXT_SET_SCENARIO)
        type(DriverParams.SCENARIOS, "1\"cmd\"Обед")
        add(DriverCommandsTitle.PRINT_LABEL)
        // The button beside the add-command label starts the run. PRINT_LABEL's status is awaited
        // because it is the last command in the list.
        rule.clickButtonBeside(resString.tasksAddCommand)   // run
        rule.waitForStatus(connectData, resString.commandPrintLabel)
        // The state query refreshes the driver's stored params so the scale number can be read
        // back.
        driverExecuteCommand(DriverCommands.QUERY_STATE_SCALES)
        assertEquals(23, ArrayList<Int>().also { driver.getIntParam(DriverParams.SCALE_NUMBER, it) }.single())
        driverExecuteCommand(DriverCommands.EXT_GET_SCENARIOS_LIST)
        assertEquals("1\"cmd\"Обед", ArrayList<String>().also { driver.getStringParam(DriverParams.SCENARIOS, it) }.single())
    }

    @Test
    fun byteArrayValuesAreSplitIntoBytes() {
        val connectData = show()
        // a date as other sections put it into the list: bytes separated by spaces
        section.value.commandsList.add(CommandInfo(mutableStateOf(DriverCommands.SET_DATE),
            mutableStateListOf(ParamInfo(mutableStateOf(DriverParams.DATE), mutableStateOf("05 03 24")))))
        rule.waitForIdle()
        rule.clickButtonBeside(resString.tasksAddCommand)
        // There is no status name to wait on here, so the run counts as over once a result is
        // reported and isRunning is false.
        rule.waitUntil(5000) { connectData.value.commandResults.value.isNotEmpty() && !section.value.isRunning.value }
        driverExecuteCommand(DriverCommands.EXT_GET_DATE)
        val date = driverGetByteArrayParam(DriverParams.DATE)!!.toList()
        // back to today for the other tests
        val today = LocalDate.now()
        // The scale's date is put back before the assert, so even a failing check leaves it at
        // today.
        driverSetByteArrayParam(DriverParams.DATE, byteArrayOf(today.dayOfMonth.toByte(), today.monthValue.toByte(), (today.year % 100).toByte()))
        driverExecuteCommand(DriverCommands.SET_DATE)
        assertEquals(listOf<Byte>(5, 3, 24), date)
    }

    @Test
    fun anEmptyValueIsNotSentAndTheScaleAnswerIsReported() {
        val connectData = show()
        add(DriverCommandsTitle.EXT_SET_SCENARIO)
        rule.clickButtonBeside(resString.tasksAddCommand)
        // EXT_SET_SCENARIO runs with its parameter left empty, and the status must then carry the
        // result -5.
        rule.waitForStatus(connectData, resString.commandExtSetScenario, -5)
    }
}
