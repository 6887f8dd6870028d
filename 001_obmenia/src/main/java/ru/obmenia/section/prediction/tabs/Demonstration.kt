/*
 * Builds the prediction section's demonstration tab in Compose. It has a row to pick a
 * confirmation type and request a prediction, a row of numeric limits, and a table of predicted
 * products with weight and tare badges. Every part reads or writes the shared sectionData state,
 * and its confirmType decides whether the confirm-timeout field and the delete column are shown.
 * The request button hands the coroutine scope and connection state to predict. The table content
 * receives the selected-product and card-window state, and a non-null selection opens a product
 * card in preview mode.
 */
package ru.obmenia.section.prediction.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.requestButton
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.main.driverWrapper.predict
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.PredictionConfirmType
import ru.obmenia.main.enums.TableTitleCells
import ru.obmenia.main.resString
import ru.obmenia.section.prediction.PredictionSectionInfo
import ru.obmenia.section.products.cards.productCardWindow
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.classes.ProductTableData
import ru.obmenia.section.products.tabs.tableBlock
import ru.obmenia.section.products.tabs.tableTitleRow
import ru.obmenia.section.tasks.TasksSectionInfo

@Composable
fun predictionDemonstrationTab(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, sectionData: MutableState<PredictionSectionInfo>){

    // True for every confirm type except WITHOUT_CONFIRM. It is computed once per recomposition
    // and passed to both the parameter row (as timeoutVision) and the table block, so the timeout
    // field and the delete column always appear or disappear together.
    val lastTableButtonVision = sectionData.value.confirmType.value != PredictionConfirmType.WITHOUT_CONFIRM

    predictionTypeRow(scope, connectData, sectionData)
    predictionParamRow(sectionData, lastTableButtonVision)
    predictionTableBlock(scope, connectData, sectionData, lastTableButtonVision)

}


/**
 * Centres an indeterminate progress bar in the available space, with the caption stacked 16dp
 * above it. An empty text shows the bar alone.
 */
@Composable
fun predictionLinearProgressIndicator(text: String){
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ){
        if(text != "")Text(text)
        LinearProgressIndicator()
        }
    }
}

///////////////////////////////////////////////////////////////////////////////////////////////
//  prediction type row

@Composable
fun predictionTypeRow(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, sectionData: MutableState<PredictionSectionInfo>){
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(2f)
                .fillMaxHeight()
                .background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Dropdown visibility is remembered locally. The list button sets it to true, and the
            // menu's dismiss request sets it to false. The same state is also handed to each menu
            // item.
            val expanded = remember { mutableStateOf(false) }

            // The button's visible label is always the currently selected confirm type's text, so
            // it changes as soon as sectionData's confirmType changes.
            customButtonForList(
                "",
                sectionData.value.confirmType.value.text,
                {},
                onClick = { expanded.value = true }
            )

            DropdownMenu(
                modifier = Modifier.width(IntrinsicSize.Max),
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // Builds one menu item for each PredictionConfirmType constant, in declaration
                // order. Each item's click handler is built by DemonstrationPredictionTypeSelect
                // for that constant.
                PredictionConfirmType.values().forEach{ confirmType ->
                    largeCustomDropdownMenuItem(
                        confirmType.text,
                        onClick = DemonstrationPredictionTypeSelect(sectionData, confirmType),
                        expanded = expanded
                    )
                }
            }
        }
        // The enabled flag comes from connectData's notBroadcastModeCheck(). When enabled, a click
        // starts predict with the same scope, connection and section state the tab received.
        requestButton(connectData.value.notBroadcastModeCheck(),
            AppButtonsIcon.GET
        ) {
            predict(scope, connectData, sectionData)
        }
    }
}
///////////////////////////////////////////////////////////////////////////////////////////////
//  params row


