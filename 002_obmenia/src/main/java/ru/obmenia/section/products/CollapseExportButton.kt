/*
 * Function object that closes the export dropdown by setting its shared expanded flag to false.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.MutableState

internal class CollapseExportButton(
    private val exportButtonExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        exportButtonExpanded.value = false
    }
}
