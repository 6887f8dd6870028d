/*
 * Builds one dropdown item per Localization; picking a language other than the current one updates
 * the shared language, stores its abbreviation under LANG and opens the info dialog through
 * dialogInfoIsOpen.
 */
package ru.obmenia.main.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.enums.Localization
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.language
import ru.obmenia.main.setProgramParam

@Composable
fun ColumnScope.LanguageMenuItems(
    dialogInfoIsOpen: MutableState<Boolean>,
    expanded: MutableState<Boolean>
) {
    for (localization in Localization.values()) {
        // Picking the language that is already active does nothing, so the dialog opens only on a
        // real change.
        largeCustomDropdownMenuItem(
            str = localization.title,
            expanded = expanded,
            onClick = {
                if (language.value != localization.abb) {
                    language.value = localization.abb
                    setProgramParam(ProgramParams.LANG, localization.abb)
                    dialogInfoIsOpen.value = true
                }
            }
        )
    }
}
