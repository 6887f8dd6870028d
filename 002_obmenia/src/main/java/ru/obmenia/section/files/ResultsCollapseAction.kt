/*
 * A no-argument callable that collapses the results view by setting its expand flag to false.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.MutableState

internal class ResultsCollapseAction(private val expandResults: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expandResults.value = false
    }
}
