/*
 * Copies three display choices (product image comparison type, default products image folder,
 * label preview font) from the dialog's selection states into the shared global states. Each
 * changed value is also saved through setProgramParam with the connection data and scope. The
 * three checks are independent, so only the values that differ are written and saved.
 */
package ru.obmenia.main.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.main.comparisonProductImageBy
import ru.obmenia.main.defaultLabelPreviewFont
import ru.obmenia.main.defaultProductsImageScaleFolder
import ru.obmenia.main.enums.ComparisonProductImageType
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.setProgramParam
import ru.obmenia.elements.ScaleConnectData

class ApplyDisplaySettings(
  private val selectedImageBy: MutableState<ComparisonProductImageType>,
  private val connectData: MutableState<ScaleConnectData>,
  private val scope: CoroutineScope,
  private val selectedProductsFolder: MutableState<String>,
  private val selectedLabelPreviewFont: MutableState<String>,
) : () -> Unit {

  override fun invoke() {
    // The save runs only when the selection differs, so an unchanged setting triggers no
    // setProgramParam call.
    if (selectedImageBy.value != comparisonProductImageBy.value) {
      comparisonProductImageBy.value = selectedImageBy.value
      // The enum choice is stored as its name string.
      setProgramParam(ProgramParams.COMPARISON_PRODUCT_IMAGE_BY, selectedImageBy.value.name, connectData, scope)
    }

    if (selectedProductsFolder.value != defaultProductsImageScaleFolder.value) {
      // The global is updated before saving, so the UI sees the new folder at once.
      defaultProductsImageScaleFolder.value = selectedProductsFolder.value
      setProgramParam(ProgramParams.DEFAULT_PRODUCTS_IMAGE_FOLDER, selectedProductsFolder.value, connectData, scope)
    }

    if (selectedLabelPreviewFont.value != defaultLabelPreviewFont.value) {
      defaultLabelPreviewFont.value = selectedLabelPreviewFont.value
      setProgramParam(ProgramParams.LABEL_PREVIEW_FONT, selectedLabelPreviewFont.value, connectData, scope)
    }
  }
}