@Composable
fun predictionParamRow(sectionData: MutableState<PredictionSectionInfo>, timeoutVision: Boolean){
    Row(
        modifier = Modifier
            .padding(start = 10.dp)
            .fillMaxWidth()
            .height(25.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(0.5f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Maximum prediction count field, kept between the default minimum of 1 and 20.
            predictionParamRowBlock(
                "${resString.predictsMaxCount}:",
                sectionData.value.predictionCount,
                true,
                max = 20
            )
        }
        Column(
            modifier = Modifier.weight(0.5f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The confirm-timeout field only exists when a confirm type other than WITHOUT_CONFIRM
            // is chosen. Its right-hand column still takes half the width, so the count field does
            // not move. The timeout is bounded to 1..255.
            if(timeoutVision){
            predictionParamRowBlock(
                "${resString.confirmTimeout}:",
                sectionData.value.confirmTimeout,
                true,
                max = 255
            )
            }
        }
    }
}

@Composable
private fun predictionParamRowBlock(
    text: String,
    value: MutableState<String>,
    enabled: Boolean,
    min: Int = 1,
    max: Int = Int.MAX_VALUE
){
    Row(
        modifier = Modifier.width(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, modifier = Modifier.padding(horizontal = 5.dp), maxLines = 1, style = TextStyle(fontSize = 13.sp))
        Column(
            modifier = Modifier
                .width(55.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            tableBasicNumberField(
                value,
                min = min,
                max = max,
                enabled = mutableStateOf(enabled),
                fontSize = 13.sp
            )
        }
    }
}




///////////////////////////////////////////////////////////////////////////////////////////////
//  table package


@Composable
fun predictionTableBlock(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, sectionData: MutableState<PredictionSectionInfo>, lastTableButtonVision: Boolean) {
    // Whether the product card window is open, and which product it shows. Both are remembered
    // here and passed to the table content, which is where a row can change them.
    val cardWindowState = remember{ mutableStateOf(false)}
    val selectedProduct = remember{ mutableStateOf<ProductData?>(null)}
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // With confirmation enabled, the header gets a fourth DELETE column. This must match the
        // cells that TableBlockContent draws for the same lastTableButtonVision flag.
        val titleList = if(lastTableButtonVision) listOf(TableTitleCells.PREDICT_PRODUCT_CODE,
            TableTitleCells.PREDICT_PRODUCT_PERCENT,
            TableTitleCells.PRODUCT_NAME,
            TableTitleCells.DELETE)
        else listOf(
            TableTitleCells.PREDICT_PRODUCT_CODE,
            TableTitleCells.PREDICT_PRODUCT_PERCENT,
            TableTitleCells.PRODUCT_NAME)

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            tableTitleRow(titleList)
            // weight(1f, true) lets the table take the column's remaining height, leaving room for
            // the 35dp weight/tare row below it.
            tableBlock(
                modifier = Modifier.weight(1f, true).padding(bottom = 10.dp),
                content = {
                    TableBlockContent(
                        sectionData,
                        cardWindowState,
                        selectedProduct,
                        lastTableButtonVision,
                        scope,
                        connectData
                    )(this)
                }
            )
            Row(
                modifier = Modifier.fillMaxWidth().height(35.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ){
                // Each badge only appears when its value string is non-empty. The label is the
                // localized name, the value and the localized kilogram unit, so a weight of 2.5
                // reads as name, "2.5", then the unit.
                if(sectionData.value.predictionData.value.weight.value != "")animationMenuButton("${resString.weight}: ${sectionData.value.predictionData.value.weight.value} ${resString.kg}", AppButtonsIcon.SCALE.icon, enabled = true, alwaysVisible = true)
                if(sectionData.value.predictionData.value.tare.value != "")animationMenuButton("${resString.paramTare}: ${sectionData.value.predictionData.value.tare.value} ${resString.kg}", AppButtonsIcon.TARE.icon, enabled = true, alwaysVisible = true)
            }
        }
    }
    // The card is composed only while a product is selected. When the selection is null, this
    // block produces nothing.
    if(selectedProduct.value != null) {
        val productDataContent = arrayOf(selectedProduct.value!!)

        // Wraps the selected product in a one-element product table so the card window, which
        // expects a whole product section, sees exactly that product. This wrapper is rebuilt on
        // each recomposition.
        val productSectionData = mutableStateOf(ProductSectionInfo(
            productTable = mutableStateOf(ProductTableData(mutableStateListOf(*productDataContent)))
            ))

        // The remembered states are keyed by the product id. The selected id, an empty tasks
        // section, the empty image path and the download flag start fresh when a different product
        // is chosen, but survive recompositions for the same product. previewMode is always true
        // here.
        productCardWindow(
            cardWindowState,
            productSectionData,
            selectedId = remember(selectedProduct.value!!.id.value) { mutableStateOf<Int?>(selectedProduct.value!!.id.value) },
            tasksSection = remember(selectedProduct.value!!.id.value) { mutableStateOf(TasksSectionInfo()) },
            scope = scope,
            connectData = connectData,
            imagePath = remember(selectedProduct.value!!.id.value) { mutableStateOf("") },
            imageDownloading = remember(selectedProduct.value!!.id.value) { mutableStateOf(false) },
            previewMode = true
        )
    }

}
