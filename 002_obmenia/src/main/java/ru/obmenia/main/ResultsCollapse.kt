/*
 * Invoking it sets the shared expanded flag to false, which recomposes any composable reading it.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState

class ResultsCollapse(private val resultsExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        resultsExpanded.value = false
    }
}
