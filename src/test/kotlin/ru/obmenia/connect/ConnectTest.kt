/*
 * Exercises the connection parts of the program in ru.obmenia.main through the Compose test rule:
 * the address dialog, the connect button with its menu, and the status bar. Each test keeps a
 * ScaleConnectData in a MutableState and lets the UI or a direct connectToScale call change it.
 * Because connecting runs on the IO scope, the tests poll that state with await. The file at
 * config is where a successful connect over all addresses saves the list, so tests delete it first
 * and its existence then shows whether a save happened.
 */
package ru.obmenia.connect

import ru.obmenia.main.click
import ru.obmenia.main.touchInput
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import driver.ProtocolType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.connectButton
import ru.obmenia.elements.connectWindowContent
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.commandStatusBar
import ru.obmenia.main.driverWrapper.connectToScale
import ru.obmenia.main.driverWrapper.getErrorDescription
import ru.obmenia.main.enums.ProgramAppDataFiles
import ru.obmenia.main.getAppDataFilePath
import ru.obmenia.main.getConfigData
import ru.obmenia.main.resString

/** The stand-in's password is empty (surefire sets none), so "" connects and "wrong" is refused. */
class ConnectTest {
    @get:Rule
    val rule = createComposeRule()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val config = getAppDataFilePath(ProgramAppDataFiles.CONNECTION_DATA)

    /**
     * Rows keep argument order, so ipList[0] is the first ConnectInfo given.
     */
    private fun data(vararg a: ConnectInfo) = mutableStateOf(ScaleConnectData()).apply { value.ipList.addAll(a) }

    @Test
    fun dialogAddsAddressesConnectsOverAllShowsRowErrorsAndSavesTheListForTheNextStart() {
        config.delete()
        val cd = mutableStateOf(ScaleConnectData())
        rule.setContent { connectWindowContent(cd, scope, mutableStateOf(true)) }
        // Fields are found by order: address, port, password. An empty password leaves its field
        // untouched, and tcp opens the protocol selector, which shows UDP, to pick TCP. The wait
        // lets the new row land in cd before the next call reads the fields again.
        fun add(ip: String, password: String, tcp: Boolean = false) {
            val fields = rule.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(ip)
            fields[1].performTextInput("1111")
            if (password != "") fields[2].performTextInput(password)
            if (tcp) {
                rule.onNodeWithText(ProtocolType.UDP.name).click()
                rule.onNodeWithText(ProtocolType.TCP.name).click()
            }
            rule.onNodeWithText(resString.add).click()
            await(3000) { cd.value.ipList.any { it.address == ip } }
        }
        add("127.0.0.1", "", tcp = true)
        add("127.0.0.2", "wrong")
        rule.onNodeWithText(resString.connect).click()
        // Row 1 carries "wrong" and fails with -4 while row 0 reports "0". One failed row is
        // enough to keep isConnected false and skip the save.
        await(5000) { cd.value.ipList[1].errorCode.value == "-4" }
        rule.onNodeWithText(getErrorDescription(-4)).assertExists()
        assertEquals("0", cd.value.ipList[0].errorCode.value)
        assertFalse(cd.value.isConnected.value)
        assertFalse("a failed connection saves nothing", config.exists())

        // the in-use box left of the address (the box keeps its own copy of the flag)
        rule.onNodeWithText("127.0.0.2").touchInput { click(Offset(-22.dp.toPx(), centerY)) }
        // Lets the click's state change settle before inUsing is read.
        rule.waitForIdle()
        assertFalse(cd.value.ipList[1].inUsing.value)
        rule.onNodeWithText(resString.connect).click()
        await(5000) { cd.value.isConnected.value }
        rule.onNodeWithText(resString.disconnect).assertExists()
        // The saved list keeps the unused row too, along with the TCP picked in add() and both
        // in-use flags.
        val next = getConfigData()
        assertEquals(listOf("127.0.0.1", "127.0.0.2"), next.ipList.map { it.address })
        assertEquals(listOf(ProtocolType.TCP, ProtocolType.UDP), next.ipList.map { it.protocol })
        assertEquals(listOf(true, false), next.ipList.map { it.inUsing.value })

        rule.onNodeWithText(resString.disconnect).click()
        // the flag drops first, then the rows' errors are cleared
        await(3000, "disconnect clears the rows' errors") {
            !cd.value.isConnected.value && cd.value.ipList.all { it.errorCode.value == "" && it.errorDescription.value == "" }
        }
    }

