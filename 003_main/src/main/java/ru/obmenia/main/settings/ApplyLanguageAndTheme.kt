package ru.obmenia.main.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.main.appColors
import ru.obmenia.main.driverWrapper.changeDriverLang
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.language
import ru.obmenia.main.setProgramParam
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.theme.ThemeColors

class ApplyLanguageAndTheme(
  private val selectedLanguage: MutableState<String>,
  private val connectData: MutableState<ScaleConnectData>,
  private val scope: CoroutineScope,
  private val selectedTheme: MutableState<ThemeColors>,
  private val dialogInfoIsOpen: MutableState<Boolean>,
) : () -> Unit {

  override fun invoke() {
    // Order matters: the global is set first, so saving uses the new language. Program strings
    // are built once at start: the new language applies after a restart (info dialog).
    if (selectedLanguage.value != language.value) {
      language.value = selectedLanguage.value
      setProgramParam(ProgramParams.LANG, language.value, connectData, scope)
      dialogInfoIsOpen.value = true
      // The driver is switched last, after the program strings.
      changeDriverLang()
    }

    if (selectedTheme.value != appColors.value) {
      appColors.value = selectedTheme.value
      // Saved by class simple name, so renaming a theme class changes the stored value.
      setProgramParam(ProgramParams.THEME, appColors.value.javaClass.simpleName, connectData, scope)
    }
  }
}
