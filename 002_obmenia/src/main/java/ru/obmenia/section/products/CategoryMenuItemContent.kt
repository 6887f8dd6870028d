/*
 * Draws one category's dropdown label as plain text, taken from that category's name value.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CategoryMenuItemContent(item: CategoryData) {
    Text(item.name.value)
}
