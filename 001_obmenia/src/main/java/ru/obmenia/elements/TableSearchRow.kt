/*
 * Draws a 25dp toolbar for a paged table: an optional filter label and text field, then a pager
 * with a row-range label, previous and next chevrons and a page-number dropdown. The filter text
 * and current page are MutableState objects owned by the caller, so edits here write straight into
 * that state and recompose whatever reads it. Pages are 1-based with rowsCount rows each;
 * tableSize bounds the range label and next button, while maxPageValue sizes the dropdown and
 * colours the next chevron.
 */
package ru.obmenia.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.resString

@Composable
fun filterAndPagesRow(filter: MutableState<String>, selectedPage: MutableState<Int>, maxPageValue: Int, tableSize: Int, tableMaxSize: Int, rowsCount: Int = 50, onlyPages: Boolean = false) {
    androidx.compose.foundation.layout.Row(modifier = Modifier.fillMaxWidth().height(25.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        if (!onlyPages) {
            androidx.compose.foundation.layout.Column(modifier = Modifier.padding(start = 10.dp).width(IntrinsicSize.Max).fillMaxHeight(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                Text(text = resString.filter, maxLines = 1, style = TextStyle(fontSize = 13.sp))
            }
            androidx.compose.foundation.layout.Column(modifier = Modifier.padding(start = 5.dp, end = 5.dp).weight(1F).fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                tableBasicTextField(filter)
            }
        }
        pageSwitching(selectedPage, maxPageValue, tableSize, tableMaxSize, rowsCount)
    }
}

@Composable
fun pageSwitching(selectedPage: MutableState<Int>, maxPageValue: Int, tableSize: Int, tableMaxSize: Int, rowsCount: Int = 50) {
    val pageExpanded = remember { mutableStateOf(false) }
    // range label gets wider for larger tables
    val textWidth = if (tableMaxSize >= 10000) 120.dp else if (tableMaxSize in 1000..9999) 100.dp else 80.dp
    androidx.compose.foundation.layout.Column(modifier = Modifier.padding(end = 5.dp).width(textWidth).fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Shows first-last/total: page 2 with 50 rows per page and 120 rows gives 51-100/120, page
        // 3 caps the end at 120 giving 101-120/120, and an empty table on page 1 gives 0-0/0.
        Text(text = "${(selectedPage.value - 1) * rowsCount + if (tableSize == 0) 0 else 1}-${if (selectedPage.value * rowsCount > tableSize) tableSize else selectedPage.value * rowsCount}/${tableSize}", maxLines = 1, style = TextStyle(fontSize = 13.sp))
    }
    // Previous steps back only while above page 1, and the tint greys the chevron by the same
    // test.
    androidx.compose.foundation.layout.Column(modifier = Modifier.width(20.dp).fillMaxHeight().clickable { if (selectedPage.value > 1) selectedPage.value -= 1 },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(AppButtonsIcon.CHEVRON_LEFT.icon, contentDescription = null, tint = if (selectedPage.value > 1) AppColors.DARK_LILAC.value else AppColors.LIGHT_GRAY.value)
    }
    // With a single page the click does nothing and the menu is not composed.
    androidx.compose.foundation.layout.Column(modifier = Modifier.padding(start = 1.dp, end = 1.dp).width(30.dp).fillMaxHeight().clickable { if (maxPageValue > 1) pageExpanded.value = true },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = "${selectedPage.value}", maxLines = 1, style = TextStyle(fontSize = 13.sp))
        if (maxPageValue > 1) {
            androidx.compose.material.DropdownMenu(modifier = Modifier.width(IntrinsicSize.Max),
                expanded = pageExpanded.value,
                onDismissRequest = { pageExpanded.value = false },
                content = {
                    for (i in 1..maxPageValue) customDropdownMenuItem(i.toString(), fontSize = 11.sp, onClick = { selectedPage.value = i }, expanded = pageExpanded)
                })
        }
    }
    // Next advances while the rows up to the current page are fewer than tableSize: with 50 per
    // page and 120 rows, page 2 moves on because 100 < 120, but page 3 stays because 150 is not.
    // The tint compares against maxPageValue instead.
    androidx.compose.foundation.layout.Column(modifier = Modifier.padding(end = 5.dp).width(20.dp).fillMaxHeight().clickable { if (selectedPage.value * rowsCount < tableSize) selectedPage.value += 1 },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(AppButtonsIcon.CHEVRON_RIGHT.icon, contentDescription = null, tint = if (selectedPage.value < maxPageValue) AppColors.DARK_LILAC.value else AppColors.LIGHT_GRAY.value)
    }
}
