package ru.obmenia.section.prediction.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.section.prediction.PredictionSectionInfo
import ru.obmenia.section.prediction.PredictionStatisticsFromAllProducts
import ru.obmenia.section.products.tabs.tableBlock
import ru.obmenia.section.products.tabs.tableRow
import ru.obmenia.section.products.tabs.tableTitleRow

/**
 * rowsCount must be above zero because it is used as a divisor. selectedPage is only clamped from
 * above, so it must already be at least 1.
 */
@Composable
fun tableFromAllProducts(sectionData: MutableState<PredictionSectionInfo>, rowsCount: Int) {
    val filter = remember { mutableStateOf(String()) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        /** Таблица с данными по продуктам
         * Первый шаг создания таблицы - фильтрация на основе строки поиска
         */
        val tableDataFromAllProducts = sectionData.value.statisticsFromAllProducts.filter {
            // The code must match exactly and is case-sensitive. The title only needs to contain
            // the filter, ignoring case.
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
        if (maxPageValue < sectionData.value.selectedPage.value) {
            // Pages are 1-based. Example: 25 rows at 10 per page give 2 + 1 = 3 pages, 20 rows
            // give exactly 2, and 0 rows still give 1 page. The page is clamped here, before
            // subList reads it, so fromIndex never exceeds tableSize after a filter shrinks the
            // list.
            sectionData.value.selectedPage.value = maxPageValue //возвращаемся на последнюю страницу
        }

        /** Таблица с данными по продуктам
         * Второй шаг создания таблицы - разбивка по страницам
         */
        val tablePageFromAllProducts = tableDataFromAllProducts.subList(
            fromIndex = (sectionData.value.selectedPage.value - 1) * rowsCount,
            toIndex = if (sectionData.value.selectedPage.value * rowsCount < tableSize) {
                // The end index is capped at tableSize, so the last page may be partial. Example:
                // 25 rows, page 3, 10 per page gives indices 20 to 25.
                sectionData.value.selectedPage.value * rowsCount
            } else {
                // With an empty list this yields subList(0, 0), an empty page.
                tableSize
            }
        )

        /** Таблица с данными по продуктам
         * Третий шаг создания таблицы - непосредственный рендер
         */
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
        // Header and rows use the same TableTitleCells in the same order, so both lists must
        // change together when a column is added.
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
                    valuesList = valuesList,
                    tableRowAction1 = {},
                    tableRowAction2 = {},
                    isSelected = false,
                    fontWeightControl = false
                )
            }
        }
    }
}
