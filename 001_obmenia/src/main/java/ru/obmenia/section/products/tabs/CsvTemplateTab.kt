/*
 * Shows the CSV templates held in the product section state as a filterable, paged table with
 * delete buttons, an add button and a card window. Each recomposition filters the list, works out
 * the page count, clamps the stored selected page to it and cuts the current page out of the
 * filtered list. Clicking a row stores its id and opens the card window. While the window is open,
 * the rows and the add button are disabled. Deleting removes the template from the shared list and
 * rewrites the template file.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.filterAndPagesRow
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.main.resString
import ru.obmenia.section.products.cards.csvTemplateCardWindow
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.writeTemplateFile

@Composable
fun csvTemplateTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>,
    rowsCount: Int = 50
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // These three states are remembered per tab instance, so they survive recomposition but
        // are not stored in productSection.
        var filter = remember { mutableStateOf("") }
        var selectedId = remember { mutableStateOf<Int?>(null) }
        var cardWindowState = remember { mutableStateOf(false) }

        // An empty filter keeps every template; otherwise the name must contain the filter text,
        // ignoring case.
        val table = productSection.value.csvTemplateList.filter {
            filter.value == "" || it.name.value.lowercase().contains(filter.value.lowercase())
        }
        // An empty table still has one page
        val maxPageValue = table.size / rowsCount + if ((table.size % rowsCount > 0) || table.size == 0) 1 else 0

        // Filtering can shrink the page count below the stored page, for example 120 matches at 50
        // rows gives 2 + 1 = 3 pages, so a stored page 5 drops to 3.
        if (maxPageValue < productSection.value.csvTemplateSelectedPage.value.toInt()) {
            productSection.value.csvTemplateSelectedPage.value = maxPageValue
        }
        // On page 3 of 120 rows, start is 100 and end is 150, which is cut to the table size,
        // giving rows 100 to 119.
        val start = (productSection.value.csvTemplateSelectedPage.value.toInt() - 1) * rowsCount
        val end = productSection.value.csvTemplateSelectedPage.value.toInt() * rowsCount
        val tablePage = table.subList(
            start, if (end < table.size) {
                end
            } else {
                table.size
            }
        )

        filterAndPagesRow(
            filter = filter,
            selectedPage = productSection.value.csvTemplateSelectedPage,
            maxPageValue = maxPageValue,
            tableSize = table.size,
            tableMaxSize = productSection.value.csvTemplateList.size,
            rowsCount = rowsCount
        )
        tableTitleRow(titleList = listOf(TableTitleCells.NUMBER, TableTitleCells.TEMPLATE_NAME, TableTitleCells.DELETE))
        // The weight lets the table take the height left between the title row and the bottom
        // button row.
        tableBlock(modifier = Modifier.weight(1f, true).padding(bottom = 10.dp)) {
            tablePage.forEachIndexed { _, item ->
                tableRow(
                    listOf(
                        TableTitleCells.NUMBER to item.id.toString(),
                        TableTitleCells.TEMPLATE_NAME to item.name.value
                    ),
                    enabled = !cardWindowState.value,
                    click = {
                        selectedId.value = item.id
                        cardWindowState.value = true
                    },
                    buttonClick = {
                        productSection.value.csvTemplateList.remove(item)
                        writeTemplateFile(productSection.value.csvTemplateList) {
                            // The file writer's callback text is passed on as the result of the
                            // save request.
                            changeRequestResult(scope, connectData, resString.saveTemplate, resultText = it)
                        }
                    }
                )
            }
        }
        Row(modifier = Modifier.fillMaxWidth().height(35.dp)) {
            animationMenuButton(
                text = resString.newTemplate,
                icon = AppButtonsIcon.ADD.icon,
                enabled = !cardWindowState.value,
                click = remember(cardWindowState) { { cardWindowState.value = true } })
            // The card window gets the same list and selected id that the row clicks set.
            csvTemplateCardWindow(
                cardWindowState, productSection.value.csvTemplateList,
                selectedId
            )
        }
    }
}
