/*
 * Shows a card for one config row while windowState is true. The information text is edited in a
 * local copy and is written back to item.information only by the save click. For a row that is not
 * from the import (importTheme false), the save also fills a fresh list through
 * loadConfigTemplateList, changes the entry with the same file path and passes the list to
 * saveConfigTemplateList.
 */
package ru.obmenia.section.configs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.resString
import ru.obmenia.section.configs.classes.ConfigFileInfo
import ru.obmenia.section.configs.classes.JsonConfigList
import ru.obmenia.section.products.cards.cardWindowTemplate

/**
 * Card of a config row: the file, where it came from and its information text. The information is
 * edited in a copy and taken on save; for a template the saved list of templates is rewritten.
 */
@Composable
fun configCardWindow(windowState: MutableState<Boolean>, item: ConfigFileInfo, importTheme: Boolean) {
    if (windowState.value) {
        // This state lives only while the window is shown, because it is remembered inside the if.
        val selectedId = remember { mutableStateOf<Int?>(0) }
        // Keyed on item, so another row gets its own copy. Closing without saving drops the edits,
        // and reopening starts again from item.information.
        val information = remember(item) { mutableStateOf(item.information.value) }
        cardWindowTemplate(
            windowState,
            300.dp,
            selectedId,
            withoutTaskButton = true,
            saveClick = {
                item.information.value = information.value
                if (!importTheme) {
                    // A fresh list is filled on every save, so the entry is changed in what is
                    // loaded at that moment.
                    val dataList = mutableStateListOf<JsonConfigList>()
                    loadConfigTemplateList(dataList)
                    // Only the first entry with the same filePath is changed. If none matches, the
                    // list is saved unchanged and the new text stays only in the row's state.
                    dataList.firstOrNull { it.filePath == item.filePath }?.information = information.value
                    saveConfigTemplateList(dataList)
                }
            }
        ) {
            Text(text = item.filePath, color = AppColors.BLACK.value, fontSize = 11.sp)
            // The file name line is left out when filename is empty, which is its default.
            if (item.filename.value != "")
                Text(text = item.filename.value, color = AppColors.BLACK.value, fontSize = 11.sp)
            Text(
                text = resString.configInformation,
                modifier = Modifier.padding(top = 10.dp, bottom = 5.dp),
                color = AppColors.DARK_LILAC.value,
                fontSize = 11.sp
            )
            // A fixed 100 dp height holds the four-row text field.
            Column(modifier = Modifier.fillMaxWidth().height(100.dp)) {
                tableBasicTextField(information, rows = 4)
            }
        }
    }
}
