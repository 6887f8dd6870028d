package ru.obmenia.elements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class DropdownItemLabel(private val item: ConnectInfo) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        // Only the address is shown; port and password stay hidden.
        Text("Работать с ${item.address}")
    }
}
