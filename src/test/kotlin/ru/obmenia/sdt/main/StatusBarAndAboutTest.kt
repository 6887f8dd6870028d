/*
 * Tests the command status bar and the about window. changeRequestResult writes a command name and
 * a result code into a ScaleConnectData, and commandStatusBar renders it. A success is cleared on
 * a timer, while an error written later into another state stays. Broadcast commands list one
 * result per address when the status is clicked, but not after connectToScale narrows the work to
 * one device.
 */
package ru.obmenia.sdt.main

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import driver.CommandType
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.connectToScale
import ru.obmenia.main.VersionWindowContent
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.commandStatusBar
import ru.obmenia.section.scaleStateRowsBeep

class StatusBarAndAboutTest {
    @get:Rule
    val rule = createComposeRule()
    private val scope = CoroutineScope(Dispatchers.IO)

    @Test
    fun successTextIsClearedAfterFiveSecondsWhileALaterErrorStays() {
        val (driver, connectData) = connectedTo()
        val other = mutableStateOf(ScaleConnectData())
        rule.setContent { commandStatusBar(driver, connectData) }
        // Code 0 is reported as Успешно, and the assertions below show -2 reported as Нет
        // подключения к весам.
        changeRequestResult(scope, driver, connectData, CommandType.BEEP.str, 0)
        // The other state gets a success and then an error, and only the later error must remain.
        changeRequestResult(scope, driver, other, CommandType.BEEP.str, 0)
        changeRequestResult(scope, driver, other, CommandType.EXT_RELOAD_FRONT_APPLICATION.str, -2)
        rule.waitFor { rule.shown("Звуковой сигнал") && rule.shown("Успешно") }

        // The 8000 limit leaves room past the five-second clear.
        rule.waitFor(8000) { !rule.shown("Успешно") }
        assertEquals("", connectData.value.executableCommand.value)
        Thread.sleep(300) // the other state's pending clear runs at the same moment
        assertEquals(CommandType.EXT_RELOAD_FRONT_APPLICATION.str, other.value.executableCommand.value)
        assertEquals("Нет подключения к весам", other.value.commandResults.value)
    }

    @Test
    fun broadcastResultsAreListedPerDeviceButNotInSingleMode() {
        val (driver, connectData) = connectedTo("127.0.0.1", "127.0.0.3")
        rule.setContent { commandStatusBar(driver, connectData) }
        // Sends the beep to every address and records each device's result.
        scaleStateRowsBeep(driver, scope, connectData)
        // Clicking the result text opens the per-device list.
        rule.onNodeWithText("Успешно").click()
        rule.waitFor { rule.shown("127.0.0.1: Успешно") && rule.shown("127.0.0.3: Успешно") }

        connectToScale(connectData, driver, scope, 1) // work with 127.0.0.3 only
        scaleStateRowsBeep(driver, scope, connectData)
        // Waits until the new single-device result has replaced the earlier listing.
        rule.waitFor { !rule.shown("127.0.0.3: Успешно") }
        rule.onNodeWithText("Успешно").click()
        rule.waitForIdle()
        // In single mode the click opens no per-device list.
        assertFalse(rule.shown("127.0.0.3: Успешно"))
    }

    @Test
    fun aboutShowsTheDriverAndProgramVersions() {
        rule.setContent { VersionWindowContent(mutableStateOf(MertechPrintScalesDriver())) }
        // the stand-in's driver version setting and version.properties of the program
        assertTrue(rule.shown("Версия драйвера: 1.0.0\nВерсия теста драйвера: 1.0"))
    }
}
