/*
 * Provides shared table building blocks for the product section: a plain title row, a title row
 * whose cells can open dropdown filters, data rows with a trailing row button, and a scrollable
 * block to hold the rows. All three row builders use the same height, padding and cellModifier. A
 * data cell therefore lines up with its title cell when both rows are built from the same sequence
 * of TableTitleCells. The DELETE column gets a fixed 25 dp slot, and every other column shares the
 * remaining width in proportion to its width value. TableExpandTitle carries a column together
 * with its optional menu flag, condition and menu content into tableTitleRowWithExpand.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.buttonInTables
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.TableTitleCells

/**
 * Заголовок столбца, по нажатию на который открывается выпадающее меню (фильтры таблицы товаров).
 * Без expandVariable ячейка — обычный заголовок.
 */
data class TableExpandTitle(
    val cell: TableTitleCells,
    val title: String? = null,
    val expandVariable: MutableState<Boolean>? = null,
    val expandCondition: Boolean = true,
    val expand: @Composable ColumnScope.() -> Unit = {},
)

// Ширина ячейки: столбец DELETE — место под кнопку строки, остальные делят ширину по весу
private fun RowScope.cellModifier(cell: TableTitleCells): Modifier =
    if (cell == TableTitleCells.DELETE) Modifier.width(25.dp).fillMaxHeight()
    else Modifier.weight(cell.width).fillMaxHeight().padding(end = 5.dp)

/**
 * Прокручиваемый блок строк таблицы на светло-сером фоне с полосой прокрутки 5 dp.
 */
@Composable
fun tableBlock(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier comes first, so its size constraints apply before fillMaxWidth and the
    // gray background.
    Row(modifier = modifier.fillMaxWidth().background(AppColors.LIGHT_GRAY.value)) {
        // One remembered scroll state is shared by the column and the scrollbar, so the bar tracks
        // the content position and dragging the bar scrolls the rows.
        val scrollState = rememberScrollState()
        // weight(1f) gives the rows all width except the 5 dp scrollbar on the right.
        Column(Modifier.weight(1f).padding(top = 5.dp).verticalScroll(scrollState)) {
            content()
        }
        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(scrollState),
            modifier = Modifier.width(5.dp)
        )
    }
}

/**
 * The outer box takes the column width from cellModifier. The inner lilac box is clickable only
 * when onClick is given. content is placed after the label inside the outer box, so a dropdown
 * passed in is laid out within this cell.
 */