    @Test
    fun connectButtonShowsCountThenItsMenuPicksOneAddressOrAll() {
        val cd = data(ConnectInfo("127.0.0.1", "1111"), ConnectInfo("127.0.0.2", "1111"))
        rule.setContent { connectButton(cd, scope) }
        rule.onNodeWithText(resString.connect).assertExists()
        // Connecting directly, without the dialog, turns the button label into devicesCount
        // followed by the count, here 2.
        connectToScale(cd, scope)
        // The count opens a menu with connectionSettings and one workWith entry per address.
        rule.onNodeWithText(resString.devicesCount + 2).click()
        rule.onNodeWithText(resString.connectionSettings).assertExists()
        rule.onNodeWithText("${resString.workWith} 127.0.0.2").click()
        await(5000) { cd.value.ipList[1].usingInSingleMode.value }
        // In single mode the button shows the chosen address. Its menu offers connectAll, which
        // clears single mode on every row and brings the count back.
        rule.onNodeWithText("127.0.0.2").click()
        rule.onNodeWithText(resString.connectAll).click()
        await(5000) { cd.value.ipList.none { it.usingInSingleMode.value } }
        rule.onNodeWithText(resString.devicesCount + 2).assertExists()
    }

    @Test
    fun statusBarListsEachAddressResultAndClearsASuccessAfterFiveSeconds() {
        val cd = data(ConnectInfo("127.0.0.1", "1111"), ConnectInfo("127.0.0.2", "1111", "wrong"))
        rule.setContent { commandStatusBar(cd, scope) }
        connectToScale(cd, scope)
        // The description of row 2's -4 failure opens a list with one "address: description" line
        // per row.
        rule.onNodeWithText(getErrorDescription(-4)).click()
        rule.onNodeWithText("127.0.0.1: ${getErrorDescription(0)}").assertExists()
        rule.onNodeWithText("127.0.0.2: ${getErrorDescription(-4)}").assertExists()

        // A result with code 0 is cleared after about five seconds, so the wait allows seven.
        changeRequestResult(scope, cd, resString.commandBeep, 0)
        rule.onAllNodesWithText(resString.commandBeep)[0].assertExists()
        await(7000) { cd.value.commandResults.value == "" && cd.value.executableCommand.value == "" }
    }

    @Test
    fun emptyAddressListSingleModeAndABrokenConfigFile() {
        config.delete()
        val none = data(ConnectInfo("127.0.0.1", "1111", inUsing = mutableStateOf(false)))
        // No row is in use, so the call reports getErrorDescription(-3) and returns without
        // connecting; the assertions need no polling.
        connectToScale(none, scope)
        assertEquals(getErrorDescription(-3), none.value.commandResults.value)
        assertFalse(none.value.isConnected.value)

        // single mode: only that entry is marked, and the list is not saved
        val cd = data(ConnectInfo("127.0.0.1", "1111"), ConnectInfo("127.0.0.2", "1111", "wrong"))
        // ipIndex = 0 tries only the first row, so the "wrong" password on the second never makes
        // it fail.
        connectToScale(cd, scope, ipIndex = 0)
        assertTrue(cd.value.isConnected.value)
        assertEquals(listOf(true, false), cd.value.ipList.map { it.usingInSingleMode.value })
        assertFalse(config.exists())

        config.parentFile.mkdirs()
        // On malformed JSON, getConfigData returns an empty list and a non-empty commandResults
        // instead of throwing.
        config.writeText("{ not json")
        val broken = getConfigData()
        assertTrue(broken.ipList.isEmpty())
        assertTrue(broken.commandResults.value.isNotEmpty())
        // Removed so that later tests start with no saved list.
        config.delete()
    }
}
