/*
 * Cancel handler that passes the held product data to the callback, then hides the window.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.MutableState

internal class ProductEditCancelAction(
    private val cancelClick: (ProductData) -> Unit,
    private val temp: ProductData,
    private val windowState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        cancelClick(temp)
        // Runs only after the callback returns, so a throw there leaves the window open.
        windowState.value = false
    }
}
