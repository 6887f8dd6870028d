package ru.obmenia.section.prediction.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.filterAndPagesRow
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.tableBasicDateField
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.PredictionRequestType
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.main.resString
import ru.obmenia.section.prediction.PredictionSectionInfo
import ru.obmenia.section.prediction.PredictionStatisticsFromAllProducts
import ru.obmenia.section.prediction.getPredictionStatisticButtonClick
import ru.obmenia.section.products.tabs.tableBlock
import ru.obmenia.section.products.tabs.tableRow
import ru.obmenia.section.products.tabs.tableTitleRow

@Composable
fun predictionStatisticTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    sectionData: MutableState<PredictionSectionInfo>
) {
    // Page size shared by both tables, and the cap on how many 25 dp slots the all-products area
    // reserves, so that area never grows past one page of rows.
    val rowsCount = 50

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            // While a request is running, the whole tab, including the request row, is replaced by
            // a progress bar. Everything in this branch leaves composition then, so state
            // remembered inside it starts over when the branch returns.
            if (!sectionData.value.inProgress.value) {
                // The request row edits productCode, dateFrom, dateTo and scaleType in place.
                // These are the same MutableState objects held by sectionData, so the request
                // handler reads the values that were typed.
                predictionProductRequestDataRow(
                    sectionData.value.productCode,
                    dateFrom = sectionData.value.dateFrom,
                    dateTo = sectionData.value.dateTo,
                    scaleType = sectionData.value.scaleType,
                    // Request is allowed only for a numeric product code and six-character dates
                    enabledButton = connectData.value.notBroadcastModeCheck() &&
                            !sectionData.value.inProgress.value &&
                            sectionData.value.productCode.value.toIntOrNull() != null &&
                            sectionData.value.dateFrom.value.length == 6 &&
                            sectionData.value.dateTo.value.length == 6
                ) {
                    // Passed as the trailing downloadBase lambda. It runs only through the
                    // button's clickable, and that is disabled whenever enabledButton is false.
                    getPredictionStatisticButtonClick(
                        scope,
                        connectData,
                        sectionData
                    )
                }

                // Fixed height grows by 25 dp per entry up to one page, e.g. 4 entries give 70 + 100
                // = 170 dp. An empty list still reserves 70 dp even though no table is drawn.
                val modifierFromAllProducts = Modifier.fillMaxWidth()
                    .height((70 + 25 * minOf(sectionData.value.statisticsFromAllProducts.size, rowsCount)).dp)

                // This Row has a fixed height, so the all-products table gets a predictable slice
                // of the column. The concrete-product area below takes whatever height is left.
                Row(
                    modifierFromAllProducts,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // With no all-products rows, no table, filter or pager is drawn, and the row
                    // keeps only its 70 dp.
                    if (sectionData.value.statisticsFromAllProducts.isNotEmpty()) {
                        tableFromAllProducts(sectionData, rowsCount)
                    }
                }

                // When there is no concrete-product data the area collapses to zero height.
                // Otherwise weight(1f) gives it all the column height left after the request row
                // and the fixed all-products row.
                val modifierFromConcreteProduct =
                    if (sectionData.value.statisticsFromConcreteProduct.isEmpty()) {
                        Modifier
                            .fillMaxWidth()
                            .height(0.dp)
                    } else {
                        Modifier.weight(1f)
                    }

                Row(
                    modifierFromConcreteProduct,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Composed even when the list is empty, inside a zero-height row. Its page
                    // math still gives one page then, so subList(0, 0) is valid.
                    tableFromConcreteProduct(sectionData, rowsCount)
                }
            } else {
                Row(
                    Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    LinearProgressIndicator()
                }
            }
        }
    }
}

