/*
 * Runs the same checks for Scale Driver Test, whose main() lives in class MainKtKt. Its MainScreen
 * keeps the chosen menu item as an index into TitlesMenuList.
 */
package ru.obmenia.main

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.window.WindowState
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ScaleConnectData

class ScaleDriverTestStartTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun mainOpensTheScaleDriverTestWindow() {
        assertNotNull(startProgramAndFindWindow("Scale Driver Test", "ru.obmenia.main.MainKtKt"))
    }

    @Test
    fun leftMenuListsTheSixSectionsAndAClickSelectsOne() {
        // Starts on FILES so that a click on SYSTEM must change the index.
        val selected = mutableStateOf(TitlesMenuList.FILES.index)
        rule.setContent {
            // This MainScreen takes its own driver state besides the connection data.
            MainScreen(mutableStateOf(ScaleConnectData()), mutableStateOf(MertechPrintScalesDriver()),
                CoroutineScope(Dispatchers.IO), selected, mutableStateOf(ProgramData()), WindowState())
        }
        TitlesMenuList.values().forEach { rule.onNodeWithText(it.title).assertExists() }
        rule.onNodeWithText(TitlesMenuList.SYSTEM.title).click()
        rule.waitForIdle()
        // The click stores the section's index, not the enum value.
        assertEquals(TitlesMenuList.SYSTEM.index, selected.value)
    }
}
