/*
 * Clears a product's learningModeEnabled state to null when invoked as a callback.
 */
package ru.obmenia.section.products.cards

import ru.obmenia.section.products.classes.ProductData

internal class LearningModeResetAction(
    private val temp: ProductData
) : () -> Unit {
    override fun invoke() {
        temp.learningModeEnabled.value = null
    }

}
