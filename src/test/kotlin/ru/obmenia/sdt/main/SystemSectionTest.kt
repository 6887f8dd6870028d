/*
 * Tests the system section: the admin password, the logging level, and the scale's time, date and
 * date format. showSystem renders systemTabs, and icon buttons are addressed by index in the order
 * given above dateTimeMenu. Values are written to the scale through menu items, the fields are
 * reset with Обновить данные, and then the values are read back. Each test therefore proves a
 * round trip through the driver, not only the content of the fields.
 */
package ru.obmenia.sdt.main

import ru.obmenia.main.click
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import driver.CommandType
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.connectToScale
import ru.obmenia.main.DateFormat
import ru.obmenia.main.queryStateScale
import ru.obmenia.section.SystemSectionInfo
import ru.obmenia.section.systemTabs

class SystemSectionTest {
    @get:Rule
    val rule = createComposeRule()
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Read directly in assertions to see what the input fields kept after filtering.
     */
    private val section = mutableStateOf(SystemSectionInfo())

    // The section stands in a Row of the main window (MainScreen), as the program joins it
    private fun showSystem(driver: MutableState<MertechPrintScalesDriver>, connectData: MutableState<ScaleConnectData>) =
        rule.setContent { Row(Modifier.fillMaxSize()) { systemTabs(scope, connectData, section, driver) } }

    // icon buttons: password send, logging get/send menu, date and time menu
    private fun dateTimeMenu(item: String) {
        // Index 2 opens the date and time menu, and the item is clicked once the menu is open.
        rule.onAllNodes(iconButton)[2].click()
        rule.onNodeWithText(item).click()
    }

    /**
     * Both the command name and Успешно must match, so a success left over from an earlier command
     * cannot end the wait.
     */
    private fun waitForResult(connectData: MutableState<ScaleConnectData>, command: CommandType) =
        rule.waitFor { connectData.value.executableCommand.value == command.str && connectData.value.commandResults.value == "Успешно" }

    @Test
    fun adminPasswordOfFourCharactersReplacesTheScalePassword() {
        val (driver, connectData) = connectedTo()
        showSystem(driver, connectData)
        val field = rule.onNodeWithText("Новый пароль администратора")
        field.performTextInput("12")
        // With only two characters typed, the send button stays disabled.
        rule.onAllNodes(iconButton)[0].assertIsNotEnabled()
        field.performTextInput("34")
        field.performTextInput("5") // a fifth character is refused
        assertEquals("1234", section.value.newPassword.value)
        rule.onAllNodes(iconButton)[0].click()
        // Changing the password ends the connection, and the test waits for that.
        rule.waitFor { !connectData.value.isConnected.value }
        assertEquals(CommandType.EDIT_ADMIN_PASSWORD.str, connectData.value.executableCommand.value)

        connectToScale(connectData, driver, scope) // the old (empty) password
        // The old password is now refused, with error code -4 on the first address.
        assertEquals("-4", connectData.value.ipList[0].errorCode.value)
        // A fresh connection entry for the same address that carries the new password 1234.
        val withNew = mutableStateOf(ScaleConnectData(ipList = mutableStateListOf(ConnectInfo("127.0.0.1", "1111", "1234"))))
        connectToScale(withNew, driver, scope)
        assertTrue(withNew.value.isConnected.value)
    }

    @Test
    fun loggingLevelIsWrittenAndReadBack() {
        val (driver, connectData) = connectedTo()
        showSystem(driver, connectData)
        rule.onNodeWithText("Debug").click()
        // Opens the level selector, which shows Debug, and picks Error.
        rule.onNodeWithText("Error").click()
        rule.onAllNodes(iconButton)[1].click()
        rule.onNodeWithText("Записать").click()
        waitForResult(connectData, CommandType.EXT_SET_LOGGING)

        dateTimeMenu("Обновить данные") // resets the fields
        // Debug appearing again proves the reset reached the logging field.
        rule.waitFor { rule.shown("Debug") }
        rule.onAllNodes(iconButton)[1].click()
        rule.onNodeWithText("Получить").click()
        rule.waitFor { rule.shown("Error") }
        // The level Error is stored as the number 40.
        assertEquals(40, section.value.loggingType.value)
    }

    @Test
    fun timeDateAndDateFormatAreSetAndReadBack() {
        val (driver, connectData) = connectedTo()
        showSystem(driver, connectData)
        // Both values are six digits: hours, minutes and seconds for the time, and day, month and
        // year for the date.
        rule.onNodeWithText("Время").performTextInput("101500")
        rule.onNodeWithText("Дата").performTextInput("010125")
        dateTimeMenu("Установить время")
        waitForResult(connectData, CommandType.EXT_SET_TIME)
        dateTimeMenu("Установить дату")
        waitForResult(connectData, CommandType.EXT_SET_DATE)
        rule.onNodeWithText(DateFormat.DDMMYY.title).click()
        rule.onNodeWithText(DateFormat.YYMMDD.title).click()
        dateTimeMenu("Установить формат даты")
        waitForResult(connectData, CommandType.EXT_SET_DTFORMAT)

        dateTimeMenu("Обновить данные")
        // Both fields being empty proves the reset, so the values that follow must come from the
        // scale.
        rule.waitFor { section.value.time.value == "" && section.value.date.value == "" }
        dateTimeMenu("Получить данные у всех весов")
        rule.waitFor { section.value.date.value != "" }
        assertEquals("010125", section.value.date.value)
        // Only hours and minutes are compared, because the scale's clock runs on after being set;
        // the message shows the actual time if the check fails.
        assertTrue(section.value.time.value, section.value.time.value.startsWith("1015"))
        // The format is checked on the driver directly, not through the UI.
        assertEquals(DateFormat.YYMMDD, queryStateScale(driver).dateFormat)
    }

    @Test
    fun dateAndTimeTakeDigitsOnlyClampEachPartAndAreSentOnlyWhenComplete() {
        val (driver, connectData) = connectedTo()
        showSystem(driver, connectData)
        val date = rule.onNodeWithText("Дата")
        date.performTextInput("45")
        // Each two-digit part is clamped, so a day of 45 becomes 31.
        assertEquals("31", section.value.date.value)
        date.performTextInput("00x")
        date.performTextInput("00")
        // Only four digits are kept from these inputs, so the date is still incomplete.
        assertEquals("3101", section.value.date.value)
        val time = rule.onNodeWithText("Время")
        time.performTextInput("27")
        time.performTextInput("75")
        // Hours of 27 become 23 and minutes of 75 become 59.
        assertEquals("2359", section.value.time.value)
        rule.onAllNodes(iconButton)[2].click()
        // With four of the six digits, both set items stay disabled.
        rule.onNodeWithText("Установить время").assertIsNotEnabled()
        rule.onNodeWithText("Установить дату").assertIsNotEnabled()
        // Closes the menu so the time field can be typed into again.
        rule.onAllNodes(iconButton)[2].click()
        time.performTextInput("99")
        assertEquals("235959", section.value.time.value)
        rule.onAllNodes(iconButton)[2].click()
        rule.onNodeWithText("Установить время").assertIsEnabled()
        // Only the enabling is checked here; the time command is never sent.
        assertFalse(connectData.value.executableCommand.value == CommandType.EXT_SET_TIME.str)
    }
}