// Product request data row: the parameter labels, fields, the scale dropdown and the download button.
@Composable
fun predictionProductRequestDataRow(
    productCode: MutableState<String>,
    dateFrom: MutableState<String>,
    dateTo: MutableState<String>,
    scaleType: MutableState<PredictionRequestType>,
    enabledButton: Boolean,
    downloadBase: () -> Unit
) {
    // One 25 dp strip, with 5 dp above and below. The labels are centred in it and the inputs are
    // aligned to its top.
    Row(
        modifier = Modifier
            .padding(top = 5.dp, bottom = 5.dp)
            .fillMaxWidth()
            .height(25.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // IntrinsicSize.Max sizes the label column to its text, so a longer localized label pushes
        // the fields right instead of being clipped.
        Column(
            modifier = Modifier
                .padding(start = 10.dp, end = 5.dp)
                .width(IntrinsicSize.Max)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = resString.paramItemCode + ":", maxLines = 1, style = TextStyle(fontSize = 13.sp)
            )
        }
        // weight(1f, true) lets the product-code field take all width not claimed by the fixed and
        // intrinsic columns around it.
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .weight(1f, true)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            tableBasicTextField(productCode, 7)
        }
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(150.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Open/closed state kept for this dropdown only. It is remembered, so it survives
            // recomposition, and it starts closed.
            val expanded = remember { mutableStateOf(false) }
            // The button shows the currently selected scale type's text. Clicking it only opens
            // the menu; picking a value happens in the items below.
            animationMenuButton(
                text = scaleType.value.text,
                icon = AppButtonsIcon.ARROW_DROP_DOWN.icon
            ) {
                expanded.value = true
            }
            // Tapping outside the menu closes it without touching scaleType.
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                // Lists one item per PredictionRequestType constant, in declaration order. Each
                // item gets a click handler built from scaleType and that constant, and gets the
                // shared expanded state.
                PredictionRequestType.values().forEach {
                    largeCustomDropdownMenuItem(
                        text = it.text,
                        onClick = StatisticPredictionRequestTypeSelect(scaleType, it),
                        expanded = expanded
                    )
                }
            }
        }
        Column(
            modifier = Modifier
                .padding(start = 5.dp, end = 5.dp)
                .width(IntrinsicSize.Max)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = resString.paramDate + ":", maxLines = 1, style = TextStyle(fontSize = 13.sp))
        }
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(85.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Start date. The tab enables the request button only when this field's string holds
            // exactly six characters.
            tableBasicDateField(dateFrom)
        }
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(IntrinsicSize.Max)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Plain dash between the two date fields, drawn as text.
            Text(text = "-", maxLines = 1, style = TextStyle(fontSize = 13.sp))
        }
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(85.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // End date. It carries the same six-character rule as dateFrom for enabling the
            // request.
            tableBasicDateField(dateTo)
        }
        // Modifier order matters here. The outer 5 dp end padding comes first, then a 25 by 25
        // box, then 2 dp inner padding, so the background and the click target cover only the
        // inner 21 dp square. The colour and the clickable both follow enabledButton, so a grey
        // button does not react.
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(25.dp)
                .height(25.dp)
                .padding(2.dp)
                .background(if (enabledButton) AppColors.DARK_LILAC.value else AppColors.GRAY.value)
                .clickable(role = Role.Button, enabled = enabledButton, onClick = { downloadBase() }),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The tint switches with enabledButton, so the icon's contrast matches the
            // background's enabled or disabled state.
            Icon(
                modifier = Modifier.padding(2.dp),
                imageVector = AppButtonsIcon.FILE_DOWNLOAD.icon,
                contentDescription = null,
                tint = if (enabledButton) AppColors.WHITE.value else AppColors.DARK_GRAY.value
            )
        }
    }
}

/**
 * rowsCount must be above zero because it is used as a divisor. selectedPage is only clamped from
 * above, so it must already be at least 1. The table keeps its own page, apart from the
 * concrete-product table's.
 */
