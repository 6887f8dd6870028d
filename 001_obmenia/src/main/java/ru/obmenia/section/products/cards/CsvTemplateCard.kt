/*
 * Shows an editing window for one CSV template: the template's name plus a two-column table
 * pairing each product parameter with the CSV column number it is read from. The window edits a
 * copy of the selected template, or of a new one with the next free id, and leaves the shared list
 * untouched until save. Saving puts the copy into the list in place of the original, or appends
 * it, and then writes the whole list out through writeTemplateFile. The private helpers below only
 * style the table's header cells, body cells and text.
 */
package ru.obmenia.section.products.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.resString
import ru.obmenia.section.products.writeTemplateFile
import ru.obmenia.section.products.classes.CSVTemplate

@Composable
fun csvTemplateCardWindow(
    windowState: MutableState<Boolean> = mutableStateOf(true),
    list: MutableList<CSVTemplate>,
    selectedId: MutableState<Int?>
) {
    // While the flag is false nothing is composed, so the remembered copy leaves composition and a
    // fresh copy is taken the next time the window opens.
    if (windowState.value) {

        // A new template gets the next id after the largest one: ids 3 and 7 give 8, and an empty
        // list gives 1.
        val selectedOrNewItem = list.find { it.id == selectedId.value } ?: CSVTemplate(if (list.isEmpty()) 1 else (list.maxOf { it.id } + 1))

        // Edits go to this copy, so the list only changes on save. paramList is a new list of
        // copied elements, each with its own column number and name.
        // Копия берётся один раз при открытии окна, иначе каждая перерисовка сбрасывала бы ввод
        val temp = remember {
            CSVTemplate(
                id = selectedOrNewItem.id,
                name = mutableStateOf(selectedOrNewItem.name.value),
                paramList = selectedOrNewItem.paramList.map {
                    it.copy(gettingColumnNumber = mutableStateOf(it.gettingColumnNumber.value), gettingColumnName = mutableStateOf(it.gettingColumnName.value))
                }.toMutableStateList()
            )
        }

        cardWindowTemplate(
            windowState,
            570.dp,
            selectedId,
            withoutTaskButton = true,
            saveEnabled = { temp.name.value != "" },
            saveClick = { saveTemplate(selectedId, list, temp) }) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.weight(1f, fill = true)) {
                    productDataRow(
                        resString.templateTableNameColumn,
                        emptyValue = temp.name.value == ""
                    ) {
                        templateNameField(temp)
                    }
                }
            }

            val tableRowModifier = Modifier.fillMaxWidth().padding(bottom = 5.dp)
            Row(modifier = tableRowModifier) {
                Box(modifier = headerTitleModifier(5.dp), contentAlignment = Alignment.CenterStart) { whiteText(resString.templateProductParam) }
                Box(modifier = headerTitleModifier(0.dp), contentAlignment = Alignment.CenterStart) { whiteText(resString.templateColumnNumber) }
            }
            // Each row binds its number field to the copy's own gettingColumnNumber state, so
            // typing changes only the copy until save.
            temp.paramList.forEachIndexed { index, item ->
                Row(modifier = tableRowModifier) {
                    // The qualified receiver is needed because cellTitleModifier is a ColumnScope
                    // extension, and the nearest scope here is the Row's RowScope.
                    Box(modifier = this@cardWindowTemplate.cellTitleModifier(5.dp), contentAlignment = Alignment.CenterStart) { blackText(item.param.title) }
                    Box(modifier = this@cardWindowTemplate.cellTitleModifier(0.dp), contentAlignment = Alignment.CenterStart) {
                        tableBasicNumberField(
                            temp.paramList[index].gettingColumnNumber,
                            0,
                            textAlign = TextAlign.Start,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * With a selected id the copy replaces the template that has that id; with no selection it is
 * appended at the end.
 */
private fun saveTemplate(selectedId: MutableState<Int?>, list: MutableList<CSVTemplate>, temp: CSVTemplate) {
    if (selectedId.value != null) {
        val ids = list.map { it.id }
        val indexPosition = ids.indexOf(selectedId.value)
        // Removing and re-inserting at the same index keeps the list order, so an edited template
        // stays where it was.
        list.removeAt(indexPosition)
        list.add(indexPosition, temp)
    } else {
        list.add(temp)
    }
    // The whole list is written, not just the changed template, and the completion callback is
    // left empty.
    writeTemplateFile(list) { }
}

/**
 * Both header cells take equal weight in the row; the 5.dp end padding on the first separates it
 * from the second.
 */
private fun RowScope.headerTitleModifier(endDp: Dp) =
    Modifier.padding(end = endDp).weight(1f, fill = true).background(color = AppColors.DARK_LILAC.value).height(20.dp)

private fun ColumnScope.cellTitleModifier(endDp: Dp) =
    Modifier.padding(end = endDp).weight(1f, fill = true).background(color = AppColors.LIGHT_GRAY.value).height(20.dp)

/**
 * Same layout as blackText, differing only in text colour for the dark header background.
 */
@Composable
private fun whiteText(text: String) {
    Text(
        text = text,
        color = AppColors.WHITE.value,
        modifier = Modifier.padding(start = 10.dp),
        style = TextStyle(
            fontWeight = FontWeight.Bold
        ),
        fontSize = 11.sp,
        maxLines = 1,
    )
}

@Composable
private fun blackText(text: String) {
    Text(
        text = text,
        color = AppColors.BLACK.value,
        modifier = Modifier.padding(start = 10.dp),
        style = TextStyle(
            fontWeight = FontWeight.Bold
        ),
        fontSize = 11.sp,
        maxLines = 1,
    )
}
