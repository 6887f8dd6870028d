package ru.obmenia.main.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.driverWrapper.changeDriverLang
import ru.obmenia.main.enums.Localization
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.language
import ru.obmenia.main.setProgramParam
import ru.obmenia.elements.ScaleConnectData

/**
 * Builds dropdown content with one item per Localization entry, in enum declaration order.
 */
fun languageDropdownItems(
    connectData: MutableState<ScaleConnectData>,
    scope: CoroutineScope,
    dialogInfoIsOpen: MutableState<Boolean>
): @Composable ColumnScope.(expanded: MutableState<Boolean>) -> Unit = { expanded ->
    for (item in Localization.values()) {
        // language is updated first because the saved LANG param reads language.value; the driver
        // language is switched last. Program strings are built once at start, so the new language
        // applies after a restart (info dialog).
        largeCustomDropdownMenuItem(
            text = item.title,
            onClick = {
                language.value = item.abb
                setProgramParam(ProgramParams.LANG, language.value, connectData, scope)
                dialogInfoIsOpen.value = true
                changeDriverLang()
            },
            expanded = expanded
        )
    }
}
