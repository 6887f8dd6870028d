/*
 * Fills an open category dropdown with a blank entry and then one entry per category, each 30 dp
 * tall. Each click runs a function object built from temp and categoriesExpanded. The category
 * choice ends up in temp, and the flag is what collapses the menu. The remember keys keep each
 * action instance across recompositions while its inputs stay equal.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Dropdown contents: an entry without a category followed by one entry per category
@Composable
internal fun ColumnScope.CategoryDropdownContent(
    temp: ProductData,
    categoriesExpanded: MutableState<Boolean>,
    categories: List<CategoryData>
) {
    // The blank entry is emitted unconditionally, so it stays first even when there are no
    // categories; its click goes to ClearCategoryAction.
    DropdownMenuItem(
        onClick = remember(temp, categoriesExpanded) { ClearCategoryAction(temp, categoriesExpanded) },
        modifier = Modifier.height(30.dp),
        enabled = true,
        content = { Text("") }
    )
    // The index is unused, and an empty list leaves only the blank entry.
    categories.forEachIndexed { _, item ->
        DropdownMenuItem(
            onClick = remember(temp, item, categoriesExpanded) { CategoryItemSelectAction(temp, item, categoriesExpanded) },
            modifier = Modifier.height(30.dp),
            enabled = true,
            content = { CategoryMenuItemContent(item) }
        )
    }
}