@Composable
private fun RowScope.titleCell(cell: TableTitleCells, title: String, onClick: (() -> Unit)? = null,
                               content: @Composable () -> Unit = {}) {
    Box(modifier = cellModifier(cell), contentAlignment = Alignment.CenterStart) {
        Box(
            modifier = Modifier.fillMaxWidth().fillMaxHeight().background(AppColors.DARK_LILAC.value)
                .then(if (onClick != null) Modifier.clickable(onClick = onClick, role = Role.Button) else Modifier),
            contentAlignment = Alignment.CenterStart
        ) {
            // With maxLines = 1, a long title cannot grow taller than the fixed 25 dp row.
            Text(
                text = title,
                color = AppColors.WHITE.value,
                modifier = Modifier.padding(start = 5.dp),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
        content()
    }
}

/**
 * Строка заголовков таблицы: ячейки DARK_LILAC, ширина по TableTitleCells.
 */
@Composable
fun tableTitleRow(titleList: List<TableTitleCells>) {
    Row(
        modifier = Modifier.fillMaxWidth().height(25.dp).padding(start = 5.dp, bottom = 5.dp, end = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // DELETE gets an empty title, so the narrow cell above the row buttons stays blank.
        titleList.forEach { cell ->
            titleCell(cell, if (cell == TableTitleCells.DELETE) "" else cell.title)
        }
    }
}

/**
 * Строка заголовков, в которой ячейка с expandVariable открывает меню expand (если expandCondition).
 */
@Composable
fun tableTitleRowWithExpand(titles: List<TableExpandTitle>) {
    Row(
        modifier = Modifier.fillMaxWidth().height(25.dp).padding(start = 5.dp, bottom = 5.dp, end = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // An explicit title wins; otherwise the column's own title is used, or an empty string for
        // DELETE.
        titles.forEach { item ->
            val title = item.title ?: if (item.cell == TableTitleCells.DELETE) "" else item.cell.title
            val expanded = item.expandVariable
            // A cell opens a menu only when it has a flag and expandCondition is true. For
            // example, a flag with expandCondition = false gives a plain, non-clickable cell.
            if (expanded != null && item.expandCondition) {
                // A click sets the caller's flag to true, the menu reads the same flag, and
                // dismissal sets it back to false, so the open state lives with the caller and
                // survives across rows.
                titleCell(item.cell, title, onClick = { expanded.value = true }) {
                    DropdownMenu(
                        expanded = expanded.value,
                        onDismissRequest = { expanded.value = false },
                        modifier = Modifier.width(IntrinsicSize.Max),
                        content = item.expand
                    )
                }
            } else {
                titleCell(item.cell, title)
            }
        }
    }
}

/**
 * Строка таблицы: белые ячейки по ширине заголовков и кнопка строки (по умолчанию — удалить).
 * Ячейка PRODUCT_IMAGE показывает отметку, если путь к изображению не пуст. enabled = false
 * отключает нажатия.
 */
@Composable
fun tableRow(
    values: List<Pair<TableTitleCells, String>>,
    click: () -> Unit = {},
    buttonClick: () -> Unit = {},
    buttonIcon: ImageVector = AppButtonsIcon.DELETE.icon,
    buttonVisible: Boolean = true,
    textColor: AppColors = AppColors.BLACK,
    enabled: Boolean = true,
) {
    // The row uses the same height and padding as the title rows, which keeps data cells
    // vertically aligned with the headers.
    Row(
        modifier = Modifier.fillMaxWidth().height(25.dp).padding(start = 5.dp, bottom = 5.dp, end = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each pair gives a column and its text, and cellModifier sizes the cell the same way as
        // the matching header.
        values.forEach { (cell, value) ->
            Box(
                modifier = cellModifier(cell),
                contentAlignment = Alignment.CenterStart
            ) {
                // The whole white cell triggers the row click; with enabled = false the clickable
                // is disabled, but the cell is still drawn.
                Box(
                    modifier = Modifier.fillMaxWidth().fillMaxHeight().background(AppColors.WHITE.value)
                        .clickable(enabled = enabled, onClick = click, role = Role.Button),
                    contentAlignment = if (cell == TableTitleCells.PRODUCT_IMAGE) Alignment.Center else Alignment.CenterStart
                ) {
                    // For PRODUCT_IMAGE the value is only tested for emptiness: "" leaves the cell
                    // blank, and any non-empty path shows a centred check mark tinted with the row
                    // text color.
                    if (cell == TableTitleCells.PRODUCT_IMAGE) {
                        if (value.isNotEmpty()) {
                            Icon(
                                imageVector = AppButtonsIcon.CHECK.icon,
                                contentDescription = null,
                                tint = textColor.value
                            )
                        }
                    } else {
                        // The text is cut to one line to stay within the 25 dp row.
                        Text(
                            text = value,
                            color = textColor.value,
                            modifier = Modifier.padding(start = 5.dp),
                            fontSize = 11.sp,
                            maxLines = 1
                        )
                    }
                }
            }
        }
        // When disabled, the button stays visible but turns gray and its click is ignored. With
        // buttonVisible = false it is omitted, and the weighted cells take the freed width.
        if (buttonVisible) {
            buttonInTables(
                icon = buttonIcon,
                bgColor = if (enabled) AppColors.DARK_LILAC.value else AppColors.GRAY.value,
                textColor = AppColors.WHITE.value,
                click = { if (enabled) buttonClick() }
            )
        }
    }
}
