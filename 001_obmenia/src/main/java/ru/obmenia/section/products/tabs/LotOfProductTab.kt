/*
 * Renders the lots of product as a filtered, paged table with a delete button on each row, plus
 * buttons to clear all lots and to open the lot card. The filter text narrows the shared lot list
 * by product code. The page count comes from the filtered size, the stored selected page is pulled
 * back within it, and only that page's slice is drawn. Clicking a row stores its id in selectedId
 * and opens the card. While the card is open, the rows and the add button are disabled.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.filterAndPagesRow
import ru.obmenia.main.resString
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.section.products.cards.lotOfProductCard
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.tasks.TasksSectionInfo

@Composable
fun lotOfProductTab(
    productSection: MutableState<ProductSectionInfo>,
    tasksSection:MutableState<TasksSectionInfo>,
    rowsCount:Int=50)
{
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // These hold local UI state that survives recomposition. The add button opens the card
        // without resetting selectedId.
        val filter=remember{ mutableStateOf("") }
        val selectedId=remember{mutableStateOf(null as Int?)}
        val cardWindowState=remember{mutableStateOf(false)}
        // An empty filter keeps every lot. Otherwise the filter and the product code are both
        // lowercased before matching.
        val tableData=productSection.value.productTable.value.lotsOfProduct.filter { if(filter.value!="")it.productCode.value.lowercase().contains(filter.value.lowercase())else true }
        // an empty table still counts as one page
        val maxPageValue=tableData.size/rowsCount+(if(tableData.size%rowsCount>0||tableData.size==0)1 else 0)
        // Pulls the stored page back when filtering shrinks the page count. For example, with page
        // 3 selected and a filter leaving 60 lots at 50 rows per page, maxPageValue is 2, so the
        // page becomes 2.
        if(maxPageValue  <  productSection.value.productTable.value.lotOfProductSelectedPage.value.toInt())
            productSection.value.productTable.value.lotOfProductSelectedPage.value=maxPageValue
        val pageFirstIndex=(productSection.value.productTable.value.lotOfProductSelectedPage.value.toInt()-1)*rowsCount
        val pageLastIndex=(productSection.value.productTable.value.lotOfProductSelectedPage.value.toInt())*rowsCount
        val tablePage=tableData.subList(pageFirstIndex,if(pageLastIndex<tableData.size)pageLastIndex else tableData.size)
        filterAndPagesRow(filter,productSection.value.productTable.value.lotOfProductSelectedPage,maxPageValue,tableData.size,productSection.value.productTable.value.lotsOfProduct.size,rowsCount)
        tableTitleRow(listOf(
            TableTitleCells.PRODUCT_CODE,
            TableTitleCells.LOT_MANUFACTURING_DATE,
            TableTitleCells.LOT_SHELF_LIFE_DATETIME,
            TableTitleCells.DELETE))
        tableBlock(
            modifier=Modifier.weight(1f,true)
                .padding(bottom=10.dp)
        ){
            // Dates and times are digit strings split into pairs, so "010124" shows as "01.01.24"
            // and "1230" as "12:30". Delete removes every lot with the row's id from the shared
            // list, not just from this page.
            tablePage.forEach { it->
                tableRow(
                    listOf(
                        TableTitleCells.PRODUCT_CODE         to it.productCode.value,
                        TableTitleCells.LOT_MANUFACTURING_DATE   to it.manufactureDate.value.chunked(2).joinToString("."),
                        TableTitleCells.LOT_SHELF_LIFE_DATETIME  to it.shelfLifeDate.value.chunked(2).joinToString(".")+" "+it.shelfLifeTime.value.chunked(2).joinToString(":")),
                    click = {selectedId.value=it.id.value;cardWindowState.value=true},
                    buttonClick = {productSection.value.productTable.value.lotsOfProduct.removeIf { cit->cit.id.value==it.id.value}},
                    enabled=!cardWindowState.value
                )
            }
        }
        Row(
            modifier=Modifier.fillMaxWidth()
                .height(35.dp),
            horizontalArrangement=Arrangement.Start,
            verticalAlignment=Alignment.Top
        ){
            // Clear empties the whole lot list, including lots hidden by the filter. Unlike add,
            // it stays enabled while the card is open.
            animationMenuButton(resString.clearTable,
                AppButtonsIcon.DELETE.icon, click = {productSection.value.productTable.value.lotsOfProduct.clear()})
            animationMenuButton(resString.addNewCategory,
                AppButtonsIcon.ADD.icon,
                enabled=!cardWindowState.value, click = {cardWindowState.value=true})
        }
        // The card edits the same shared lot list this table reads. It gets the product table's
        // codes with duplicates removed.
        lotOfProductCard(cardWindowState,
            productSection.value.productTable.value.lotsOfProduct,
            selectedId,
            productSection.value.productTable.value.products.map{it.code.value}.distinct(),
            tasksSection)
    }
}
