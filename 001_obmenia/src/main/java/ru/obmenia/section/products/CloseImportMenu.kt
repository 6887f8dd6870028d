/*
 * Collapses the import dropdown by writing false into the expanded state it shares with the menu.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState

internal class CloseImportMenu(
    private val importButtonExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        importButtonExpanded.value = false
    }

}
