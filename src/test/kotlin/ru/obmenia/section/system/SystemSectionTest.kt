/*
 * Exercises the system section through its text fields and drop-down menus, then checks on the
 * scale through the driver. It covers date, time, date format, logging level and administrator
 * password. Fields and menus are addressed by their index in drawing order, so adding or
 * reordering controls changes which one a test reaches. Clock and password changes are undone
 * after each test.
 */
package ru.obmenia.section.system

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import driver.DriverCommands
import driver.DriverParams
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.driver
import ru.obmenia.main.driverWrapper.driverExecuteCommand
import ru.obmenia.main.driverWrapper.driverGetByteArrayParam
import ru.obmenia.main.driverWrapper.driverGetIntParam
import ru.obmenia.main.enums.DateFormat
import ru.obmenia.main.enums.GetSendCommands
import ru.obmenia.main.enums.LoggingType
import ru.obmenia.main.resString
import ru.obmenia.section.SystemSectionInfo
import ru.obmenia.section.files.buttonBeside
import ru.obmenia.section.files.clickButtonBeside
import ru.obmenia.section.files.connectedScale
import ru.obmenia.section.files.waitForStatus

class SystemSectionTest {
    @get:Rule
    val rule = createComposeRule()

    private val scope = CoroutineScope(Dispatchers.IO)
    private val section = mutableStateOf(SystemSectionInfo())

    /**
     * Connects, then draws the section over that connection and returns it for waitForStatus.
     */
    private fun show() = connectedScale().also { connectData ->
        rule.setContent { systemSection(scope, connectData, section) }
    }

    // text fields in their order: password, date, time
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]

    // menus: the logging row's get/send, then the date row's
    private fun menu(i: Int, item: String) {
        // The index picks among the menu buttons in drawing order. Once the menu opens, the item
        // is clicked by its visible text.
        rule.onAllNodesWithContentDescription("menu button")[i].click()
        rule.onNodeWithText(item).click()
    }

    @After
    fun scaleClockBackToNow() {
        // the stand-in's clock is shared by all tests: set it back to the real time
        val now = LocalDateTime.now()
        // Each call makes its own new connection, independent of the one the test used.
        setDate(now.format(DateTimeFormatter.ofPattern("ddMMyy")), scope, connectedScale())
        setTime(now.format(DateTimeFormatter.ofPattern("HHmmss")), scope, connectedScale())
    }

    // Установка даты, времени и формата даты весов
    @Test
    fun dateTimeAndDateFormatAreSet() {
        val connectData = show()
        // Each pair of typed digits becomes one byte on the scale. 010225 reads back as 1, 2, 25,
        // and 101500 starts with 10, 15.
        field(1).performTextInput("010225")
        field(2).performTextInput("101500")
        menu(1, resString.commandSetDate)
        rule.waitForStatus(connectData, resString.commandSetDate)
        menu(1, resString.commandSetTime)
        rule.waitForStatus(connectData, resString.commandSetTime)
        // The first click opens the format selector showing the current DDMMYY; the second click
        // picks YYMMDD.
        rule.onNodeWithText(DateFormat.DDMMYY.title).click()
        rule.onNodeWithText(DateFormat.YYMMDD.title).click()
        menu(1, resString.commandSetDateFormat)
        rule.waitForStatus(connectData, resString.commandSetDateFormat)

        driverExecuteCommand(DriverCommands.EXT_GET_DATE)
        assertArrayEquals(byteArrayOf(1, 2, 25), driverGetByteArrayParam(DriverParams.DATE))
        driverExecuteCommand(DriverCommands.EXT_GET_TIME)
        // Only hours and minutes are compared; the seconds byte is left out.
        assertEquals(listOf<Byte>(10, 15), driverGetByteArrayParam(DriverParams.TIME)!!.take(2))
        driverExecuteCommand(DriverCommands.QUERY_STATE_SCALES)
        // The date format code comes back with the state query.
        assertEquals(DateFormat.YYMMDD.code, driverGetIntParam(DriverParams.DATE_FORMAT))
    }

    // Дата и время весов читаются в поля; сброс очищает поля
    @Test
    fun dateAndTimeAreReadBackAndFieldsReset() {
        val connectData = show()
        val today = LocalDateTime.now().format(DateTimeFormatter.ofPattern("ddMMyy"))
        // A single get item reads both date and time. The time command's status marks the read as
        // done, and the wait then holds until both six-character values have arrived.
        menu(1, resString.systemGetData)
        rule.waitForStatus(connectData, resString.commandExtGetTime)
        rule.waitUntil(5000) { section.value.time.value.length == 6 && section.value.date.value.length == 6 }
        assertEquals(today, section.value.date.value)

        // The logging level is changed first, so the reset can be seen returning it to the default
        // of a new SystemSectionInfo.
        section.value.loggingType.value = LoggingType.ERROR.code
        menu(1, resString.systemResetData)
        // This is checked with no wait, so the reset must clear the fields on the click itself.
        assertEquals("", section.value.date.value)
        assertEquals("", section.value.time.value)
        assertEquals(SystemSectionInfo().loggingType.value, section.value.loggingType.value)
    }

    // Уровень логирования записывается на весы и читается обратно
    @Test
    fun loggingLevelIsSetAndGot() {
        val connectData = show()
        rule.onNodeWithText(LoggingType.DEBUG.title).click()
        rule.onNodeWithText(LoggingType.WARN.title).click()
        // Menu 0 belongs to the logging row, and SEND writes the chosen level to the scale.
        menu(0, GetSendCommands.SEND.title)
        rule.waitForStatus(connectData, resString.commandExtSetLogging)

        // A different level is set locally so the following GET is seen to replace it with WARN
        // from the scale.
        section.value.loggingType.value = LoggingType.TRACE.code
        menu(0, GetSendCommands.GET.title)
        rule.waitForStatus(connectData, resString.commandExtGetLogging)
        rule.waitUntil(5000) { section.value.loggingType.value == LoggingType.WARN.code }
        rule.onNodeWithText(LoggingType.WARN.title).assertExists()
    }

    // Пароль администратора — ровно 4 символа; после смены подключение потеряно, весы принимают новый пароль
    @Test
    fun adminPasswordIsChangedAndTheConnectionLost() {
        val connectData = show()
        try {
            // Three characters keep the button disabled; the fourth character enables it.
            field(0).performTextInput("123")
            rule.buttonBeside(resString.newAdminPassword).assertIsNotEnabled()
            field(0).performTextInput("4")
            rule.buttonBeside(resString.newAdminPassword).assertIsEnabled()
            rule.clickButtonBeside(resString.newAdminPassword)
            rule.waitForStatus(connectData, resString.commandEditAdminPassword)
            rule.waitUntil(5000) { !connectData.value.isConnected.value }

            // Connecting as before fails, while connecting with the new password 1234 succeeds.
            assertFalse(connectedScale().value.isConnected.value)
            assertTrue(connectedScale("1234").value.isConnected.value)
        } finally {
            // the stand-in is shared by all tests: its password back to the default
            driver.javaClass.getDeclaredField("password").apply { isAccessible = true }.set(driver, "")
        }
    }

}
