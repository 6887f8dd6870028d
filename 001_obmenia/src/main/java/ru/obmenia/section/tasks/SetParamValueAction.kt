/*
 * When invoked, sets the parameter's value state to the chosen hint's code.
 */
package ru.obmenia.section.tasks

import ru.obmenia.main.enums.DriverParamsHints

internal class SetParamValueAction(
    private val paramInfo: ParamInfo,
    private val hint: DriverParamsHints,
): () -> Unit {
    override fun invoke() {
        paramInfo.value.value =  hint.code
    }
}
