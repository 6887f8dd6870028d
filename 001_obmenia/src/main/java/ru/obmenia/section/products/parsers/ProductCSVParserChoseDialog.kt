/*
 * Shows a small modal dialog only while windowState is true. It has two dropdown buttons bound to
 * remembered selections: the separator string and the template id. Each dropdown has its own
 * expanded flag, opened by the button click and closed on dismiss. OK hands onClick, both
 * selection states and windowState to ConfirmSelection. Cancel and the window's close request both
 * use CloseWindow(windowState).
 */
package ru.obmenia.section.products.parsers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.confirmButton
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.Separator
import ru.obmenia.main.resString
import ru.obmenia.main.windowIcon
import ru.obmenia.section.products.classes.CSVTemplate

/**
 * Окно выбора разделителя и шаблона разбора CSV товаров. OK передаёт в onClick разделитель и id
 * шаблона (0 — по умолчанию, -1 — DIGI QLoad, иначе сохранённый шаблон).
 */
@Composable
fun productCSVParserChoseDialog(
    windowState: MutableState<Boolean>,
    csvTemplateList: List<CSVTemplate>,
    onClick: (separator: String, templateId: Int) -> Unit
) {
    // The remember calls come after this return, so closing the dialog forgets the selections.
    // Reopening starts again from Separator.TYPE_0 and template 0.
    if (!windowState.value) return
    val selectedParserType = remember { mutableStateOf(Separator.TYPE_0.str) }
    val selectedTemplate = remember { mutableStateOf(0) }
    val parserExpanded = remember { mutableStateOf(false) }
    val templateExpanded = remember { mutableStateOf(false) }
    // Ids 0 and -1 are the built-in choices, so a saved template with either id would show the
    // built-in title instead. An id not found in csvTemplateList shows an empty title.
    val templateTitle = when (selectedTemplate.value) {
        0 -> resString.defaultTemplate
        -1 -> resString.digiQLoadCsv
        else -> csvTemplateList.firstOrNull { it.id == selectedTemplate.value }?.name?.value ?: ""
    }

    // The dialog is fixed at 400 by 190 dp and cannot be resized; the height holds the two 35 dp
    // rows with the button row below them.
    Dialog(
        onCloseRequest = CloseWindow(windowState),
        state = DialogState(size = DpSize(400.dp, 190.dp)),
        title = resString.openFromCSVFile,
        icon = windowIcon,
        resizable = false,
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(10.dp)) {
            // The button text shows the current separator. parserDropdownContent receives the
            // selection state and the expanded flag.
            Row(modifier = Modifier.fillMaxWidth().height(35.dp)) {
                animationMenuButton(
                    text = "${resString.paramFileDataSeparator}: ${selectedParserType.value}",
                    icon = AppButtonsIcon.ARROW_DROP_DOWN.icon,
                    alwaysVisible = true,
                    fillWidth = true,
                    content = {
                        DropdownMenu(
                            expanded = parserExpanded.value,
                            onDismissRequest = CloseParserDropdown(parserExpanded),
                            modifier = Modifier.width(IntrinsicSize.Max)
                        ) { parserDropdownContent(selectedParserType, parserExpanded) }
                    },
                    click = OpenParserDropdown(parserExpanded)
                )
            }
            // Templates use the same pattern, and the list of saved templates is passed to
            // templateDropdownContent.
            Row(modifier = Modifier.fillMaxWidth().height(35.dp)) {
                animationMenuButton(
                    text = templateTitle,
                    icon = AppButtonsIcon.ARROW_DROP_DOWN.icon,
                    alwaysVisible = true,
                    fillWidth = true,
                    content = {
                        DropdownMenu(
                            expanded = templateExpanded.value,
                            onDismissRequest = CloseDropdown(templateExpanded),
                            modifier = Modifier.width(IntrinsicSize.Max)
                        ) { templateDropdownContent(selectedTemplate, templateExpanded, csvTemplateList) }
                    },
                    click = OpenDropdown(templateExpanded)
                )
            }
            // weight(1f) gives the button row all remaining height, and the buttons sit at the
            // right edge.
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 5.dp),
                horizontalArrangement = Arrangement.End
            ) {
                // The MutableState objects are passed rather than their values, so the handler can
                // read the selection current at click time instead of the one at composition.
                confirmButton(
                    text = resString.buttonOK,
                    onClick = ConfirmSelection(onClick, selectedParserType, selectedTemplate, windowState)
                )
                confirmButton(text = resString.buttonForCancel, onClick = CloseWindow(windowState))
            }
        }
    }
}
