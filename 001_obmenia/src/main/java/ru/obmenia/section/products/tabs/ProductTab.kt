/*
 * Shows a paged, filterable table of the products held in `productSection`, with header dropdowns,
 * row actions and a button bar. On each recomposition the product list passes through the
 * category-mode, selected-category, product-type and text-search filters, and is then cut to the
 * selected page. Row clicks, the add button and `productCardWindow` all share the `openCard` flag,
 * so only one card is open at a time and rows are disabled while it is. CSV import runs in order:
 * `folderDialog` fills `fileList`, the product tables are cleared, and then the parser chooser
 * dispatches on the template id it returns.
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
import java.nio.charset.Charset
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.filterAndPagesRow
import ru.obmenia.elements.folderDialog
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.getResString
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.ProductCategoryFilterType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.products.cards.productCardWindow
import ru.obmenia.section.products.ProductCsv
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.parsers.CsvParser
import ru.obmenia.section.products.parsers.ParserCustomProductCSV
import ru.obmenia.section.products.parsers.ParserDigiQLoadCSV
import ru.obmenia.section.products.parsers.productCSVParserChoseDialog
import ru.obmenia.section.tasks.TasksSectionInfo

/**
 * Composable for the product tab. `rowsCount` is the page size, and the page number itself lives
 * in `productTable.productsSelectedPage`, so it survives outside this function. Removals and
 * imports mutate the lists inside `productSection` directly.
 */
