/*
 * Collapses the export dropdown by writing false into the expanded state it shares with the menu.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState

internal class CloseExportMenu(
    private val exportButtonExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        exportButtonExpanded.value = false
    }

}
