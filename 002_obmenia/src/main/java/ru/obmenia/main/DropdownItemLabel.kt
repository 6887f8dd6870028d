/*
 * Renders a colon-separated item as its first and third fields, e.g. "a:b:c" shows "a: c".
 */
package ru.obmenia.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.DropdownItemLabel(item: String) = run {
    val (main, _, deviceType) = item.split(':')
    Text("$main: $deviceType")
}
