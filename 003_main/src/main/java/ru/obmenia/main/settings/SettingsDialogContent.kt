/*
 * Renders the settings dialog window with a local loading flag. The flag is shared with both the
 * close handler and the dialog body, and its current value is passed to the window.
 */
package ru.obmenia.main.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogWindowScope
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.interfaceComponents.baseWindowArea
import ru.obmenia.main.resString
import ru.obmenia.elements.ScaleConnectData

class SettingsDialogContent(
  private val dialogWindow: DialogWindowScope,
  private val dialogState: MutableState<Boolean>,
  private val connectData: MutableState<ScaleConnectData>,
  private val scope: CoroutineScope,
) : @Composable () -> Unit {

  @Composable
  override fun invoke() {
    // `remember` keeps the same flag across recompositions.
    val isLoading = remember { mutableStateOf(false) }

    baseWindowArea(
      dialogWindow,
      resString.applicationSettings,
      onCloseRequest = remember(isLoading, dialogState) { CloseDialogUnlessLoading(isLoading, dialogState) },
      isLoading = isLoading.value,
      content = { SettingsDialogBody(dialogState, connectData, scope, isLoading)() },
    )
  }

}
