/*
 * Starts the program's main() by reflection and waits for its titled window. It then renders
 * MainScreenContent on its own to check the left menu: every SectionList title shows, and a
 * section toggles its sub-items.
 */
package ru.obmenia.main

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.window.WindowState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.enums.FileSectionTabs
import ru.obmenia.main.enums.SectionList

class ObmeniaStartTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun mainOpensTheWindowTitledWithTheProgramName() {
        assertNotNull(startProgramAndFindWindow(resString.programName, "ru.obmenia.main.MainKt"))
    }

    @Test
    fun leftMenuListsTheSectionsAndASectionOpensItsSubItems() {
        val selected = mutableStateOf<SectionList?>(null)
        rule.setContent {
            // MainScreenContent returns a composable, which the trailing () calls.
            MainScreenContent(mutableStateOf(ScaleConnectData()), CoroutineScope(Dispatchers.IO), selected,
                mutableStateOf(ProgramData()), WindowState(), mutableStateOf(850f))()
        }
        SectionList.values().forEach { rule.onNodeWithText(it.title).assertExists() }
        rule.onNodeWithText(SectionList.FILES.title).click()
        rule.waitForIdle()
        rule.onNodeWithText(FileSectionTabs.values().first().title).assertExists()
        // A second click on the open section closes it and sets selected back to null.
        rule.onNodeWithText(SectionList.FILES.title).click()
        rule.waitForIdle()
        assert(selected.value == null)
    }
}
