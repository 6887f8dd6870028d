package ru.obmenia.section.prediction.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.obmenia.elements.filterAndPagesRow
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.section.prediction.PredictionSectionInfo
import ru.obmenia.section.products.tabs.tableBlock
import ru.obmenia.section.products.tabs.tableRow
import ru.obmenia.section.products.tabs.tableTitleRow

// Composable table built from the concrete product statistics:
// it sets up the column, the pager and title row, and the paged rows.
@Composable
fun tableFromConcreteProduct(sectionData: MutableState<PredictionSectionInfo>, rowsCount: Int){
    Column(modifier = Modifier.fillMaxSize()){
        val tableDataFromConcreteProduct = sectionData.value.statisticsFromConcreteProduct
        val tableSize = tableDataFromConcreteProduct.size

        // The extra page covers a partial last page, and an empty table still counts as one page,
        // so maxPageValue is never below 1. For example, 23 rows at 10 per page give 2 + 1 = 3
        // pages, while 20 rows give exactly 2. rowsCount must be above zero or the division
        // throws.
        val isAdditionalPage = if(tableSize % rowsCount > 0 || tableSize == 0) 1 else 0
        val maxPageValue = ((tableSize / rowsCount) + isAdditionalPage)

        // Pulls the selected page back when the data has shrunk, so pageFrom never passes
        // tableSize and subList does not throw.
        if(maxPageValue < (sectionData.value.selectedPage.value)){
            sectionData.value.selectedPage.value = maxPageValue
        }

        // This assumes selectedPage is at least 1. Page 3 at 10 rows spans 20 to 30, cut to 23
        // when only 23 rows exist. An empty table gives an empty page.
        val pageFrom = ((sectionData.value.selectedPage.value - 1) * rowsCount)
        val pageTo = (sectionData.value.selectedPage.value * rowsCount)
        val tablePageFromConcreteProduct = tableDataFromConcreteProduct.subList(
            pageFrom,
            if(pageTo < tableSize) pageTo else tableSize
        )

        filterAndPagesRow(
            filter = mutableStateOf(""),
            selectedPageState = sectionData.value.selectedPage,
            maxPageValue = maxPageValue,
            tableSize = tableSize,
            allProductsTableSize = sectionData.value.statisticsFromAllProducts.size,
            rowsCount = rowsCount,
            withScanerButton = true
        )

        // This order must match the order of the value pairs built for each row below.
        val titleList: List<TableTitleCells> = listOf(
            TableTitleCells.DATE,
            TableTitleCells.TOP1,
            TableTitleCells.TOP2,
            TableTitleCells.TOP3,
            TableTitleCells.TOP4,
            TableTitleCells.TOP5,
            TableTitleCells.WEIGHTING_COUNT
        )

        tableTitleRow(filter = titleList)
        tableBlock(
            Modifier.weight(1f, true).padding(bottom = 10.dp)
        ){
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

                tableRow(
                    statisticInfo = valuesList,
                    dropDownAction1 = {},
                    dropDownAction2 = {},
                    isSelected = false,
                    withCheckBox = false
                )
            }
        }
    }
}
