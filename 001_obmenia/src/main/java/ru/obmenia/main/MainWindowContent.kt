/*
 * Wraps the main screen in a full-size themed box so that a Compose window can render it, passing
 * the shared window and program states it was built with to MainScreenContent unchanged.
 */
package ru.obmenia.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.enums.SectionList

class MainWindowContent(
    private val connectData: MutableState<ScaleConnectData>,
    private val scope: CoroutineScope,
    private val selectedSection: MutableState<SectionList?>,
    private val programData: MutableState<ProgramData>,
    private  val windowState: WindowState,
    private val originalWindowWidth: MutableState<Float>
) {

    /**
     * This is an operator extension on FrameWindowScope, so code inside a window scope renders it
     * by calling the instance like a function, as in MainWindowContent(...)().
     */
    @Composable
    operator fun FrameWindowScope.invoke() {
        // MaterialTheme supplies the theme that the Material components inside MainContent read;
        // the window background follows the chosen theme (appColors).
        MaterialTheme {
            Box(Modifier.fillMaxSize().background(appColors.value.background)) {
            // The trailing () calls the invoke operator of the object just built, which places its
            // content inside this box.
            MainScreenContent(
                connectData,
                scope,
                selectedSection,
                programData,
                windowState,
                originalWindowWidth,
            )()
            }
        }
    }
}
