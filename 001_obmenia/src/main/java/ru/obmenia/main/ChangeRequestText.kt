/*
 * Adapts a text callback to the request-result handler: each received text is passed on as the
 * result of the open-template command.
 */
package ru.obmenia.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData

class ProductTemplatesReader(
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>
) : (String) -> Unit {
    override fun invoke(text: String) {
        val commandOpenTemplate = resString.commandOpenTemplate
        // Scope and connection come from the constructor.
        changeRequestResult(
            scope = scope,
            connectData = connectData,
            command = commandOpenTemplate,
            resultText = text
        )
    }
}
