/*
 * Renders the settings dialog body as a class whose invoke is a composable lambda. The constructor
 * captures the dialog flag, connection data, coroutine scope and loading flag for the rows and
 * buttons. Language and theme rows take their item lambdas from languageDropdownItems and
 * themeDropdownItems. The comparison, folder and font rows work on remembered local states that
 * ApplyDisplaySettings receives when OK is pressed. An overflow menu shows SettingsMenuItems,
 * which gets the same font list as the font row.
 */
package ru.obmenia.main.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.confirmButton
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.infoDialog
import ru.obmenia.elements.menuButton
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.appColors
import ru.obmenia.main.comparisonProductImageBy
import ru.obmenia.main.defaultLabelPreviewFont
import ru.obmenia.main.defaultProductsImageScaleFolder
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.Localization
import ru.obmenia.main.language
import ru.obmenia.main.resString
import ru.obmenia.section.files.labelPreviewFontFolder
import ru.obmenia.section.files.scaleExplorerButton

/**
 * Тело окна настроек. Язык и тема применяются сразу из своих меню; сопоставление изображений,
 * папка изображений товаров и шрифт предпросмотра выбираются в копиях и сохраняются кнопкой OK.
 */
class SettingsDialogBody(
    private val dialogState: MutableState<Boolean>,
    private val connectData: MutableState<ScaleConnectData>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // These states are seeded from the global values only on the first composition of this
        // body. Edits are therefore not overwritten while the dialog is open, and Cancel never
        // passes them to ApplyDisplaySettings.
        val selectedImageBy = remember { mutableStateOf(comparisonProductImageBy.value) }
        val selectedProductsFolder = remember { mutableStateOf(defaultProductsImageScaleFolder.value) }
        val selectedLabelPreviewFont = remember { mutableStateOf(defaultLabelPreviewFont.value) }
        // Handed to the language items, and read by infoDialog at the end of invoke.
        val restartInfo = remember { mutableStateOf(false) }
        // Шрифты, уже лежащие в папке шрифтов предпросмотра (как их перечисляет LoadLabelFontsAction)
        val fontList = remember {
            // A snapshot list, so a change by any holder recomposes the font menu.
            // SettingsMenuItems gets this same instance.
            mutableStateListOf<String>().apply {
                // listFiles returns null for a missing or unreadable folder, and the safe calls
                // then leave the list empty instead of throwing. Because the extension is
                // lowercased, "Label.OTF" is accepted. A directory named "x.ttf" is rejected by
                // isFile.
                File(labelPreviewFontFolder).listFiles()?.filter { file ->
                    val ext = file.extension.lowercase()
                    // This name check is case-sensitive.
                    file.isFile && (ext == "ttf" || ext == "otf") && file.name != "ArameMono.ttf"
                }?.forEach { add(it.name) }
            }
        }
        Column(modifier = Modifier.fillMaxSize().padding(15.dp)) {
            // The language title is looked up from the stored abbreviation. The theme row shows
            // the simple class name of the current palette object.
            settingsRow(resString.language, Localization.findByAbb(language.value).title,
                languageDropdownItems(connectData, scope, restartInfo))
            settingsRow(resString.theme, appColors.value.javaClass.simpleName, themeDropdownItems(connectData, scope))
            // This row edits only the local copy selectedImageBy; the trailing lambda gives the
            // menu its expanded state.
            settingsRow(resString.comparisonType, selectedImageBy.value.title) {
                with(ComparisonImageTypeMenu(selectedImageBy)) { invoke(it) }
            }
            Row(modifier = Modifier.fillMaxWidth().height(56.dp).padding(bottom = 5.dp)) {
                Column(modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) {
                    Text(resString.productImagesFolder, modifier = Modifier.padding(start = 15.dp, top = 4.dp),
                        color = AppColors.DARK_LILAC.value, fontSize = 11.sp, maxLines = 1)
                    Box(modifier = Modifier.weight(1f).padding(start = 5.dp)) {
                        // The field is bound to the local folder copy, and each edit routes the
                        // current value through FolderNameSetter.
                        tableBasicTextField(selectedProductsFolder, onValueChange = {
                            FolderNameSetter(selectedProductsFolder)(selectedProductsFolder.value)
                        })
                    }
                }
                // The explorer button receives notBroadcastModeCheck() of the current connection
                // data. FirstFolderSetter writes the picked entry into the same local copy that
                // the text field shows.
                scaleExplorerButton(scope, connectData, connectData.value.notBroadcastModeCheck(),
                    FirstFolderSetter(selectedProductsFolder), folderOnly = true)
            }
            Row(modifier = Modifier.fillMaxWidth().height(56.dp).padding(bottom = 5.dp)) {
                Box(modifier = Modifier.weight(1f)) {
                    // The weighted Box shares the line with the menu button. settingsRow's own 56
                    // dp height and 5 dp padding nest inside this 56 dp row.
                    settingsRow(resString.labelFonts, selectedLabelPreviewFont.value) {
                        with(LabelFontMenu(selectedLabelPreviewFont, fontList)) { invoke(it) }
                    }
                }
                // A flag separate from the rows' own flags, so the overflow menu opens and closes
                // on its own.
                val menuExpanded = remember { mutableStateOf(false) }
                Column(horizontalAlignment = Alignment.End) {
                    menuButton(menuExpanded)
                    DropdownMenu(
                        expanded = menuExpanded.value,
                        onDismissRequest = { menuExpanded.value = false },
                        modifier = Modifier.width(IntrinsicSize.Max)
                    ) {
                        SettingsMenuItems(connectData, isLoading, scope, fontList)(this, menuExpanded)
                    }
                }
            }
            // The weighted Spacer absorbs the free height and pushes the buttons to the bottom
            // edge.
            Spacer(modifier = Modifier.weight(1f))
            Row(modifier = Modifier.fillMaxWidth().height(30.dp), horizontalArrangement = Arrangement.End) {
                // Applying runs before dialogState is cleared, so ApplyDisplaySettings reads the
                // local copies while this body is still active. Both buttons stay disabled while
                // isLoading is true.
                confirmButton(resString.buttonOK, enabled = !isLoading.value, onClick = {
                    ApplyDisplaySettings(selectedImageBy, connectData, scope, selectedProductsFolder, selectedLabelPreviewFont)()
                    dialogState.value = false
                })
                confirmButton(resString.buttonForCancel, enabled = !isLoading.value, withPaddingEnd = false, onClick = {
                    dialogState.value = false
                })
            }
        }
        // Called after the Column, so it is not part of the column's layout.
        infoDialog(restartInfo, resString.restartToApplyLanguage, resString.language)
    }
}

// Строка настройки: подпись, текущее значение и выпадающее меню с пунктами items.
@Composable
private fun settingsRow(title: String, value: String, items: @Composable ColumnScope.(MutableState<Boolean>) -> Unit) {
    // Each row remembers its own expanded flag. Padding is applied before background, so the grey
    // covers 51 dp and leaves a 5 dp gap below each row.
    val expanded = remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxWidth().height(56.dp).padding(bottom = 5.dp).background(AppColors.LIGHT_GRAY.value)) {
        customButtonForList(
            text = value,
            label = title,
            iconLeft = { Icon(AppButtonsIcon.ARROW_DROP_DOWN.icon, contentDescription = null, tint = AppColors.DARK_GRAY.value) },
            onClick = { expanded.value = true }
        )
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max)
        ) {
            items(expanded)
        }
    }
}
