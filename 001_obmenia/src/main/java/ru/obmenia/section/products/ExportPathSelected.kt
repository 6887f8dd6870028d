/*
 * A callback that takes a selected export path and reports it through changeRequestResult, using
 * the scope and connection state captured at construction.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.resString

internal class ExportPathSelected(
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : (String) -> Unit {
    /**
     * The received string goes in as resultText, paired with the exportToFile resource string as
     * the request label.
     */
    override fun invoke(it: String) {
        changeRequestResult(
            scope, connectData, resString.exportToFile, resultText = it
        )
    }

}
