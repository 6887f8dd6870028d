/*
 * Handles a click on a product row. It opens the card window and records the product as selected.
 * It then starts an image load through getProductImage, using the shared connection data, the
 * captured coroutine scope and the product's stored image path.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.comparisonProductImageBy
import ru.obmenia.main.enums.ComparisonProductImageType
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.getProductImage

class ProductTabSelectAction(
    private val cardWindowState: MutableState<Boolean>,
    private val selectedId: MutableState<Int?>,
    private val item: ProductData,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>,
    private val imagePath: MutableState<String>,
    private val imageDownloading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The window flag and the selection are set before the image load starts.
        cardWindowState.value = true
        selectedId.value = item.id.value
        // The image is looked up either by product code or by PLU number
        val comparisonNumber = when (comparisonProductImageBy.value) {
            ComparisonProductImageType.CODE -> item.code
            ComparisonProductImageType.PLU -> item.pluNumber
        }
        // imagePath and imageDownloading go in as state holders, so getProductImage can update
        // them itself.
        getProductImage(scope, connectData, comparisonNumber, imagePath, imageDownloading, item.imagePath)
    }
}
