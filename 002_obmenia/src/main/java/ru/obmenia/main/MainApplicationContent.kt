/*
 * Builds the application's single window and creates the state that MainScreen shares: the
 * selected section index, scale connection data, program data and the scale driver. Each value is
 * held in remember so it survives recomposition, and each is passed as MutableState so MainScreen
 * can read and replace it. Closing the window ends the application.
 */
package ru.obmenia.main

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState

import driver.MertechPrintScalesDriver

import kotlin.system.exitProcess

import ru.obmenia.elements.ScaleConnectData

@Composable
fun ApplicationScope.MainApplicationContent() {
    val windowState = rememberWindowState(
        placement = WindowPlacement.Floating,
        position = WindowPosition(Alignment.Center),
        size = DpSize(850.dp, 800.dp)
    )
    // Index of the shown section, starting at 0.
    val selectedSection = remember { mutableStateOf(0) }
    val connectData = remember {
        mutableStateOf(
            ScaleConnectData()
        )
    }
    val programData = remember { mutableStateOf(ProgramData()) }
    // The application cannot run without the driver, so a failure here terminates it
    val driver: MutableState<MertechPrintScalesDriver> = remember {
        mutableStateOf(
            try {
                MertechPrintScalesDriver()
            } catch (e: Throwable) {
                // The stack trace is printed first so the cause stays visible, because
                // exitProcess(1) then stops the JVM with status 1.
                e.printStackTrace()
                exitProcess(1)
            }
        )
    }
    // Coroutines launched in this scope are cancelled when this composable leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    Window(
        onCloseRequest = ::exitApplication,
        title = "Scale Driver Test",
        state = windowState,
        icon = windowIcon,
    ) {
        MaterialTheme {
            MainScreen(
                connectData,
                driver,
                coroutineScope,
                selectedSection,
                programData,
                windowState
            )
        }
    }
}
