/*
 * Builds the theme menu content with one item per theme, LightTheme and DarkTheme, each labelled
 * by its object's simple class name. A click sets appColors first, because the THEME param saved
 * next is read back from appColors.value, so the stored name matches the label.
 */
package ru.obmenia.main.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.appColors
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.setProgramParam
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.theme.DarkTheme
import ru.obmenia.theme.LightTheme

/**
 * Returns a lambda, so the caller supplies the expanded state when rendering the menu.
 */
fun themeDropdownItems(
    connectData: MutableState<ScaleConnectData>,
    scope: CoroutineScope
): @Composable ColumnScope.(expanded: MutableState<Boolean>) -> Unit = { expanded ->
    largeCustomDropdownMenuItem(
        text = LightTheme.javaClass.simpleName,
        onClick = {
            appColors.value = LightTheme
            setProgramParam(ProgramParams.THEME, appColors.value.javaClass.simpleName, connectData, scope)
        },
        expanded = expanded
    )
    largeCustomDropdownMenuItem(
        text = DarkTheme.javaClass.simpleName,
        onClick = {
            appColors.value = DarkTheme
            setProgramParam(ProgramParams.THEME, appColors.value.javaClass.simpleName, connectData, scope)
        },
        expanded = expanded
    )
}
