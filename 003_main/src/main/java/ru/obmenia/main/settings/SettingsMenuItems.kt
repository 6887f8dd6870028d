/*
 * Supplies two font entries for a dropdown menu. The import entry hands the shared loading flag,
 * scope, connection data and font list to LoadLabelFontsAction. The export entry sends
 * labelPreviewFontFolder to the device under the name "Fonts" on an IO coroutine, then reports the
 * result through changeRequestResult. The loading flag is raised before the send and cleared after
 * the report.
 */
package ru.obmenia.main.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.resString
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.files.labelPreviewFontFolder

class SettingsMenuItems(
  private val connectData: MutableState<ScaleConnectData>,
  private val isLoading: MutableState<Boolean>,
  private val scope: CoroutineScope,
  private val fontList: MutableList<String>,
) : @Composable (ColumnScope, MutableState<Boolean>) -> Unit {

  @Composable
  override fun invoke(columnScope: ColumnScope, expanded: MutableState<Boolean>) {
    largeCustomDropdownMenuItem(
      resString.importFromScale,
      connectData.value.notBroadcastModeCheck(),
      LoadLabelFontsAction(isLoading, scope, connectData, fontList),
      expanded,
    )

    largeCustomDropdownMenuItem(
      resString.exportToDevice,
      connectData.value.isConnected.value,
      {
        isLoading.value = true
        // The file transfer runs off the UI thread on Dispatchers.IO.
        scope.launch(Dispatchers.IO) {
          val result = sendFile(
            ScaleWorkingFileType.ALL_FOLDER,
            labelPreviewFontFolder,
            "Fonts",
          )
          changeRequestResult(
            scope,
            connectData,
            resString.commandSendFile,
            result,
          )
          // Cleared only after the result is reported, so the loading state covers both the send
          // and the report.
          isLoading.value = false
        }
      },
      expanded,
    )
  }
}
