package ru.obmenia.section.label

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowLeft
import androidx.compose.material.icons.filled.ArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowState
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.AppColors
import ru.obmenia.main.LabelFormatType
import ru.obmenia.main.LabelTabs
import ru.obmenia.main.getImageSize
import ru.obmenia.main.getNameShop
import ru.obmenia.main.getUserText
import ru.obmenia.main.notBroadcastModeCheck

const val barcodeAdditionalHeight = 8

@Composable
internal fun labelTabs(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, labelSection: MutableState<LabelSectionInfo>, driver: MutableState<MertechPrintScalesDriver>, windowState: WindowState) {
    Row(Modifier.fillMaxSize()) {
        Column(Modifier.weight(1f, true)) {
            TabRow(
                selectedTabIndex = labelSection.value.selectedTab.value,
                backgroundColor = AppColors.LIGHT_GRAY.value
            ) {
                LabelTabs.values().forEachIndexed { index, it ->
                    val selected = (labelSection.value.selectedTab.value == index)
                    // Keyed on labelSection and index, so each tab keeps the same click lambda
                    // across recompositions.
                    val onClick = remember(labelSection, index) { { labelTabClick(labelSection, index) } }
                    Tab(
                        selected = selected,
                        onClick = onClick,
                        text = { labelTabText(it) }
                    )
                }
            }
            Row(Modifier.fillMaxSize()) {
                // Scroll position starts at the top and is kept only while this composable stays
                // in the composition.
                val scrollState = rememberScrollState(0)
                Column(
                    Modifier.verticalScroll(scrollState).weight(1f, true).padding(15.dp)
                ) {
                    // An index that matches no known tab renders an empty content area.
                    when (LabelTabs.findByIndex(labelSection.value.selectedTab.value)) {
                        LabelTabs.FORMAT -> labelFormatTab(scope, connectData, labelSection, driver)
                        LabelTabs.CURRENT_PARAMETERS -> labelCurrentValuesTab(scope, connectData, labelSection, driver)
                        LabelTabs.LABEL_IMAGE -> labelImageTab(scope, connectData, labelSection, driver)
                        else -> Unit
                    }
                }
                val adapter = rememberScrollbarAdapter(scrollState)
                VerticalScrollbar(adapter, modifier = Modifier.width(5.dp))
            }
        }
        // If the format code matches no LabelFormatType, a 58 x 30 label is assumed for sizing.
        val labelWidth = LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)?.labelWidth ?: 58
        val labelHeight = LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)?.labelHight ?: 30
        if (labelSection.value.previewWindowState.value) {
            // Widen the window once to make room for the preview panel
            if (!labelSection.value.windowSizeIsChanged.value) {
                // Widens the window by the preview panel's width, e.g. the default 58 gives 58 * 8
                // + 5 = 469 dp. The extra 5 matches the 5 dp scrollbar. The windowSizeIsChanged
                // flag keeps recompositions from widening it again.
                windowState.size = DpSize(windowState.size.width + (labelWidth * 8 + 5).dp,
                    windowState.size.height)
                labelSection.value.windowSizeIsChanged.value = true
            }
            Row(
                Modifier.width((labelWidth * 8 + 5).dp).fillMaxHeight().background(
                    AppColors.LIGHT_GRAY.value
                )
            ) {
                val scrollState = rememberScrollState(0)
                Column(
                    Modifier.verticalScroll(scrollState).weight(1f, true)
                        .height(((labelSection.value.paperLength.value.toIntOrNull() ?: labelHeight) * 8).dp)
                ) {
                    // These holders are rebuilt on every recomposition of this column. While
                    // previewDataResult stays 0, each recomposition repeats all the driver reads.
                    var imgSizeList = mutableListOf<Size>()
                    val textList = mutableStateListOf<String>()
                    // A single space means "not read". The placeholder text below is used only
                    // while a value is still exactly one space. An empty string from the driver is
                    // shown as empty.
                    val storeName = mutableStateOf(" ")
                    val userText1 = mutableStateOf(" ")
                    val userText2 = mutableStateOf(" ")
                    val userText3 = mutableStateOf(" ")
                    val userText4 = mutableStateOf(" ")
                    val userText5 = mutableStateOf(" ")

                    // previewDataResult acts as a latch. The driver is read only while it is 0,
                    // and each read below stores its error code there. The first failure skips
                    // every later read until the preview is closed.
                    if (notBroadcastModeCheck(connectData) && labelSection.value.previewDataResult.value == 0){
                        repeat(4){
                            if (labelSection.value.previewDataResult.value == 0) {
                                imgSizeList.add(getImageSize(driver,it+1, labelSection.value.previewDataResult))
                            }
                        }
                        // If any image-size read failed, the partly filled list is discarded and
                        // all four entries fall back to 7 x 7.
                        if (labelSection.value.previewDataResult.value != 0) {
                            imgSizeList = mutableListOf(Size(7f, 7f), Size(7f, 7f), Size(7f, 7f), Size(7f, 7f))
                        }

                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getNameShop(driver, 1)
                            labelSection.value.previewDataResult.value = result.isError
                            storeName.value = result.sValue
                        }
                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getNameShop(driver, 2)
                            labelSection.value.previewDataResult.value = result.isError
                            if (result.sValue != "") {
                                // The second shop-name line is added only when it is non-empty, so
                                // there is no trailing newline.
                                storeName.value += "\n" + result.sValue
                            }
                        }
                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getUserText(driver, 1)
                            labelSection.value.previewDataResult.value = result.isError
                            userText1.value = result.sValue
                        }
                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getUserText(driver, 2)
                            labelSection.value.previewDataResult.value = result.isError
                            userText2.value = result.sValue
                        }
                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getUserText(driver, 3)
                            labelSection.value.previewDataResult.value = result.isError
                            userText3.value = result.sValue
                        }
                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getUserText(driver, 4)
                            labelSection.value.previewDataResult.value = result.isError
                            userText4.value = result.sValue
                        }
                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getUserText(driver, 5)
                            labelSection.value.previewDataResult.value = result.isError
                            userText5.value = result.sValue
                        }
                    }
                    else{
                        imgSizeList = mutableListOf(Size(7f,7f), Size(7f,7f), Size(7f,7f), Size(7f,7f))
                    }

                    // The list is passed by position to labelPreview. Inserting or removing an
                    // entry shifts every entry after it.
                    textList.addAll(mutableListOf(
                        "Название товара\nНазвание товара. 2 Строка",(if (storeName.value != " ") storeName.value
                        else "Название магазина\nНазвание магазина. 2 Строка"),
                        "01.01.21", "12:30:45", "01.02.22", "0,000 кг", "0,000 кг Т", "0,01 ₽", "1","2","нет категории",
                        "Текст сообщения. Максимум 30 строк","0,00 ₽", "Упаковано", "Годен до", "МАССА",
                        "Цена, руб/кг", "Сумма", "12", "13", "1","02.01.21","03.01.21",
                        "11,099 кг","12,99 кг","199,99 ₽", "Срок годности", "Изготовлено", "Масса брутто", (if (userText1.value != " ") userText1.value
                            else "Пользовательский текст 1"), if (userText2.value != " ") userText2.value
                            else "Пользовательский текст 2", if (userText3.value != " ") userText3.value
                            else "Пользовательский текст 3", if (userText4.value != " ") userText4.value
                            else "Пользовательский текст 4", if (userText5.value != " ") userText5.value
                            else "Пользовательский текст 5","L:","№:","0 100000 100004 "
                    ))

                    labelPreview(labelSection, imgSizeList, textList)
                }
                val adapter = rememberScrollbarAdapter(scrollState)
                VerticalScrollbar(adapter, modifier = Modifier.width(5.dp))
            }
        } else {
            // Shrinks the window by the same amount added when the preview opened. It runs only if
            // that widening happened, so the width returns to where it was.
            if (labelSection.value.windowSizeIsChanged.value) {
                // Clears the error latch so the next time the preview opens, the driver is read
                // again.
                labelSection.value.previewDataResult.value = 0
                windowState.size =
                    DpSize(windowState.size.width - (labelWidth * 8 + 5).dp, windowState.size.height)
                labelSection.value.windowSizeIsChanged.value = false
            }
        }
        // This narrow strip toggles the preview panel. Its arrow points right while the panel is
        // closed.
        Column(
            modifier = Modifier
                .width(20.dp)
                .fillMaxHeight()
                .background(AppColors.DARK_LILAC.value)
                .clickable(
                    onClick = remember(labelSection) { { labelSection.value.previewWindowState.value = !labelSection.value.previewWindowState.value } }
                ),
            verticalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = (if (!labelSection.value.previewWindowState.value) Icons.Default.ArrowRight else Icons.Default.ArrowLeft),
                contentDescription = null,
                modifier = Modifier.padding(start = 2.dp, end = 2.dp),
                tint = AppColors.WHITE.value
            )
        }
    }
}
