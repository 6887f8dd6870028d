/*
 * Renders the prediction table for a section. It shows one row per predicted item and, when the
 * section has a confirmation block, adds an item-code field and a confirm button. The class keeps
 * shared Compose states from its caller, and on each invoke it reads the section's prediction
 * items and confirmation flags to pick row icons and colors and to decide whether the confirmation
 * controls are enabled. Row clicks go to DemonstrationPredictionCardOpen. Item and code
 * confirmations go to DemonstrationPredictionConfirmItem and
 * DemonstrationPredictionConfirmProductCode, which also get the coroutine scope and connection
 * state.
 */
package ru.obmenia.section.prediction.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.confirmButton
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.main.resString
import ru.obmenia.section.prediction.PredictionSectionInfo
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.tabs.tableRow

/**
 * The states are held by reference, so every .value read inside invoke ties this composable's
 * recomposition to changes made elsewhere.
 */
internal class TableBlockContent(
    private val sectionData: MutableState<PredictionSectionInfo>,
    private val cardWindowState: MutableState<Boolean>,
    private val selectedProduct: MutableState<ProductData?>,
    private val lastTableButtonVision: Boolean,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>,
) {

    @Composable
    operator fun invoke(tableBlock: ColumnScope) {

        // Items come from two nested states, so replacing either the section info or its
        // prediction data refreshes the rows.
        val predictionItems = sectionData.value.predictionData.value.items
        //Определяем, подтверждён ли какой-нибудь из продуктов, чтобы подтверждать более одного товара нельзя было
        val oneOfItemsConfirmed = predictionItems.map { it.confirmed.value }.contains(true)

        // Confirmation counts as closed if the code is already confirmed, any item is confirmed,
        // or no confirmation is awaited. For example, a null code state, no confirmed items and
        // confirmIsWait true give false, which keeps the controls open; the == true comparison
        // keeps a null code state from closing it.
        val totalConfirm = sectionData.value.productCodeConfirmed.value == true ||
                oneOfItemsConfirmed ||
                !sectionData.value.confirmIsWait.value

        predictionItems.forEach { item ->
            val valuesList = listOf(
                Pair(TableTitleCells.PREDICT_PRODUCT_CODE, item.itemCode.value),
                Pair(TableTitleCells.PREDICT_PRODUCT_PERCENT, item.accuracyPercent.value),
                Pair(TableTitleCells.PRODUCT_NAME, item.product.value?.name ?: "")
            )

            // All rows share one icon: remove once confirmation is closed, check while it is still
            // open.
            val vector = if (totalConfirm) AppButtonsIcon.REMOVE.icon
            else AppButtonsIcon.CHECK.icon

            // Only an item whose confirmed value is exactly true is drawn green.
            val colors = if (item.confirmed.value == true) AppColors.GREEN
            else AppColors.BLACK

            // Rows stay inactive while the card window is open, so a second card cannot be opened
            // over it.
            val rowActive = !cardWindowState.value

            // Keyed on both states and the item, so the same handler is reused across
            // recompositions until one of them changes.
            val onRowClick = remember(cardWindowState, selectedProduct, item) {
                /*
                При клике на строку таблицы мы открываем карточку, где можно посмотреть
                весь состав штрихкодов данной позиции
                 */

                DemonstrationPredictionCardOpen(
                    cardWindowState,
                    selectedProduct,
                    item
                )
            }

            // The confirm handler is built anew on each composition, so it always carries the
            // current totalConfirm.
            tableRow(
                valuesList,
                onRowClick,
                DemonstrationPredictionConfirmItem(totalConfirm, item, sectionData, scope, connectData),
                vector,
                lastTableButtonVision,
                colors,
                rowActive
            )
        }


        //Если доступен блок подтверждения, то показываем подтверждение
        if (sectionData.value.productCodeConfirmed.value != null) {
            // Shown for both true and false code states; true only disables its controls through
            // totalConfirm.
            Row(
                modifier = Modifier.padding(start = 5.dp).fillMaxWidth().height(25.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = resString.paramItemCode + ':',
                        modifier = Modifier.padding(horizontal = 5.dp),
                        maxLines = 1,
                        style = TextStyle(fontSize = 13.sp)
                    )
                }

                Column(
                    modifier = Modifier.width(90.dp).fillMaxHeight().padding(end = 5.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Accepts values from 0 to 9999999. A fresh enabled state is made on every
                    // recomposition, so it follows totalConfirm rather than keeping an old value.
                    tableBasicNumberField(
                        sectionData.value.productCodeForConfirm,
                        0,
                        9999999,
                        enabled = mutableStateOf(!totalConfirm),
                        fontSize = 13.sp
                    )
                }


                // Enabled only when a code has been typed and confirmation is still open.
                confirmButton(
                    resString.confirmButton,
                    sectionData.value.productCodeForConfirm.value != "" && !totalConfirm,
                    false,
                    DemonstrationPredictionConfirmProductCode(sectionData, scope, connectData)
                )
            }
        }
    }

}