@Composable
fun tableFromAllProducts(sectionData: MutableState<PredictionSectionInfo>, rowsCount: Int) {
    // The filter text and the page are local to this table and remembered. They reset to empty and
    // 1 whenever the table leaves composition, for example during a request or while the list is
    // empty.
    val filter = remember { mutableStateOf(String()) }
    val selectedPage = remember { mutableStateOf(1) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        /** Таблица с данными по продуктам
         * Первый шаг создания таблицы - фильтрация на основе строки поиска
         */
        val tableDataFromAllProducts = sectionData.value.statisticsFromAllProducts.filter {
            // A non-empty filter matches in two ways. The code must equal it exactly, with case
            // kept, or the title must contain it with case ignored. For example, "12" keeps code
            // "12" but not code "123", unless the title of "123" contains "12".
            if (filter.value == "") {
                // filter пустой - продукт всегда проходит
                return@filter true
            } else {
                // filter НЕ пустой - продукт проходит условие - код совпадает с filter или название содержит filter
                return@filter ((filter.value == it.product.code)
                        || (it.product.title.lowercase().contains(filter.value.lowercase())))
            }
        } as MutableList<PredictionStatisticsFromAllProducts>

        /** Формирование размеров и страниц после фильтрации */
        val tableSize = tableDataFromAllProducts.size
        // Расчет общего количества страниц в пагинации в зависимости от фильтрации и количества элементов
        val maxPageValue = (tableSize / rowsCount) + if ((tableSize % rowsCount <= 0) && tableSize != 0) 0 else 1
        // Проверяем - если последней страницы оказалось меньше, чем выбранная
        if (maxPageValue < selectedPage.value) {
            // The page count below adds a page for any remainder, and also for an empty result. So
            // 120 rows give 3 pages, 100 give 2 and 0 give 1. Since it is never 0, this clamp
            // can't push the page below 1. The subList bounds read selectedPage.value again, so
            // they already see the clamped value.
            selectedPage.value = maxPageValue //возвращаемся на последнюю страницу
        }

        /** Таблица с данными по продуктам
         * Второй шаг создания таблицы - разбивка по страницам
         */
        val tablePageFromAllProducts = tableDataFromAllProducts.subList(
            fromIndex = (selectedPage.value - 1) * rowsCount,
            toIndex = if (selectedPage.value * rowsCount < tableSize) {
                // The end index is capped at the list size. For example, page 3 of 120 rows gives
                // fromIndex 100 and toIndex 120, which is 20 rows. Page 2 gives 50 to 100.
                selectedPage.value * rowsCount
            } else {
                // When the page is the last one, or the list is empty, the end is the list size.
                // This keeps subList inside bounds even when the last page is partial.
                tableSize
            }
        )

        /** Таблица с данными по продуктам
         * Третий шаг создания таблицы - непосредственный рендер
         */
        filterAndPagesRow(
            filter = filter,
            selectedPage = selectedPage,
            maxPageValue = maxPageValue,
            tableSize = tableSize,
            tableMaxSize = sectionData.value.statisticsFromAllProducts.size,
            rowsCount = rowsCount
        )
        // Первая строка таблицы - заголовок
        val titleList: List<TableTitleCells> = listOf(
            TableTitleCells.PRODUCT,
            TableTitleCells.TOP1,
            TableTitleCells.TOP2,
            TableTitleCells.TOP3,
            TableTitleCells.TOP4,
            TableTitleCells.TOP5,
            TableTitleCells.WEIGHTING_COUNT,
        )
        // Column order is set by titleList. Each data row supplies pairs keyed by the same
        // TableTitleCells values in the same order: product code and title, the five position
        // counts, then the weighting count. tableBlock gets weight(1f), so it fills the table's
        // leftover height. Rows are passed buttonVisible = false.
        tableTitleRow(
            titleList = titleList,
        )

        // Таблица с данными по продуктам
        tableBlock(
            modifier = Modifier.weight(1f).padding(bottom = 10.dp),
        ) {
            // Таблица - заполнение
            tablePageFromAllProducts.forEach { dataRow ->
                val valuesList: List<Pair<TableTitleCells, String>> = listOf(
                    Pair(TableTitleCells.PRODUCT, "${dataRow.product.code}. ${dataRow.product.title}"),
                    // Позиция 1
                    Pair(TableTitleCells.TOP1, dataRow.statistics.position1Count.toString()),
                    // Позиция 2
                    Pair(TableTitleCells.TOP2, dataRow.statistics.position2Count.toString()),
                    // Позиция 3
                    Pair(TableTitleCells.TOP3, dataRow.statistics.position3Count.toString()),
                    // Позиция 4
                    Pair(TableTitleCells.TOP4, dataRow.statistics.position4Count.toString()),
                    // Позиция 5
                    Pair(TableTitleCells.TOP5, dataRow.statistics.position5Count.toString()),
                    // Взвешенные
                    Pair(TableTitleCells.WEIGHTING_COUNT, dataRow.statistics.weightingsCount.toString()),
                )
                // Заполняем строку таблицы
                tableRow(
                    values = valuesList,
                    click = StatisticTableFromAllProductsNoOp1,
                    buttonClick = StatisticTableFromAllProductsNoOp2,
                    buttonVisible = false
                )
            }
        }
    }
}

