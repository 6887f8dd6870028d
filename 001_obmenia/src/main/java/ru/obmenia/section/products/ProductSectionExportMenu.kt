/*
 * Builds the product section's export dropdown and runs the export of its table.
 * `exportMenuContent` adds three items: save to file, send to the device with cleaning, and send
 * to the device without cleaning. The two device items are also given the connection's
 * `isConnected` value. `exportClick` checks that every reference in the table resolves. If so, it
 * writes messages, categories, lots and products into JSON on an IO coroutine, sends that file to
 * the device and reports the outcome through `changeRequestResult`. `isLoading` is set to true
 * before the coroutine starts and is reset by the coroutine after the result is reported.
 */
package ru.obmenia.section.products

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driverWrapper.addCategoryToJSON
import ru.obmenia.main.driverWrapper.addLotOfProductToJSON
import ru.obmenia.main.driverWrapper.addMessageToJSON
import ru.obmenia.main.driverWrapper.addProductToJSON
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.ItemsAddingType
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.resString
import ru.obmenia.section.products.classes.ProductSectionInfo

@Composable
internal fun ColumnScope.exportMenuContent(
    exportButtonExpanded: MutableState<Boolean>,
    connectData: MutableState<ScaleConnectData>,
    scope: CoroutineScope,
    productSection: MutableState<ProductSectionInfo>,
) = run {
    // The file item has no `isConnected` argument, unlike the two device items below.
    largeCustomDropdownMenuItem(
        text = resString.toFile,
        onClick = ProductJsonSaveAction(productSection, scope, connectData),
        expanded = exportButtonExpanded
    )
    largeCustomDropdownMenuItem(
        text = resString.toDeviceWithClean,
        connectData.value.isConnected.value,
        ExportWithClearingAction(productSection, exportButtonExpanded, scope, connectData),
        exportButtonExpanded
    )
    largeCustomDropdownMenuItem(
        resString.toDeviceWithoutClean,
        connectData.value.isConnected.value,
        ExportWithoutClearingAction(productSection, exportButtonExpanded, scope, connectData),
        exportButtonExpanded
    )
}

/**
 * The adding type chosen by the caller is passed unchanged to `sendFile`, so one routine serves
 * both the cleaning and non-cleaning exports.
 */
internal fun exportClick(
    productSection: MutableState<ProductSectionInfo>,
    exportButtonExpanded: MutableState<Boolean>,
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    type: ItemsAddingType
) {
    // Every category, message and product code referenced by the table must exist before export
    val notCatError =
        productSection.value.productTable.value.categories
            .filter { it.idCategory.value != "" }.map { it.idCategory.value }.containsAll(
                productSection.value.productTable.value.products
                    .filter { it.category.value != "" }.map { it.category.value }.distinct()
            )

    // Empty ids are dropped on both sides. For example, message ids ["1","2"] against product
    // messages ["2","","2"] reduce to ["2"], so the check is true, while a product message "3"
    // makes it false.
    val notMesError =
        productSection.value.productTable.value.messages
            .filter { it.id.value != "" }.map { it.id.value }.containsAll(
                productSection.value.productTable.value.products
                    .filter { it.message.value != "" }.map { it.message.value }.distinct()
            )

    // The direction is reversed here: the lots' product codes must all be among the product codes.
    val notLotsError = productSection.value.productTable.value.products
        .filter { it.code.value != "" }.map { it.code.value }.containsAll(
            productSection.value.productTable.value.lotsOfProduct
                .filter { it.productCode.value != "" }.map { it.productCode.value }.distinct()
        )

    if (notCatError && notMesError && notLotsError) {
        // The flag and the menu state are changed on the calling thread before the IO work is
        // launched.
        productSection.value.isLoading.value = true
        exportButtonExpanded.value = false
        scope.launch(Dispatchers.IO) {
            productSection.value.productTable.value.messages
                .forEach { addMessageToJSON(it) }
            productSection.value.productTable.value.categories
                .forEach { addCategoryToJSON(it) }
            productSection.value.productTable.value.lotsOfProduct
                .forEach { addLotOfProductToJSON(it) }
            productSection.value.productTable.value.products
                .forEach { addProductToJSON(it) }
            // The file is sent only after all four collections have been added to the JSON.
            val result = sendFile(ScaleWorkingFileType.JSON_ITEMS, itemAddingType = type)
            changeRequestResult(scope, connectData, resString.exportToDevice, result)
            // The loading flag is cleared from the IO coroutine, after the result has been
            // reported.
            productSection.value.isLoading.value = false
        }
    } else {
        // When several checks fail, only the first one in this order is reported. The else branch
        // is reached only when the lot check alone is false.
        val text: String = when {
            !notCatError -> resString.categoryExportError
            !notMesError -> resString.messageExportError
            else -> resString.lotOfProductExportError
        }
        // With no result value, the chosen error text is reported under the export command and
        // nothing is sent.
        changeRequestResult(
            scope = scope,
            connectData = connectData,
            command = resString.exportToDevice,
            resultText = text
        )
    }
}
