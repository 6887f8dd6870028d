/*
 * Composable dropdown label that shows the localized workWith text followed by the entry's
 * address.
 */
package ru.obmenia.elements

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import ru.obmenia.main.resString

internal class DropdownItemLabel(private val item: ConnectInfo) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("${resString.workWith} ${item.address}")
    }
}