@Composable
fun productTab(
    productSection: MutableState<ProductSectionInfo>,
    tasksSection: MutableState<TasksSectionInfo>,
    rowsCount: Int = 50,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each `remember` keeps its state across recompositions of this tab only. `filter` is the
        // free-text search bound to `filterAndPagesRow`.
        val filter = remember { mutableStateOf("") }
        val selectedProductPosition = remember { mutableStateOf<Int?>(null) }
        val openCard = remember { mutableStateOf(false) }
        val productTypeFilter = remember { mutableStateOf<ProductType?>(null) }
        val productCategoryFilter = remember { mutableStateOf<String?>(null) }
        // The category mode decides which category rule applies. `productCategoryFilter` holds a
        // category id and is only set to non-null together with `WITH_BASE_FILTER`.
        val productCategoryFilterType = remember { mutableStateOf(ProductCategoryFilterType.WITHOUT_FILTER) }

        // The image path and download flag are handed to both `ProductTabSelectAction` and
        // `productCardWindow`, so the two share this state.
        val openedImagePath = remember { mutableStateOf("") }
        val openedImageDownload = remember { mutableStateOf(false) }
        val expandedProductType = remember { mutableStateOf(false) }
        val expandedProductCategory = remember { mutableStateOf(false) }
        val parserWindowData = remember { mutableStateOf(false) }
        // `folderDialog` fills this list, and the parser callback later reads its first element.
        val fileList = remember { mutableStateListOf<FileStatus>() }
        val productsOfTable = productSection.value.productTable.value.products
        val categoryList = productSection.value.productTable.value.categories


        // With `BAD_CATEGORY`, only products whose category code is non-empty and matches no known
        // category id are kept. For example, with ids "1" and "2", a product with code "5" is
        // kept, while one with "1" or "" is dropped. Every other mode keeps all products.
        val productsToFilterCategory = productsOfTable.filter {
            when (productCategoryFilterType.value) {
                ProductCategoryFilterType.BAD_CATEGORY -> {
                    it.category.value != "" && !categoryList.map { it.idCategory.value }.contains(it.category.value)
                }
                else -> true
            }
        }
        // `WITHOUT_CATEGORY` keeps products whose category code is not an integer, which includes
        // the empty string. Next comes the exact match on the selected category id, which passes
        // everything while that id is null. Last is the product-type match, which also passes
        // everything while no type is chosen.
        val productsToFilterCategoryType = productsToFilterCategory.filter { product ->
            when (productCategoryFilterType.value) {
                ProductCategoryFilterType.WITHOUT_CATEGORY -> product.category.value.toIntOrNull() == null
                else -> true
            }
        }.filter { product ->
            product.category.value == productCategoryFilter.value.toString() || productCategoryFilter.value == null
        }.filter { product -> product.productType.value == productTypeFilter.value || productTypeFilter.value == null }
        // A non-empty search keeps a product when the text equals its code or PLU exactly, or
        // appears case-insensitively anywhere in its name. An empty search keeps everything.
        val tableData = productsToFilterCategoryType.filter {
            if (filter.value != "")
                filter.value == it.code.value ||
                    filter.value == it.pluNumber.value ||
                    it.name.value.lowercase().contains(filter.value.lowercase())
            else true
        }.toMutableList()

        // Rounds the page count up and never returns less than one. For a page size of 50: 120
        // rows give 2 + 1 = 3 pages, 100 rows give 2, and 0 rows give 1.
        val maxPages =
            tableData.size / rowsCount + if (tableData.size % rowsCount > 0 || tableData.size == 0) 1 else 0

        // When filtering shrinks the list, the stored page is pulled back to the last page. For
        // example, page 3 with only 2 pages left becomes 2. Only the upper bound is clamped here,
        // so the stored page is expected to be at least 1.
        if (maxPages < productSection.value.productTable.value.productsSelectedPage.value) {
            productSection.value.productTable.value.productsSelectedPage.value = maxPages
        }

        // Slices out the current page. Page 3 with 50 rows and 120 items gives subList(100, 120),
        // and page 1 of an empty list gives subList(0, 0).
        val tableDataFinal = tableData.subList(
            (productSection.value.productTable.value.productsSelectedPage.value - 1) * rowsCount,
            if (productSection.value.productTable.value.productsSelectedPage.value * rowsCount < tableData.size)
                productSection.value.productTable.value.productsSelectedPage.value * rowsCount
            else tableData.size
        )

        // Receives both the filtered count and the unfiltered total, plus the page state it can
        // change directly.
        filterAndPagesRow(
            filter,
            productSection.value.productTable.value.productsSelectedPage,
            maxPages,
            tableData.size,
            productSection.value.productTable.value.products.size,
            rowsCount,
            false
        )

        // Collects the distinct non-empty category codes used by products, sorted as strings, so
        // "10" comes before "2".
        val categoryListToLoad = productSection.value.productTable.value.products.filter {
            it.category.value != ""
        }.map { it.category.value }.distinct().sorted()

        // Collects the known category ids, sorted the same way, so the two lists can be compared
        // with `containsAll`.
        val categories = productSection.value.productTable.value.categories.map { it.idCategory.value }.distinct().sorted()

        // This flag becomes the category column's `expandCondition`. It is true when categories
        // exist, or when some product code is missing from them. Otherwise it is true when any
        // product category code is not an integer. Traced through, it is false only when there are
        // no categories and no products at all.
        val defCGData = if (
            productSection.value.productTable.value.categories.isNotEmpty() ||
            !(categories.containsAll(categoryListToLoad))
        )
            true
        else
            productSection.value.productTable.value.products.map { it.category.value.toIntOrNull() }.distinct()
                .contains(null)

        // The type header shows the selected type's title, looked up again by its code. It falls
        // back to the plain "product type" label when no type is selected or the lookup fails.
        val productTypeVal = productTypeFilter.value?.let { ProductType.getByCodeOrNull(it.code)?.title }
            ?: getResString().productType

        // The category header text follows the mode. With a specific category selected, it shows
        // the name of the last category whose id matches, and falls back to the default label if
        // that category is gone.
        val categoryVal = when (productCategoryFilterType.value) {
            ProductCategoryFilterType.WITHOUT_CATEGORY -> getResString().withoutCategory
            ProductCategoryFilterType.BAD_CATEGORY -> getResString().deletedCategory
            ProductCategoryFilterType.WITH_BASE_FILTER -> productSection.value.productTable.value.categories.findLast {
                it.idCategory.value == productCategoryFilter.value
            }?.name?.value ?: getResString().productCategory
            ProductCategoryFilterType.WITHOUT_FILTER -> getResString().productCategory
        }

        // Header cells in display order. Picking an item in the type or category dropdown writes
        // the filter state, which recomposes this tab and reruns the filters above. The "deleted
        // category" entry appears only when some product code is not among the known ids.
        val titleTable = listOf(
            TableExpandTitle(
                cell = TableTitleCells.PRODUCT_IMAGE
            ),
            TableExpandTitle(
                cell = TableTitleCells.PRODUCT_NAME
            ),
            TableExpandTitle(
                cell = TableTitleCells.PRODUCT_PLU
            ),
            TableExpandTitle(
                cell = TableTitleCells.PRODUCT_PRICE
            ),
            TableExpandTitle(
                cell = TableTitleCells.PRODUCT_TYPE,
                title = productTypeVal,
                expandVariable = expandedProductType,
                expand = {
                    largeCustomDropdownMenuItem(
                        getResString().withoutFilter,
                        onClick = { productTypeFilter.value = null },
                        expanded = expandedProductType
                    )
                    ProductType.values().forEach { type ->
                        largeCustomDropdownMenuItem(
                            type.title,
                            onClick = { productTypeFilter.value = type },
                            expanded = expandedProductType
                        )
                    }
                }
            ),
            TableExpandTitle(
                cell = TableTitleCells.PRODUCT_CATEGORY,
                title = categoryVal,
                expandVariable = expandedProductCategory,
                expandCondition = defCGData,
                expand = {
                    largeCustomDropdownMenuItem(
                        getResString().withoutFilter,
                        onClick = {
                            productCategoryFilter.value = null
                            productCategoryFilterType.value = ProductCategoryFilterType.WITHOUT_FILTER
                        },
                        expanded = expandedProductCategory
                    )
                    largeCustomDropdownMenuItem(
                        getResString().withoutCategory,
                        onClick = {
                            productCategoryFilter.value = null
                            productCategoryFilterType.value = ProductCategoryFilterType.WITHOUT_CATEGORY
                        },
                        expanded = expandedProductCategory
                    )
                    if (!(categories.containsAll(categoryListToLoad)))
                        largeCustomDropdownMenuItem(
                            getResString().deletedCategory,
                            onClick = {
                                productCategoryFilter.value = null
                                productCategoryFilterType.value = ProductCategoryFilterType.BAD_CATEGORY
                            },
                            expanded = expandedProductCategory,
                            textColor = AppColors.RED.value
                        )
                    productSection.value.productTable.value.categories.sortedBy {
                        // Orders dropdown entries by numeric id. Ids that are not integers map to
                        // null, which `sortedBy` places first.
                        it.idCategory.value.toIntOrNull()
                    }.forEach { category ->
                        largeCustomDropdownMenuItem(
                            text = "[${category.idCategory.value}] ${category.name.value}",
                            onClick = {
                                productCategoryFilter.value = category.idCategory.value
                                productCategoryFilterType.value = ProductCategoryFilterType.WITH_BASE_FILTER
                            },
                            expanded = expandedProductCategory
                        )
                    }
                }
            ),
            TableExpandTitle(
                cell = TableTitleCells.DELETE
            )
        )
        // Draws the header row, including its dropdowns.
        tableTitleRowWithExpand(titleTable)

        // `weight(1f)` lets the table take the remaining height above the fixed 35 dp button bar.
        tableBlock(
            Modifier.weight(1f).padding(bottom = 10.dp),
            content = {
                tableDataFinal.forEach {
                    // The category cell shows the name of the first category with a matching id.
                    // If no category matches, it shows the deleted-category label with the code.
                    // If the code is empty, it shows the "without category" label.
                    val productCategory = if (it.category.value.isNotEmpty())
                        productSection.value.productTable.value.categories.firstOrNull { c ->
                            c.idCategory.value == it.category.value
                        }?.name?.value ?: "${getResString().deletedTypeCategory} " +
                            "(${getResString().categoryCode} ${it.category.value})"
                    else
                        getResString().withoutCategory
                    // Pairs each header cell with its value. The name cell joins code and name and
                    // flattens newlines, so code "12" and name "Milk\n1L" become "12.Milk | 1L".
                    val tableRow = listOf(
                        TableTitleCells.PRODUCT_IMAGE to it.imagePath.value, // picture
                        TableTitleCells.PRODUCT_NAME to it.code.value + '.' + it.name.value.replace("\n", " | "),
                        TableTitleCells.PRODUCT_PLU to it.pluNumber.value,
                        TableTitleCells.PRODUCT_PRICE to it.price.value,
                        TableTitleCells.PRODUCT_TYPE to it.productType.value.title,
                        TableTitleCells.PRODUCT_CATEGORY to productCategory
                    )
                    // The delete button removes the product from `productsForTasks` and from the
                    // product list. It then removes every rate whose `idProduct` equals the
                    // product's id. Those rates are gathered into a separate list first, so
                    // `productRates` is not changed while it is being filtered. Both the click and
                    // the delete button are disabled while a card is open.
                    tableRow(
                        tableRow,
                        click = {
                            if (!openCard.value) {
                                // The action object receives the row's product plus the shared
                                // card and image states, and the trailing `()` invokes it at once
                                // inside the click handler.
                                ProductTabSelectAction(
                                    openCard,
                                    selectedProductPosition,
                                    it,
                                    scope,
                                    connectData,
                                    openedImagePath,
                                    openedImageDownload
                                )()
                                // `openCard` is set only after the action has run. This opens
                                // `productCardWindow` and disables the row clicks and the add
                                // button.
                                openCard.value = true

                            }
                        },
                        buttonClick = {
                            productSection.value.productsForTasks.remove(it)
                            productSection.value.productTable.value.products.remove(it)
                            val unseenRates =
                                productSection.value.productTable.value.productRates.filter { p -> p.idProduct.value == it.id.value }
                            unseenRates.forEach { r ->
                                productSection.value.productTable.value.productRates.remove(r)
                            }
                        },
                        enabled = !openCard.value
                    )
                }
            }
        )
        // A fixed-height bar of action buttons that also hosts the parser dialog and the product
        // card window.
        Row(
            modifier = Modifier.fillMaxWidth().height(35.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Empties the products, rates, label templates and lots, but leaves categories and
            // messages in place. Unlike the add button, it has no `enabled` tied to `openCard`.
            animationMenuButton(getResString().clearTable, AppButtonsIcon.DELETE.icon, click = {
                productSection.value.productTable.value.products.clear()
                productSection.value.productTable.value.productRates.clear()
                productSection.value.productTable.value.labelTemplates.clear()
                productSection.value.productTable.value.lotsOfProduct.clear()
            })
            // Opens the card without running the select action, so no row's data is loaded first.
            animationMenuButton(
                getResString().addNewProduct,
                AppButtonsIcon.ADD.icon,
                enabled = !openCard.value,
                click = { openCard.value = true }
            )
            // The extra `mutableStateOf("")` arguments are throwaway states created for this call.
            // The list is checked right after `folderDialog` returns, so the import continues only
            // when at least one file ended up in `fileList`.
            animationMenuButton(getResString().openFromCSVFile, AppButtonsIcon.FOLDER.icon, click = {
                folderDialog(
                    fileList,
                    mutableStateOf(""),
                    FileDialogType.OPEN_FILE,
                    mutableStateOf(""),
                    filter = listOf(FileNameExtensionFilter("csv", "csv"))
                )
                if (fileList.isNotEmpty()) {
                    // Clearing before parsing makes an import replace the current table instead of
                    // appending to it. Categories are not cleared here.
                    productSection.value.productTable.value.products.clear()
                    productSection.value.productTable.value.productRates.clear()
                    productSection.value.productTable.value.labelTemplates.clear()
                    productSection.value.productTable.value.lotsOfProduct.clear()
                    parserWindowData.value = true
                }
            })
            // The dialog is visible while `parserWindowData` is true. Its callback receives the
            // chosen separator and template id and always parses `fileList[0]`.
            productCSVParserChoseDialog(
                parserWindowData,
                productSection.value.csvTemplateList,
                onClick = { separator, paramId ->
                    val file = fileList[0].file.value.absolutePath
                    when (paramId) {
                        -1 -> {
                            // Id -1 reads the file as CP866 text split on "\n". The parser then
                            // writes straight into the product and message lists, and the chosen
                            // separator is not passed to it.
                            ParserDigiQLoadCSV(
                                file = File(file).readText(Charset.forName("CP866")).split("\n"),
                                inputProducts = productSection.value.productTable.value.products,
                                messages = productSection.value.productTable.value.messages
                            ).parseAllData()
                        }
                        // Id 0 parses rows into `ProductCsv` objects with category creation
                        // enabled, using the chosen separator and "\n" as the line ending.
                        0 -> {
                            val products = CsvParser(
                                file = File(file).readText(),
                                delimiter = separator,
                                getLineEnding = "\n",
                                classOfT = ProductCsv::class.java
                            ).parseAllData(createCategories = true)
                            // Converted products are sorted by numeric PLU, with non-numeric PLUs
                            // first as nulls. They get ids 1, 2, 3… in that order, so PLUs "10",
                            // "2" and "x" end up as "x"=1, "2"=2, "10"=3.
                            products.map {
                                it.convertToProductDto()
                            }.sortedBy { it.pluNumber.value.toIntOrNull() }.forEachIndexed { i, product ->
                                product.id.value = i + 1
                                productSection.value.productTable.value.products.add(product)
                            }
                        }
                        else -> {
                            // Any other id selects a stored template. `first` throws
                            // NoSuchElementException if no template has that id.
                            val parameters = productSection.value.csvTemplateList.first {
                                it.id == paramId
                            }

                            // The template's parameter list drives this parser, which writes into
                            // the products, categories and messages of the current table.
                            ParserCustomProductCSV(
                                file = File(file).readText().split("\n"),
                                separator = separator,
                                parameters = parameters.paramList,
                                inputProductList = productSection.value.productTable.value.products,
                                categoryList = productSection.value.productTable.value.categories,
                                productsTableMessages = productSection.value.productTable.value.messages
                            ).parseAllData(true)
                        }
                    }
                }
            )
            // Shown according to `openCard`. It receives the same selection and image states as
            // `ProductTabSelectAction`, along with both sections, the scope and the connection
            // data.
            productCardWindow(
                openCard,
                productSection,
                selectedProductPosition,
                tasksSection,
                scope,
                connectData,
                openedImagePath,
                openedImageDownload
            )
        }
    }
}