// Composable table built from the concrete product statistics:
// it sets up the column, the pager and title row, and the paged rows.
@Composable
fun tableFromConcreteProduct(sectionData: MutableState<PredictionSectionInfo>, rowsCount: Int){
    // Unlike the all-products table, there is no filter here. The table pages through
    // statisticsFromConcreteProduct exactly as stored.
    Column(modifier = Modifier.fillMaxSize()){
        val tableDataFromConcreteProduct = sectionData.value.statisticsFromConcreteProduct
        val tableSize = tableDataFromConcreteProduct.size

        // There is an extra page for a remainder or for an empty list. So 0 rows give 1 page, 50
        // give 1 and 51 give 2, which matches the all-products table's count.
        val isAdditionalPage = if(tableSize % rowsCount > 0 || tableSize == 0) 1 else 0
        val maxPageValue = ((tableSize / rowsCount) + isAdditionalPage)

        // The page lives in sectionData rather than being remembered here, so any other code that
        // sets sectionData.value.selectedPage moves this table too. Only the upper bound is
        // clamped; the page must already be at least 1, or pageFrom goes negative.
        if(maxPageValue < (sectionData.value.selectedPage.value)){
            sectionData.value.selectedPage.value = maxPageValue
        }

        // First index of the page. For example, page 2 with 50 rows per page starts at 50.
        val pageFrom = ((sectionData.value.selectedPage.value - 1) * rowsCount)
        // Exclusive end before capping. Page 2 gives 100; with 70 rows the cap below turns it into
        // 70.
        val pageTo = (sectionData.value.selectedPage.value * rowsCount)
        // A view into the list held in sectionData, limited to the current page.
        val tablePageFromConcreteProduct = tableDataFromConcreteProduct.subList(
            pageFrom,
            if(pageTo < tableSize) pageTo else tableSize
        )

        // This table has no filter, so it gets a new empty filter state on each composition and
        // onlyPages = true. The page state passed is the one held in sectionData.
        filterAndPagesRow(
            filter = mutableStateOf(""),
            selectedPage = sectionData.value.selectedPage,
            maxPageValue = maxPageValue,
            tableSize = tableSize,
            tableMaxSize = sectionData.value.statisticsFromAllProducts.size,
            rowsCount = rowsCount,
            onlyPages = true
        )

        // Same layout as the all-products table, except that the first column is the date instead
        // of the product.
        val titleList: List<TableTitleCells> = listOf(
            TableTitleCells.DATE,
            TableTitleCells.TOP1,
            TableTitleCells.TOP2,
            TableTitleCells.TOP3,
            TableTitleCells.TOP4,
            TableTitleCells.TOP5,
            TableTitleCells.WEIGHTING_COUNT
        )

        tableTitleRow(titleList = titleList)
        // weight(1f, true) makes the table body fill the height left under the pager and title
        // row. The 10 dp bottom padding keeps the last row off the edge.
        tableBlock(
            Modifier.weight(1f, true).padding(bottom = 10.dp)
        ){
            // Each entry's date string is shown as stored, next to its five position counts and
            // weighting count.
            tablePageFromConcreteProduct.forEach { item ->
                val valuesList: List<Pair<TableTitleCells, String>> = listOf(
                    Pair(TableTitleCells.DATE, item.date),
                    Pair(TableTitleCells.TOP1, item.statistics.position1Count.toString()),
                    Pair(TableTitleCells.TOP2, item.statistics.position2Count.toString()),
                    Pair(TableTitleCells.TOP3, item.statistics.position3Count.toString()),
                    Pair(TableTitleCells.TOP4, item.statistics.position4Count.toString()),
                    Pair(TableTitleCells.TOP5, item.statistics.position5Count.toString()),
                    Pair(TableTitleCells.WEIGHTING_COUNT, item.statistics.weightingsCount.toString())
                )

                // As in the all-products table, rows are passed buttonVisible = false and handlers
                // named StatisticTableFromConcreteProductNoOp1 and NoOp2.
                tableRow(
                    values = valuesList,
                    click = StatisticTableFromConcreteProductNoOp1,
                    buttonClick = StatisticTableFromConcreteProductNoOp2,
                    buttonVisible = false
                )
            }
        }
    }
}
