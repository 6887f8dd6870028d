/*
 * Function object that closes the import dropdown by setting its shared expanded flag to false.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.MutableState

internal class CollapseImportButton(
    private val importButtonExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        importButtonExpanded.value = false
    }
}
