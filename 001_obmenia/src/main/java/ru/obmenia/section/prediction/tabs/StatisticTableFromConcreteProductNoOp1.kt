/*
 * Object callback that performs no work when it is invoked.
 */
package ru.obmenia.section.prediction.tabs

internal object StatisticTableFromConcreteProductNoOp1 : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
