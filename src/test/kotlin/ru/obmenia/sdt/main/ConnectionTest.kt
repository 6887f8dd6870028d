/*
 * Tests the connection parts of Scale Driver Test: the address dialog, its close-after-connect
 * option, the connect button's one-or-all menu, and loading saved addresses when MainScreen
 * starts. Unlike in the other program, these composables and connectToScale also take the driver
 * state. Setup comes from scaleWith and connectedTo, and results are polled with waitFor.
 */
package ru.obmenia.sdt.main

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.window.WindowState
import driver.MertechPrintScalesDriver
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
import ru.obmenia.elements.getConfigFile
import ru.obmenia.elements.saveConfig
import ru.obmenia.main.MainScreen
import ru.obmenia.main.ProgramData

class ConnectionTest {
    @get:Rule
    val rule = createComposeRule()
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Fields are found by order. The port is always 1111, and an empty password leaves its field
     * untouched.
     */
    private fun addAddress(address: String, password: String) {
        val fields = rule.onAllNodes(hasSetTextAction()) // address, port, password, timeout
        fields[0].performTextInput(address)
        fields[1].performTextInput("1111")
        if (password != "") fields[2].performTextInput(password)
        rule.onNodeWithText("Добавить").click()
        rule.waitForIdle()
    }

    @Test
    fun addressesAddedInTheDialogConnectWithPerAddressErrorsAndAreSaved() {
        // Removed so that the existence check below shows whether this run saved.
        getConfigFile().delete()
        val driver = mutableStateOf(MertechPrintScalesDriver())
        val connectData = mutableStateOf(ScaleConnectData())
        rule.setContent { connectWindowContent(connectData, scope, mutableStateOf(true), driver) }

        addAddress("127.0.0.1", "")
        addAddress("127.0.0.2", "wrong")
        rule.onNodeWithText("Подключиться").click()
        // One failing row keeps isConnected false even though the first row returned 0.
        rule.waitFor { connectData.value.ipList[1].errorCode.value == "-4" }
        assertEquals("0", connectData.value.ipList[0].errorCode.value)
        assertTrue(rule.shown("Неверный пароль"))
        assertFalse(connectData.value.isConnected.value)
        assertFalse(getConfigFile().exists()) // saved only after a successful connect

        // per row: in-use check box, "connect only this", delete; row 2's check box: 127.0.0.2 no longer in use
        rule.onAllNodes(checkBox)[3].click()
        rule.onNodeWithText("Подключиться").click()
        // The file must also end with "}", so a half-written file is not read.
        rule.waitFor { connectData.value.isConnected.value && getConfigFile().run { exists() && readText().endsWith("}") } }
        val saved = getConfigFile().readText()
        assertTrue(saved, saved.contains("\"address\":\"127.0.0.1\"") && saved.contains("\"address\":\"127.0.0.2\""))
        // The unused row is kept with its password, protocol and false flag, written in this key
        // order.
        assertTrue(saved, saved.contains("\"password\":\"wrong\",\"protocol\":\"UDP\",\"inUsing\":false"))
    }

    @Test
    fun connectingWithNoAddressInUseReportsTheEmptyList() {
        val (driver, connectData) = scaleWith("127.0.0.1")
        // The only row is out of use, so connect has no address to try.
        connectData.value.ipList[0].inUsing.value = false
        rule.setContent { connectWindowContent(connectData, scope, mutableStateOf(true), driver) }
        rule.onNodeWithText("Подключиться").click()
        rule.waitFor { connectData.value.commandResults.value != "" }
        assertEquals("Список адресов пуст", connectData.value.commandResults.value)
        assertFalse(connectData.value.isConnected.value)
    }

    @Test
    fun dialogClosesAfterConnectingWhenAskedAndDisconnectClearsTheErrors() {
        val (driver, connectData) = scaleWith("127.0.0.1")
        // With this option on, a successful connect sets the open state to false.
        connectData.value.closeDialogAfterConnecting.value = true
        val open = mutableStateOf(true)
        rule.setContent { connectWindowContent(connectData, scope, open, driver) }
        rule.onNodeWithText("Подключиться").click()
        rule.waitFor { !open.value }
        assertTrue(connectData.value.isConnected.value)

        // Disconnecting clears each row's error code and brings back the connect label.
        rule.onNodeWithText("Отключиться").click()
        rule.waitFor { !connectData.value.isConnected.value }
        assertEquals("", connectData.value.ipList[0].errorCode.value)
        assertTrue(rule.shown("Подключиться"))
    }

    @Test
    fun connectButtonSwitchesBetweenOneDeviceAndAllDevices() {
        val (driver, connectData) = connectedTo("127.0.0.1", "127.0.0.3")
        rule.setContent { connectButton(connectData, driver, scope) }
        // The label is "Устройств: " followed by the count, here 2.
        rule.onNodeWithText("Устройств: 2").click()
        rule.onNodeWithText("Работать с 127.0.0.3").click()
        // Picking one address marks only that row for single mode, keeps the connection and shows
        // the address on the button.
        rule.waitFor { connectData.value.ipList[1].usingInSingleMode.value && rule.shown("127.0.0.3") }
        assertFalse(connectData.value.ipList[0].usingInSingleMode.value)
        assertTrue(connectData.value.isConnected.value)

        // The address button reopens the menu, where "Подключить все" clears single mode on every
        // row.
        rule.onNodeWithText("127.0.0.3").click()
        rule.onNodeWithText("Подключить все").click()
        rule.waitFor { rule.shown("Устройств: 2") }
        assertTrue(connectData.value.ipList.none { it.usingInSingleMode.value })
        // every in-use box cleared while connected: the button shows no address
        connectData.value.ipList.forEach { it.inUsing.value = false }
        rule.waitFor { !rule.shown("Устройств: 2") }
    }

    @Test
    fun savedAddressesAreLoadedWhenTheMainWindowStarts() {
        // Writes a list whose second row uses TCP and is out of use, plus the close option, to the
        // file MainScreen reads.
        saveConfig(mutableStateOf(ScaleConnectData(
            ipList = mutableStateListOf(ConnectInfo("127.0.0.1", "1111", "p1"), ConnectInfo("127.0.0.2", "2222", protocol = ProtocolType.TCP, inUsing = mutableStateOf(false))),
            closeDialogAfterConnecting = mutableStateOf(true))))
        val connectData = mutableStateOf(ScaleConnectData())
        rule.setContent {
            MainScreen(connectData, mutableStateOf(MertechPrintScalesDriver()), scope, mutableStateOf(0), mutableStateOf(ProgramData()), WindowState())
        }
        // MainScreen fills the given empty state when it starts, and the wait covers that load.
        rule.waitFor { connectData.value.ipList.size == 2 }
        val (first, second) = connectData.value.ipList
        assertEquals(listOf("127.0.0.1", "1111", "p1", "true"), listOf(first.address, first.port, first.password, "${first.inUsing.value}"))
        // Port, protocol and in-use flags all survive the round trip.
        assertEquals(listOf("127.0.0.2", "2222", "TCP", "false"), listOf(second.address, second.port, "${second.protocol}", "${second.inUsing.value}"))
        assertTrue(connectData.value.closeDialogAfterConnecting.value)
    }
}
