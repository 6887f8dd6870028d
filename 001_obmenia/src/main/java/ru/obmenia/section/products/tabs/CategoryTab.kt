/*
 * Draws the category table of the products section and lets the user edit the shared categories
 * list in productSection. The list is filtered by a case-insensitive name match and split into
 * pages, and each row shows how many products use that category. Clicking a row opens the category
 * card for that id. The delete button removes a category at once, or asks first when products
 * still point to it. The bottom buttons clear the table, open an empty card, or load categories
 * from a CSV file, where the dialog's answer picks the separator.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.io.File

import javax.swing.filechooser.FileNameExtensionFilter

import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.confirmDialog
import ru.obmenia.elements.filterAndPagesRow
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.resString
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.products.cards.categoryCardWindow
import ru.obmenia.section.products.CategoryCsv
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.parsers.CsvParser
import ru.obmenia.section.tasks.TasksSectionInfo

@Composable
fun categoryTab(
    productSection: MutableState<ProductSectionInfo>,
    tasksSection: MutableState<TasksSectionInfo>,
    rowsCount: Int = 50
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty filter string lets every category through. Any other text keeps only names that
        // contain it, ignoring case.
        var filter = remember { mutableStateOf("") }
        // Holds the id of the category whose card is open. It stays null for a new category or
        // when the id text is not an integer.
        val selectedId = remember { mutableStateOf<Int?>(null) }
        var cardWindowState = remember{mutableStateOf(false)}
        var deleteCategoryWarningDialog = remember{mutableStateOf(false)}
        // Stores the category id between the delete click and the confirmation dialog's answer. It
        // is reset to null once that category is removed.
        val selectedCategoryIdForDelete = remember{mutableStateOf<String?>(null)}
        val tableData =
            productSection.value.productTable.value.categories.filter {
                if (filter.value == "")
                    true
                else
                    it.name.value.lowercase().contains(filter.value.lowercase())
            }

        // An empty table still counts as one page
        val maxPageValue = tableData.size / rowsCount + if ((tableData.size % rowsCount) > 0 || tableData.size == 0) 1 else 0

        // Pulls the selected page back when the filter shrinks the result. For example, with 120
        // categories and 50 rows a page there are 3 pages; if a filter leaves 30, page 3 falls
        // back to 1. This must happen before the page is sliced, or the slice would start past the
        // end of the list.
        if (maxPageValue < productSection.value.productTable.value.categoriesSelectedPage.value) {
            productSection.value.productTable.value.categoriesSelectedPage.value = maxPageValue
        }
        // Slices (page-1)*rowsCount up to page*rowsCount, capped at the list size. With 101 rows
        // on page 3 this is 100 to 101, so one row. On an empty table page 1 gives an empty slice
        // from 0 to 0.
        val tablePage =
            tableData.subList(
                productSection.value.productTable.value.categoriesSelectedPage.value.minus(1).times(rowsCount),
                (productSection.value.productTable.value.categoriesSelectedPage.value).times(rowsCount)
                    .let { if (it < tableData.size) it else tableData.size })
        // Gets both the filtered count and the unfiltered total, so both numbers can be shown next
        // to the filter.
        filterAndPagesRow(
            filter,
            productSection.value.productTable.value.categoriesSelectedPage,
            maxPageValue,
            tableData.size,
            productSection.value.productTable.value.categories.size,
            rowsCount
        )


        val titleList = listOf(
            TableTitleCells.CATEGORY_CODE,
            TableTitleCells.CATEGORY_NAME,
            TableTitleCells.PRODUCTS_IN_CATEGORY_COUNT,
            TableTitleCells.DELETE
        )
        tableTitleRow(titleList)
        val modifier = Modifier.weight(1f, true)
        tableBlock(modifier.padding(bottom = 10.dp)) {
            tablePage
                .forEach { item ->
                    val productCount = productSection.value.productTable.value.products
                        .filter {
                            it.category.value == item.idCategory.value
                        }
                        .size
                    val valuesList = listOf(
                        Pair(TableTitleCells.CATEGORY_CODE, item.idCategory.value),
                        Pair(TableTitleCells.CATEGORY_NAME, item.name.value),
                        Pair(TableTitleCells.PRODUCTS_IN_CATEGORY_COUNT, productCount.toString())
                    )
                    // The row and its button are disabled while the card window is open. This
                    // keeps rows from being deleted or a second row opened meanwhile. On click, a
                    // category that no non-empty product category refers to is removed at once;
                    // otherwise its id is kept and the warning dialog is raised.
                    tableRow(values = valuesList,
                        click = {
                            selectedId.value = item.idCategory.value.toIntOrNull()
                            cardWindowState.value = true
                        },
                        buttonClick = {
                            val isTiedToProducts =
                                productSection.value.productTable.value.products
                                    .filter{it.category.value != ""}
                                    .map{it.category.value}
                                    .distinct()
                                    .contains(item.idCategory.value)
                            if (!isTiedToProducts)
                                productSection.value.productTable.value.categories.removeIf { it.idCategory.value == item.idCategory.value }
                            else {
                                deleteCategoryWarningDialog.value = true
                                selectedCategoryIdForDelete.value = item.idCategory.value
                            }
                        },
                        enabled = !cardWindowState.value
                    )
                }
            // The dialog text counts the products that still refer to the pending id. Confirming
            // removes only the category; those products keep their category value.
            confirmDialog(title = resString.confirmQuestionForDeleteCategory,
                text = "${resString.productsTiedToCategory}: ${productSection.value.productTable.value.products
                    .filter {
                        it.category.value == selectedCategoryIdForDelete.value
                    }
                    .size}.",
                dialogState = deleteCategoryWarningDialog,
                confirmedAnswer = {
                    if(selectedCategoryIdForDelete.value != null) {
                        productSection.value.productTable.value.categories.removeIf { it.idCategory.value == selectedCategoryIdForDelete.value }
                        selectedCategoryIdForDelete.value = null
                    }
                }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(35.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            // Both states live inside this row. folderDialog fills the file list, and the
            // separator dialog later reads its first entry.
            val parserDialog = remember{mutableStateOf(false)}
            val file = remember{mutableStateListOf<FileStatus>()}
            // Clears every category at once, with no confirmation and no check for products that
            // use them.
            animationMenuButton(text = resString.clearTable,
                icon = AppButtonsIcon.DELETE.icon,
                click = {
                    productSection.value.productTable.value.categories.clear()
                }
            )
            // Opens the card without setting selectedId, so selectedId stays at whatever value it
            // last held.
            animationMenuButton(text = resString.addNewCategory,
                icon = AppButtonsIcon.ADD.icon,
                enabled = !cardWindowState.value,
                click = {
                    cardWindowState.value = true
                }
            )
            // The chooser is called inside the click handler, and the file list is checked right
            // after it returns. Existing categories are cleared as soon as a file is picked,
            // before the separator is chosen.
            animationMenuButton(text = resString.openFromCSVFile,
                icon = AppButtonsIcon.FOLDER.icon,
                click = {
                    folderDialog(
                        files = file,
                        folder = mutableStateOf(""),
                        fileDialogType = FileDialogType.OPEN_FILE,
                        currentDirectory = mutableStateOf(""),
                        filter = listOf(FileNameExtensionFilter("csv", "csv"))
                    )

                    if(file.isNotEmpty()) {
                        productSection.value.productTable.value.categories.clear()
                        parserDialog.value = true
                    }
                }
            )
            // A confirmed answer parses with ";" and the other answer parses with ","; both split
            // lines on "\n". Rows whose conversion returns null are dropped. Sorting compares
            // idCategory as text, so "10" comes before "9".
            confirmDialog(title = resString.paramFileDataSeparator,
                text = resString.useSemicolonSeparator,
                dialogState = parserDialog,
                confirmedAnswer = {
                    val data = File(file[0].file.value.absolutePath).readText()
                    CsvParser<CategoryCsv>(data, ";", "\n", CategoryCsv::class.java)
                        .parseAllData(true)
                        .mapNotNull { it.convertToCategoryDto() }
                        .sortedBy { it.idCategory.value }
                        .forEach {
                            productSection.value.productTable.value.categories.add(it)
                        }
                },
                notConfirmedAnswer = {
                    val data = File(file[0].file.value.absolutePath).readText()
                    CsvParser<CategoryCsv>(data, ",", "\n", CategoryCsv::class.java)
                        .parseAllData(true)
                        .mapNotNull { it.convertToCategoryDto() }
                        .sortedBy { it.idCategory.value }
                        .forEach {
                        productSection.value.productTable.value.categories.add(it)
                    }
                }
            )
            // Receives the live categories list, so saving a card changes the same list this table
            // shows. cardWindowState both shows the card and disables the table rows and the add
            // button.
            categoryCardWindow(cardWindowState, productSection.value.productTable.value.categories, selectedId, tasksSection)
        }
    }
}
