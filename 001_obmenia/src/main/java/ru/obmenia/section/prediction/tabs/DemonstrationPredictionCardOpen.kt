/*
 * Click action that opens the product card window and puts the item's product, converted to
 * ProductData, into the shared selected-product state.
 */
package ru.obmenia.section.prediction.tabs

import androidx.compose.runtime.MutableState
import ru.obmenia.section.prediction.PredictionItemData
import ru.obmenia.section.products.classes.Product
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.convertJsonProductToProductData

internal class DemonstrationPredictionCardOpen(
    val cardWindowState: MutableState<Boolean>,
    val selectedProduct: MutableState<ProductData?>,
    val item: PredictionItemData
) : () -> Unit {
    override fun invoke() {
        cardWindowState.value = true
        // A null product gives a null selection; a non-null value that is not a Product makes the
        // cast throw ClassCastException.
        selectedProduct.value =
            (item.product.value as Product?)?.let { product -> convertJsonProductToProductData(product) }
    }
}
