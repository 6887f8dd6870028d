/*
 * Shows the product section's message codes and texts as a table that can be searched by text and
 * split into pages. Clicking a row opens the message card window. Each row has a delete button,
 * and the rows share one confirmation dialog. A bottom bar can clear the table, add a message or
 * replace all messages from a CSV file. The messages list and the selected page live in the shared
 * productSection state, so edits made here change the same product table that other code reads.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.io.File

import javax.swing.filechooser.FileNameExtensionFilter

import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.confirmDialog
import ru.obmenia.elements.filterAndPagesRow
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.main.resString
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.products.cards.messageCardWindow
import ru.obmenia.section.products.classes.MessageCsv
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.parsers.CsvParser
import ru.obmenia.section.tasks.TasksSectionInfo

@Composable
fun messageTab(productSection: MutableState<ProductSectionInfo>, tasksSection: MutableState<TasksSectionInfo>, rowsCount: Int = 50) {
    Column(modifier = Modifier.fillMaxSize()) {
        val filter = remember { mutableStateOf("") }
        val selectedId = remember { mutableStateOf<Int?>(null) }
        val cardWindowState = remember { mutableStateOf(false) }
        val deleteMessageWarningDialog = remember { mutableStateOf(false) }
        val selectedMessageForDelete = remember { mutableStateOf<String?>(null) }
        // An empty filter keeps every message. Otherwise the filter is a case-insensitive
        // substring match on the message text only, not on its code.
        val tableData = productSection.value.productTable.value.messages.filter {
            filter.value == "" || it.value.value.lowercase()
                .contains(filter.value.lowercase())
        }
        // Gives at least one page, even for an empty table. For example, with rowsCount 50: 120
        // rows give 2 + 1 = 3 pages, 100 rows give 2 + 0 = 2, and 0 rows give 0 + 1 = 1.
        val maxPageValue =
            tableData.size / rowsCount + if (tableData.size % rowsCount <= 0 && tableData.size != 0) 0 else 1
        // Moves the selected page down when filtering leaves fewer pages. For example, page 3 with
        // a filter that leaves 40 rows is set back to page 1, so that subList below stays in
        // range.
        if (maxPageValue < productSection.value.productTable.value.messagesSelectedPage.value) productSection.value.productTable.value.messagesSelectedPage.value =
            maxPageValue
        // For page 2 with rowsCount 50 the slice is 50 until 100, and the end is capped at the
        // filtered size. An empty table on page 1 gives the empty range 0 until 0.
        val pageStart: Int = (productSection.value.productTable.value.messagesSelectedPage.value - 1) * rowsCount
        val pageEnd = productSection.value.productTable.value.messagesSelectedPage.value * rowsCount
        val tablePage =
            tableData.subList(pageStart, if (pageEnd < tableData.size) pageEnd else tableData.size)
        filterAndPagesRow(
            filter,
            productSection.value.productTable.value.messagesSelectedPage,
            maxPageValue,
            tableData.size,
            productSection.value.productTable.value.messages.size,
            rowsCount
        )
        val titleList = listOf(
            TableTitleCells.MESSAGE_CODE,
            TableTitleCells.MESSAGE_TEXT,
            TableTitleCells.DELETE
        )
        tableTitleRow(titleList)
        tableBlock(modifier = Modifier.weight(1f).padding(bottom = 10.dp)) {
            tablePage.forEach { message ->
                tableRow(
                    values = listOf(Pair(TableTitleCells.MESSAGE_CODE, message.id.value),
                    Pair(TableTitleCells.MESSAGE_TEXT, message.value.value)),
                    enabled = !cardWindowState.value,
                    click = remember(selectedId, message, cardWindowState) {{
                        // Codes that are not numeric give a null selectedId.
                        selectedId.value = message.id.value.toIntOrNull()
                        cardWindowState.value = true
                    }},
                    buttonClick = remember(productSection, message, selectedMessageForDelete, deleteMessageWarningDialog) {{
                        // message codes that are bound to at least one product
                        val boundMessageIds = productSection.value.productTable.value.products
                            .filter { it.message.value != "" }.map { it.message.value }
                        // An unbound message is removed at once. A message that any product still
                        // references is kept, and its code is stored before the warning dialog
                        // opens.
                        if (!boundMessageIds.distinct().contains(message.id.value)) {
                            productSection.value.productTable.value.messages.removeIf { it.id.value == message.id.value }
                        } else {
                            selectedMessageForDelete.value = message.id.value
                            deleteMessageWarningDialog.value = true
                        }
                    }}
                )
            }
            confirmDialog(
                resString.confirmQuestionForDeleteMessage,
                resString.disappearBindingAfterDeletion,
                dialogState = deleteMessageWarningDialog,
                confirmedAnswer = remember(selectedMessageForDelete, productSection) {{
                    // After the user confirms, the message is removed and every product bound to
                    // it has its message field set to "". This unbinds the products instead of
                    // leaving them pointing at a missing code.
                    if (selectedMessageForDelete.value != null) {
                        productSection.value.productTable.value.messages
                            .removeIf { it.id.value == selectedMessageForDelete.value }
                        productSection.value.productTable.value.products
                            .filter { it.message.value == selectedMessageForDelete.value }
                            .forEach { it.message.value = "" }
                        // Resetting the stored code stops a later confirmation from acting on the
                        // same message again.
                        selectedMessageForDelete.value = null
                    }
                }}
            )
        }
        Row(modifier = Modifier.fillMaxWidth().height(35.dp)) {
            // folderDialog fills this list with the chosen file, and only the first entry is read.
            val file = remember { mutableStateListOf<FileStatus>()}
            animationMenuButton(
                text = resString.clearTable,
                icon = AppButtonsIcon.DELETE.icon,
                click = remember(productSection) {{ productSection.value.productTable.value.messages.clear() }}
            )
            // The third argument is the same condition as the rows' enabled flag, so adding is
            // blocked while the card window is open.
            animationMenuButton(
                resString.addNewMessage, AppButtonsIcon.ADD.icon,
                !cardWindowState.value,
                click = remember(cardWindowState) {{ cardWindowState.value = true }}
            )
            animationMenuButton(
                text = resString.openFromCSVFile,
                icon = AppButtonsIcon.FOLDER.icon,
                click = {
                    folderDialog(file, mutableStateOf(""), FileDialogType.OPEN_FILE, mutableStateOf(""),
                        filter = listOf(FileNameExtensionFilter("csv", "csv")))
                    if (file.isNotEmpty()) {
                        // Loading a file replaces the existing messages instead of merging with
                        // them.
                        productSection.value.productTable.value.messages.clear()
                        // The file is read as semicolon-separated fields with one record per
                        // newline, and each record is mapped to MessageCsv.
                        val parser = CsvParser(File(file[0].file.value.absolutePath).readText(),
                            ";", "\n", MessageCsv::class.java)
                        // The sort compares the codes as strings, so "10" comes before "9".
                        parser.parseAllData(true).map { it.convertToMessageDto() }.sortedBy { it.id.value }
                            .forEach { productSection.value.productTable.value.messages.add(it) }
                    }
                }
            )
            // The card window edits the same messages list and opens when cardWindowState is true,
            // for both a row click and the add button.
            messageCardWindow(cardWindowState, productSection.value.productTable.value.messages, selectedId, tasksSection)
        }
    }
}
