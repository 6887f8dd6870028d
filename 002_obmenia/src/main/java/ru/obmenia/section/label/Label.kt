/*
 * Builds the label section of a desktop Compose screen for a print-scales driver: a tab strip with
 * a parameter table, current values and an image tab, plus a collapsible preview panel on the
 * right. All editable state lives in a shared LabelSectionInfo held in a MutableState, and every
 * composable reads and writes it directly. Each label element has its own MutableState inside
 * MainLabelParameters or ExtraLabelParameters, and the same state object is used by the table
 * rows, the fill checks that enable SEND and the GET handler that overwrites it. Requests to the
 * scales run in Dispatchers.IO coroutines started from menu and button clicks, and each result
 * code is passed to changeRequestResult with its command name. The image tab turns a chosen file
 * into a black-and-white image, packs its pixels into bytes and uploads them through loadImage.
 */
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
import androidx.compose.runtime.snapshots.Snapshot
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
import androidx.compose.ui.window.PopupProperties
import ru.obmenia.main.enums.LabelSectionTabs
import ru.obmenia.main.getImageSize
import ru.obmenia.main.getNameShop
import ru.obmenia.main.getUserText
import ru.obmenia.main.notBroadcastModeCheck
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.checkBoxRow
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.infoDialog
import ru.obmenia.elements.menuButton
import ru.obmenia.main.LabelParameters
import ru.obmenia.main.LabelParametersButton
import androidx.compose.foundation.Image
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import driver.CommandType
import java.io.File
import java.util.Locale
import javax.imageio.ImageIO
import javax.swing.filechooser.FileNameExtensionFilter
import ru.obmenia.elements.chooseFileButton
import ru.obmenia.elements.requestButton
import ru.obmenia.main.ButtonTypeIcon
import ru.obmenia.main.FileDialogType
import ru.obmenia.main.ImageData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.loadImage
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import kotlin.experimental.or
import ru.obmenia.main.getAvailableFonts
import ru.obmenia.main.getErrorDescription
import ru.obmenia.main.getParamsLabel
import ru.obmenia.main.getParamsLabelEx
import ru.obmenia.main.getFontsItems
import ru.obmenia.main.getAlignItems
import ru.obmenia.main.LabelParamsIntValue

/**
 * Top-level constant equal to the amount the GET handler below subtracts, as a literal 8, from the
 * barcode height read from the scales.
 */
const val barcodeAdditionalHeight = 8

/**
 * Root of the label section: a left column with the tab row and the scrolling body of the selected
 * tab, an optional preview panel, and a narrow strip on the far right that opens or closes the
 * preview. The preview panel changes the window width itself, so the flags windowSizeIsChanged and
 * previewWindowState must stay in step with windowState for the widening and narrowing to cancel
 * out.
 */
@Composable
internal fun labelTabs(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, labelSection: MutableState<LabelSectionInfo>, driver: MutableState<MertechPrintScalesDriver>, windowState: WindowState) {
    Row(Modifier.fillMaxSize()) {
        Column(Modifier.weight(1f, true)) {
            // The selected index comes from selectedTab in the shared state, so switching tabs
            // anywhere else moves this row as well.
            TabRow(
                selectedTabIndex = labelSection.value.selectedTab.value.index,
                backgroundColor = AppColors.LIGHT_GRAY.value
            ) {
                // LabelTabs supplies titles and order, while the click maps the position back to a
                // LabelSectionTabs entry with the same index; first throws NoSuchElementException
                // if no such entry exists, so both enums must keep matching indices.
                LabelTabs.values().forEachIndexed { index, it ->
                    val selected = (labelSection.value.selectedTab.value.index == index)
                    // Keyed on labelSection and index, so each tab keeps the same click lambda
                    // across recompositions instead of getting a new one every time.
                    val onClick = remember(labelSection, index) { { labelSection.value.selectedTab.value = LabelSectionTabs.entries.first { tab -> tab.index == index } } }
                    Tab(
                        selected = selected,
                        onClick = onClick,
                        text = { Text(it.title) }
                    )
                }
            }
            Row(Modifier.fillMaxSize()) {
                // One scroll state for the tab body, started at the top; it is shared with the
                // scrollbar below so both show the same position.
                val scrollState = rememberScrollState(0)
                Column(
                    Modifier.verticalScroll(scrollState).weight(1f, true).padding(15.dp)
                ) {
                    // Chooses the body by the selected index; an index that LabelTabs cannot map,
                    // or maps to an entry not listed here, draws nothing.
                    when (LabelTabs.findByIndex(labelSection.value.selectedTab.value.index)) {
                        LabelTabs.PARAMETERS -> labelFormatTab(scope, connectData, labelSection, driver)
                        LabelTabs.CURRENT -> labelCurrentValuesTab(scope, connectData, labelSection, driver)
                        LabelTabs.IMAGE -> labelImageTab(scope, connectData, labelSection, driver)
                        else -> Unit
                    }
                }
                // The adapter wraps the same scrollState as the body, so dragging the 5 dp bar
                // scrolls the tab content.
                val adapter = rememberScrollbarAdapter(scrollState)
                VerticalScrollbar(adapter, modifier = Modifier.width(5.dp))
            }
        }
        // Label size falls back to 58 by 30 when the stored format code matches no
        // LabelFormatType, so the preview always has a size to work with.
        val labelWidth = LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)?.labelWidth ?: 58
        val labelHeight = LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)?.labelHight ?: 30
        // Preview panel is open: widen the window once, then draw the preview with values read
        // from the scales where possible.
        if (labelSection.value.previewWindowState.value) {
            // Widen the window once to make room for the preview panel
            if (!labelSection.value.windowSizeIsChanged.value) {
                // The window grows by labelWidth * 8 + 5 dp, the same width the panel takes below;
                // for the fallback width 58 that is 58 * 8 + 5 = 469 dp.
                windowState.size = DpSize(windowState.size.width + (labelWidth * 8 + 5).dp,
                    windowState.size.height)
                // Set right after widening so later recompositions skip the resize; the else
                // branch uses the same flag to shrink by the same amount exactly once.
                labelSection.value.windowSizeIsChanged.value = true
            }
            // Fixed-width preview panel whose width matches the amount just added to the window.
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
                    // Image sizes for images 1 to 4, in that order; filled either from the scales
                    // or with fixed 7 by 7 sizes.
                    var imgSizeList = mutableListOf<Size>()
                    val textList = mutableStateListOf<String>()
                    // A single space marks a value not yet read; the text list below compares
                    // against " " to decide between the value from the scales and the fixed sample
                    // text.
                    val storeName = mutableStateOf(" ")
                    val userText1 = mutableStateOf(" ")
                    val userText2 = mutableStateOf(" ")
                    val userText3 = mutableStateOf(" ")
                    val userText4 = mutableStateOf(" ")
                    val userText5 = mutableStateOf(" ")

                    // Reads from the scales only outside broadcast mode and only while
                    // previewDataResult is still 0; once any request stores a non-zero code, every
                    // later request in this block is skipped until the panel is closed.
                    if (notBroadcastModeCheck(connectData) && labelSection.value.previewDataResult.value == 0){
                        // Asks for the size of images 1 to 4 (it + 1), passing previewDataResult
                        // in; the check before each call stops the loop from asking again once
                        // that state holds a non-zero value.
                        repeat(4){
                            if (labelSection.value.previewDataResult.value == 0) {
                                imgSizeList.add(getImageSize(driver,it+1, labelSection.value.previewDataResult))
                            }
                        }
                        // If any step of the image loop left a non-zero result, all four sizes are
                        // replaced with 7 by 7, including sizes that were read before the failure.
                        if (labelSection.value.previewDataResult.value != 0) {
                            imgSizeList = mutableListOf(Size(7f, 7f), Size(7f, 7f), Size(7f, 7f), Size(7f, 7f))
                        }

                        // Each request stores its isError value into previewDataResult, so the
                        // next block runs only if this one returned 0; the first store name line
                        // replaces the " " marker.
                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getNameShop(driver, 1)
                            labelSection.value.previewDataResult.value = result.isError
                            storeName.value = result.sValue
                        }
                        if (labelSection.value.previewDataResult.value == 0) {
                            val result = getNameShop(driver, 2)
                            labelSection.value.previewDataResult.value = result.isError
                            // The second store name line is appended after a newline only when
                            // non-empty, so a one-line name stays one line.
                            if (result.sValue != "") {
                                storeName.value += "\n" + result.sValue
                            }
                        }
                        // User texts 1 to 5 are read one after another under the same
                        // stop-on-first-error rule; a failed read leaves that text at " ", which
                        // selects its sample text below.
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
                        // Broadcast mode, or a non-zero previewDataResult from an earlier attempt:
                        // no requests are made and all four images get 7 by 7 sizes.
                        imgSizeList = mutableListOf(Size(7f,7f), Size(7f,7f), Size(7f,7f), Size(7f,7f))
                    }

                    // Thirty-seven sample strings in fixed order; entries are told apart only by
                    // position, so store name is entry 1, user texts 1 to 5 are entries 29 to 33,
                    // and inserting or removing one shifts every entry after it.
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

                    // The preview gets the image sizes and the text list built above together with
                    // the whole label section state.
                    labelPreview(labelSection, imgSizeList, textList)
                }
                val adapter = rememberScrollbarAdapter(scrollState)
                // The bar uses the preview column's own scroll state, separate from the tab
                // body's.
                VerticalScrollbar(adapter, modifier = Modifier.width(5.dp))
            }
        } else {
            // Preview closed after having widened the window: clear previewDataResult so the next
            // opening tries the requests again, shrink by the same labelWidth * 8 + 5 dp, and drop
            // the flag so this runs once.
            if (labelSection.value.windowSizeIsChanged.value) {
                labelSection.value.previewDataResult.value = 0
                windowState.size =
                    DpSize(windowState.size.width - (labelWidth * 8 + 5).dp, windowState.size.height)
                labelSection.value.windowSizeIsChanged.value = false
            }
        }
        // Toggle strip: a 20 dp full-height column whose click flips previewWindowState; the
        // remembered lambda keeps one click handler per labelSection.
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
            // Right arrow while the preview is closed, left arrow while it is open.
            Icon(
                imageVector = (if (!labelSection.value.previewWindowState.value) Icons.Default.ArrowRight else Icons.Default.ArrowLeft),
                contentDescription = null,
                modifier = Modifier.padding(start = 2.dp, end = 2.dp),
                tint = AppColors.WHITE.value
            )
        }
    }
}

/**
 * Top-level, non-Compose variable with three possible values; writes to it do not trigger
 * recomposition.
 */
var labelWaitingSend: Boolean? = null

/**
 * Set of string fields, each in its own MutableState, for zone, file and volume values; copy() on
 * this data class copies the references, so a copy shares the same state objects as the original.
 */
data class ManageMemoryAllFilesInfo(
    val cRazNomer: MutableState<String?> = mutableStateOf("1"),  // номер зоны
    val cNumFly: MutableState<String?> = mutableStateOf("01"),  // номер файла
    val cTypeFly: MutableState<String?> = mutableStateOf(""),   // тип файла
    val cVerFly: MutableState<String?> = mutableStateOf(""),
    val cTypeFolder: MutableState<String?> = mutableStateOf(""),
    val cOperationCode:  MutableState<String?> = mutableStateOf("1"), // 0 - чтение, 1 - запись
    val cVersVol: MutableState<String?> = mutableStateOf(""),  // версия тома
    val cTypeVol: MutableState<String?> = mutableStateOf(""),   // тип тома
)

/**
 * Main group of 26 label elements, each state pre-tagged with its LabelParameters type.
 * labelFormatTab shows enum entries with index 0 to 25 against these fields,
 * checkFillingMainLabelParam checks all 26, and the GET handler overwrites their x, y and enabled
 * values in place.
 */
data class MainLabelParameters(
    var itemNamePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.ITEM_NAME_POSITION)),
    var storeNamePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.STORE_NAME_POSITION)),
    var datePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.DATE_POSITION)),
    var timePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.TIME_POSITION)),
    var expirationDatePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.EXPIRATION_DATE_POSITION)),
    var massPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.MASS_POSITION)),
    var tarePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.TARE_POSITION)),
    var pricePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.PRICE_POSITION)),
    var labelNumberPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_NUMBER_POSITION)),
    var scaleNumberPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.SCALE_NUMBER_POSITION)),
    var groupCodePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.GROUP_CODE_POSITION)),
    var messagePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.MESSAGE_POSITION)),
    var costPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.COST_POSITION)),
    var EAN13Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.EAN13_POSITION)),
    // дополнительные
    var labelPackedPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_PACKED_POSITION)),
    var labelSellByPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_SELL_BY_POSITION)),
    var labelMassPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_MASS_POSITION)),
    var labelPricePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_PRICE_POSITION)),
    var labelCostPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_COST_POSITION)),
    // графика и PLU
    var image1Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.IMAGE1_POSITION)),
    var image2Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.IMAGE2_POSITION)),
    var rectUpperLeftCornerPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.RECT_UPPER_LEFT_CORNER_POSITION)),
    var rectLowerRightCornerPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.RECT_LOWER_RIGHT_CORNER_POSITION)),
    var PLUPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.PLU_POSITION)),
    var codePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.CODE_POSITION)),
    var sumOperationsAmountPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.SUM_OPERATIONS_AMOUNT_POSITION))
)

/**
 * Extra group of 17 label elements, shown by labelFormatTab for enum entries with index above 25,
 * checked by checkFillingExtraLabelParam and filled by the second request of the GET handler.
 */
data class ExtraLabelParameters(
    var image3Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.IMAGE3_POSITION)),
    var image4Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.IMAGE4_POSITION)),
    // сроки хранения
    var expirationDaysPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.EXPIRATION_DAYS_POSITION)),
    var manufacturingDatePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.MANUFACTURING_DATE_POSITION)),
    var grossWeightPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.GROSS_WEIGHT_POSITION)),
    var netWeightPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.NET_WEIGHT_POSITION)),
    var grossEquivalentValuePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.GROSS_EQUIVALENT_VALUE_POSITION)),
    var labelExpirationDaysPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_EXPIRATION_DAYS_POSITION)),
    var labelManufacturingDatePosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_MANUFACTURING_DATE_POSITION)),
    var labelGrossWeightPosition: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_GROSS_WEIGHT_POSITION)),
    var text1Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.TEXT1_POSITION)),
    var text2Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.TEXT2_POSITION)),
    var text3Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.TEXT3_POSITION)),
    var text4Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.TEXT4_POSITION)),
    var text5Position: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.TEXT5_POSITION)),
    // инскрипторы
    var inscrLabelNumber: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_LABEL_NUMBER)),
    var inscrScalesNumber: MutableState<LabelParametersValue> = mutableStateOf(LabelParametersValue(type = LabelParameters.LABEL_SCALE_NUMBER))
)

/**
 * Top-level byte array, empty to begin with, kept outside Compose state.
 */
var byteArrayResultLabel: ByteArray = byteArrayOf()

/**
 * Parameters tab: format choice, paper length and the SEND/GET menu in the top row, then a header
 * row and one row per label element, first the main group and then the extra group, and finally
 * the barcode check line box.
 */
@Composable
fun labelFormatTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    // Remembered open flags for the format menu and the SEND/GET menu, so they survive
    // recomposition.
    var labelFormatExpanded = remember { mutableStateOf(false)}
    var labelButtonExpanded = remember { mutableStateOf(false)}
    var labelParametersButton = LabelParametersButton.values()

    Row (
        modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp).fillMaxWidth().height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column (
            modifier = Modifier.padding(0.dp, 0.dp, 5.dp, 0.dp).weight(1f).fillMaxHeight().background(color = AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shows the title of the stored format code, or an empty text when no LabelFormatType
            // has that code.
            customButtonForList(
                text = LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)?.title ?: "",
                label = "Формат этикетки",
                iconRight = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                onClick = { labelFormatExpanded.value = true }
            )
            DropdownMenu(
                expanded = labelFormatExpanded.value,
                onDismissRequest = { labelFormatExpanded.value = false },
                properties = PopupProperties(focusable = true),
            ) {
                // Formats with secondCode -1 are left out of the menu; picking one stores its
                // secondCode and closes the menu.
                LabelFormatType.values().forEach {
                    if (it.secondCode != -1) {
                        DropdownMenuItem(
                            onClick = {
                                labelSection.value.labelFormat.value = it.secondCode
                                labelFormatExpanded.value = false
                            },
                            modifier = Modifier.height(30.dp)
                        ) {
                            Text(it.title)
                        }
                    }
                }
            }
        }
        // Paper length accepts only integers or an empty string and is clamped to 0..120: "150"
        // becomes "120", "-5" becomes "0", and "12a" or a lone "-" is ignored, so the field keeps
        // its old text.
        TextField(
            modifier = Modifier.width(225.dp),
            value = labelSection.value.paperLength.value,
            onValueChange = {
                if (it.toIntOrNull() != null) {
                    labelSection.value.paperLength.value = it
                    if (it.toInt() < 0) {
                        labelSection.value.paperLength.value = "0"
                    }
                    if (it.toInt() > 120) {
                        labelSection.value.paperLength.value = "120"
                    }
                }
                if (it == "") {
                    // Clearing the field is allowed; an empty length turns the label red, marks
                    // the field as an error and disables SEND.
                    labelSection.value.paperLength.value = it
                }
            },
            label = {
                Text("Длина бумаги в мм", color = if (labelSection.value.paperLength.value != "") AppColors.DARK_LILAC.value else AppColors.RED.value, fontSize = 11.sp, maxLines = 1)
            },
            singleLine = true,
            maxLines = 1,
            isError = labelSection.value.paperLength.value == "",
            shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
        )
        Column (
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Opened by labelParametersButtonClick when SEND is chosen for one of the fixed
            // formats; infoDialog below shows it.
            var dialogErrorIsOpen = remember { mutableStateOf(false) }
            menuButton(
                labelButtonExpanded
            )
            DropdownMenu(
                expanded = labelButtonExpanded.value,
                onDismissRequest = { labelButtonExpanded.value = false },
            ) {
                labelParametersButton.forEach {
                    DropdownMenuItem(
                        onClick = {
                            labelParametersButtonClick(labelButtonExpanded, it, scope, labelSection, dialogErrorIsOpen, driver, connectData)
                        },
                        enabled = when (it) {
                            LabelParametersButton.GET -> {
                                notBroadcastModeCheck(connectData)
                            }
                            LabelParametersButton.SEND -> {
                                checkFillingMainLabelParam(labelSection.value.mainLabelParameters)
                                        && checkFillingExtraLabelParam(labelSection.value.extraLabelParameters)
                                        && labelSection.value.paperLength.value != ""
                                        && connectData.value.isConnected.value
                            }
                        }
                    ) {
                        Text(it.title)
                    }
                }
            }
            // Error dialog bound to dialogErrorIsOpen, telling the user that templates 1 to 10
            // cannot be edited.
            infoDialog(
                dialogState = dialogErrorIsOpen,
                text = "Шаблоны с 1 по 10 нередактируемые!",
                title = "Ошибка записей параметров этикетки",
            )
        }
    }
    Row (
        modifier = Modifier.fillMaxWidth().padding(0.dp, 0.dp, 0.dp, 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box (
            modifier = Modifier.weight(1f, true).background(color = AppColors.DARK_LILAC.value).height(35.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text("Объект этикетки", modifier = Modifier.padding(10.dp, 0.dp, 0.dp, 0.dp), color = AppColors.WHITE.value, fontSize = 11.sp, maxLines = 1, style = TextStyle(fontWeight = FontWeight.Bold))
        }
        // заголовок столбца и его ширина
        val list = listOf("Шрифт" to 70, "Позицион." to 70, "По X, мм" to 80, "По Y, мм" to 80, "Высота" to 80)
        // Each header box has its width plus a 5 dp left padding taken from inside that width,
        // followed by the caption in bold white text.
        list.forEach {
            Box (
                modifier = Modifier.width(it.second.dp).padding(5.dp, 0.dp, 0.dp, 0.dp).background(color = AppColors.DARK_LILAC.value).height(35.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(it.first, color = AppColors.WHITE.value, fontSize = 11.sp, maxLines = 1, style = TextStyle(fontWeight = FontWeight.Bold))
            }
        }
    }
    // Main table: enum entries with index 0 to 25, drawn in enum order.
    LabelParameters.values().forEachIndexed { idx, it -> if (idx <= 25) {
        // Picks the shared state for this element from the main group; a type not listed here gets
        // a remembered local state, so edits to it show on screen but reach neither group nor the
        // checks.
        var textParameterMutableState = when (it) {
            LabelParameters.ITEM_NAME_POSITION -> labelSection.value.mainLabelParameters.value.itemNamePosition
            LabelParameters.STORE_NAME_POSITION -> labelSection.value.mainLabelParameters.value.storeNamePosition
            LabelParameters.DATE_POSITION -> labelSection.value.mainLabelParameters.value.datePosition
            LabelParameters.TIME_POSITION -> labelSection.value.mainLabelParameters.value.timePosition
            LabelParameters.EXPIRATION_DATE_POSITION -> labelSection.value.mainLabelParameters.value.expirationDatePosition
            LabelParameters.MASS_POSITION -> labelSection.value.mainLabelParameters.value.massPosition
            LabelParameters.TARE_POSITION -> labelSection.value.mainLabelParameters.value.tarePosition
            LabelParameters.PRICE_POSITION -> labelSection.value.mainLabelParameters.value.pricePosition
            LabelParameters.LABEL_NUMBER_POSITION -> labelSection.value.mainLabelParameters.value.labelNumberPosition
            LabelParameters.SCALE_NUMBER_POSITION -> labelSection.value.mainLabelParameters.value.scaleNumberPosition
            LabelParameters.GROUP_CODE_POSITION -> labelSection.value.mainLabelParameters.value.groupCodePosition
            LabelParameters.MESSAGE_POSITION -> labelSection.value.mainLabelParameters.value.messagePosition
            LabelParameters.COST_POSITION -> labelSection.value.mainLabelParameters.value.costPosition
            LabelParameters.EAN13_POSITION -> labelSection.value.mainLabelParameters.value.EAN13Position
            LabelParameters.LABEL_PACKED_POSITION -> labelSection.value.mainLabelParameters.value.labelPackedPosition
            LabelParameters.LABEL_SELL_BY_POSITION -> labelSection.value.mainLabelParameters.value.labelSellByPosition
            LabelParameters.LABEL_MASS_POSITION -> labelSection.value.mainLabelParameters.value.labelMassPosition
            LabelParameters.LABEL_PRICE_POSITION -> labelSection.value.mainLabelParameters.value.labelPricePosition
            LabelParameters.LABEL_COST_POSITION -> labelSection.value.mainLabelParameters.value.labelCostPosition
            LabelParameters.IMAGE1_POSITION -> labelSection.value.mainLabelParameters.value.image1Position
            LabelParameters.IMAGE2_POSITION -> labelSection.value.mainLabelParameters.value.image2Position
            LabelParameters.RECT_UPPER_LEFT_CORNER_POSITION -> labelSection.value.mainLabelParameters.value.rectUpperLeftCornerPosition
            LabelParameters.RECT_LOWER_RIGHT_CORNER_POSITION -> labelSection.value.mainLabelParameters.value.rectLowerRightCornerPosition
            LabelParameters.PLU_POSITION -> labelSection.value.mainLabelParameters.value.PLUPosition
            LabelParameters.CODE_POSITION -> labelSection.value.mainLabelParameters.value.codePosition
            LabelParameters.SUM_OPERATIONS_AMOUNT_POSITION -> labelSection.value.mainLabelParameters.value.sumOperationsAmountPosition
            else -> remember { mutableStateOf(LabelParametersValue(type = it)) }
        }
        // Row colour follows checkFilingLabelParam: enabled with x and y (and h for EAN13) filled
        // is lilac, enabled with any of these empty is red, disabled is dark gray. A red row is
        // therefore exactly one that keeps SEND disabled.
        val colorParameters = if (textParameterMutableState.value.enabled.value == true) { // если поле включено
            if ((textParameterMutableState.value.type != LabelParameters.EAN13_POSITION && textParameterMutableState.value.x.value != "" && textParameterMutableState.value.y.value != "")
                || (textParameterMutableState.value.type == LabelParameters.EAN13_POSITION && textParameterMutableState.value.x.value != "" && textParameterMutableState.value.y.value != "" && textParameterMutableState.value.h.value != "")
            ) AppColors.DARK_LILAC.value else AppColors.RED.value
        } else {
            AppColors.DARK_GRAY.value
        }
        // One editable row; the fonts callback starts an IO coroutine for getFontList, so the
        // request runs off the UI thread.
        tableFontValuesRow(
            textColor = mutableStateOf(colorParameters),
            rowIndex = mutableStateOf(idx),
            param = textParameterMutableState,
            labelSection = labelSection,
            getFontsList = {scope.launch(Dispatchers.IO) {getFontList(scope, connectData, labelSection, driver)}}
        )
        // Stores the row's current value object under its type in the main group; types outside
        // the main group leave it untouched.
        when (textParameterMutableState.value.type) {
            LabelParameters.ITEM_NAME_POSITION -> labelSection.value.mainLabelParameters.value.itemNamePosition.value = textParameterMutableState.value
            LabelParameters.STORE_NAME_POSITION -> labelSection.value.mainLabelParameters.value.storeNamePosition.value = textParameterMutableState.value
            LabelParameters.DATE_POSITION -> labelSection.value.mainLabelParameters.value.datePosition.value = textParameterMutableState.value
            LabelParameters.TIME_POSITION -> labelSection.value.mainLabelParameters.value.timePosition.value = textParameterMutableState.value
            LabelParameters.EXPIRATION_DATE_POSITION -> labelSection.value.mainLabelParameters.value.expirationDatePosition.value = textParameterMutableState.value
            LabelParameters.MASS_POSITION -> labelSection.value.mainLabelParameters.value.massPosition.value = textParameterMutableState.value
            LabelParameters.TARE_POSITION -> labelSection.value.mainLabelParameters.value.tarePosition.value = textParameterMutableState.value
            LabelParameters.PRICE_POSITION -> labelSection.value.mainLabelParameters.value.pricePosition.value = textParameterMutableState.value
            LabelParameters.LABEL_NUMBER_POSITION -> labelSection.value.mainLabelParameters.value.labelNumberPosition.value = textParameterMutableState.value
            LabelParameters.SCALE_NUMBER_POSITION -> labelSection.value.mainLabelParameters.value.scaleNumberPosition.value = textParameterMutableState.value
            LabelParameters.GROUP_CODE_POSITION -> labelSection.value.mainLabelParameters.value.groupCodePosition.value = textParameterMutableState.value
            LabelParameters.MESSAGE_POSITION -> labelSection.value.mainLabelParameters.value.messagePosition.value = textParameterMutableState.value
            LabelParameters.COST_POSITION -> labelSection.value.mainLabelParameters.value.costPosition.value = textParameterMutableState.value
            LabelParameters.EAN13_POSITION -> labelSection.value.mainLabelParameters.value.EAN13Position.value = textParameterMutableState.value
            LabelParameters.LABEL_PACKED_POSITION -> labelSection.value.mainLabelParameters.value.labelPackedPosition.value = textParameterMutableState.value
            LabelParameters.LABEL_SELL_BY_POSITION -> labelSection.value.mainLabelParameters.value.labelSellByPosition.value = textParameterMutableState.value
            LabelParameters.LABEL_MASS_POSITION -> labelSection.value.mainLabelParameters.value.labelMassPosition.value = textParameterMutableState.value
            LabelParameters.LABEL_PRICE_POSITION -> labelSection.value.mainLabelParameters.value.labelPricePosition.value = textParameterMutableState.value
            LabelParameters.LABEL_COST_POSITION -> labelSection.value.mainLabelParameters.value.labelCostPosition.value = textParameterMutableState.value
            LabelParameters.IMAGE1_POSITION -> labelSection.value.mainLabelParameters.value.image1Position.value = textParameterMutableState.value
            LabelParameters.IMAGE2_POSITION -> labelSection.value.mainLabelParameters.value.image2Position.value = textParameterMutableState.value
            LabelParameters.RECT_UPPER_LEFT_CORNER_POSITION -> labelSection.value.mainLabelParameters.value.rectUpperLeftCornerPosition.value = textParameterMutableState.value
            LabelParameters.RECT_LOWER_RIGHT_CORNER_POSITION -> labelSection.value.mainLabelParameters.value.rectLowerRightCornerPosition.value = textParameterMutableState.value
            LabelParameters.PLU_POSITION -> labelSection.value.mainLabelParameters.value.PLUPosition.value = textParameterMutableState.value
            LabelParameters.CODE_POSITION -> labelSection.value.mainLabelParameters.value.codePosition.value = textParameterMutableState.value
            LabelParameters.SUM_OPERATIONS_AMOUNT_POSITION -> labelSection.value.mainLabelParameters.value.sumOperationsAmountPosition.value = textParameterMutableState.value
            else -> {}
        }
    }}
    Row (
        modifier = Modifier.fillMaxWidth().padding(0.dp, 0.dp, 0.dp, 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column (
            modifier = Modifier.fillMaxWidth().background(color = AppColors.DARK_LILAC.value).height(35.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Дополнительные параметры", modifier = Modifier, color = AppColors.WHITE.value, fontSize = 11.sp, maxLines = 1, style = TextStyle(fontWeight = FontWeight.Bold))
        }
    }
    // Extra table: enum entries with index above 25, after the header bar.
    LabelParameters.values().forEachIndexed { idx, it -> if (idx > 25) {
        // Same lookup as the main table but in the extra group; unlisted types fall back to a
        // remembered local state.
        var textParameterMutableState = when (it) {
            LabelParameters.IMAGE3_POSITION -> labelSection.value.extraLabelParameters.value.image3Position
            LabelParameters.IMAGE4_POSITION -> labelSection.value.extraLabelParameters.value.image4Position
            LabelParameters.EXPIRATION_DAYS_POSITION -> labelSection.value.extraLabelParameters.value.expirationDaysPosition
            LabelParameters.MANUFACTURING_DATE_POSITION -> labelSection.value.extraLabelParameters.value.manufacturingDatePosition
            LabelParameters.GROSS_WEIGHT_POSITION -> labelSection.value.extraLabelParameters.value.grossWeightPosition
            LabelParameters.NET_WEIGHT_POSITION -> labelSection.value.extraLabelParameters.value.netWeightPosition
            LabelParameters.GROSS_EQUIVALENT_VALUE_POSITION -> labelSection.value.extraLabelParameters.value.grossEquivalentValuePosition
            LabelParameters.LABEL_EXPIRATION_DAYS_POSITION -> labelSection.value.extraLabelParameters.value.labelExpirationDaysPosition
            LabelParameters.LABEL_MANUFACTURING_DATE_POSITION -> labelSection.value.extraLabelParameters.value.labelManufacturingDatePosition
            LabelParameters.LABEL_GROSS_WEIGHT_POSITION -> labelSection.value.extraLabelParameters.value.labelGrossWeightPosition
            LabelParameters.TEXT1_POSITION -> labelSection.value.extraLabelParameters.value.text1Position
            LabelParameters.TEXT2_POSITION -> labelSection.value.extraLabelParameters.value.text2Position
            LabelParameters.TEXT3_POSITION -> labelSection.value.extraLabelParameters.value.text3Position
            LabelParameters.TEXT4_POSITION -> labelSection.value.extraLabelParameters.value.text4Position
            LabelParameters.TEXT5_POSITION -> labelSection.value.extraLabelParameters.value.text5Position
            LabelParameters.LABEL_LABEL_NUMBER -> labelSection.value.extraLabelParameters.value.inscrLabelNumber
            LabelParameters.LABEL_SCALE_NUMBER -> labelSection.value.extraLabelParameters.value.inscrScalesNumber
            else -> remember { mutableStateOf(LabelParametersValue(type = it)) }
        }
        // Extra rows are coloured by their coordinates, not by enabled: an empty x or y is red, y
        // equal to "0" is dark gray, since readLabelParam writes "0" for an element switched off,
        // and anything else is lilac.
        val colorParameters = if (textParameterMutableState.value.x.value  != "" && textParameterMutableState.value.y.value  != "") { // если заполнено по x, y
            if (textParameterMutableState.value.y.value  != "0") AppColors.DARK_LILAC.value else AppColors.DARK_GRAY.value
        } else {
            AppColors.RED.value
        }
        tableFontValuesRow(
            textColor = mutableStateOf(colorParameters),
            rowIndex = mutableStateOf(idx),
            param = textParameterMutableState,
            labelSection = labelSection,
            getFontsList = {scope.launch(Dispatchers.IO) {getFontList(scope, connectData, labelSection, driver)}}
        )
        // Stores the row's current value object under its type in the extra group; other types
        // leave it untouched.
        when (textParameterMutableState.value.type) {
             LabelParameters.IMAGE3_POSITION -> labelSection.value.extraLabelParameters.value.image3Position.value = textParameterMutableState.value
             LabelParameters.IMAGE4_POSITION -> labelSection.value.extraLabelParameters.value.image4Position.value = textParameterMutableState.value
             LabelParameters.EXPIRATION_DAYS_POSITION -> labelSection.value.extraLabelParameters.value.expirationDaysPosition.value = textParameterMutableState.value
             LabelParameters.MANUFACTURING_DATE_POSITION -> labelSection.value.extraLabelParameters.value.manufacturingDatePosition.value = textParameterMutableState.value
             LabelParameters.GROSS_WEIGHT_POSITION -> labelSection.value.extraLabelParameters.value.grossWeightPosition.value = textParameterMutableState.value
             LabelParameters.NET_WEIGHT_POSITION -> labelSection.value.extraLabelParameters.value.netWeightPosition.value = textParameterMutableState.value
             LabelParameters.GROSS_EQUIVALENT_VALUE_POSITION -> labelSection.value.extraLabelParameters.value.grossEquivalentValuePosition.value = textParameterMutableState.value
             LabelParameters.LABEL_EXPIRATION_DAYS_POSITION -> labelSection.value.extraLabelParameters.value.labelExpirationDaysPosition.value = textParameterMutableState.value
             LabelParameters.LABEL_MANUFACTURING_DATE_POSITION -> labelSection.value.extraLabelParameters.value.labelManufacturingDatePosition.value = textParameterMutableState.value
             LabelParameters.LABEL_GROSS_WEIGHT_POSITION -> labelSection.value.extraLabelParameters.value.labelGrossWeightPosition.value = textParameterMutableState.value
             LabelParameters.TEXT1_POSITION -> labelSection.value.extraLabelParameters.value.text1Position.value = textParameterMutableState.value
             LabelParameters.TEXT2_POSITION -> labelSection.value.extraLabelParameters.value.text2Position.value = textParameterMutableState.value
             LabelParameters.TEXT3_POSITION -> labelSection.value.extraLabelParameters.value.text3Position.value = textParameterMutableState.value
             LabelParameters.TEXT4_POSITION -> labelSection.value.extraLabelParameters.value.text4Position.value = textParameterMutableState.value
             LabelParameters.TEXT5_POSITION -> labelSection.value.extraLabelParameters.value.text5Position.value = textParameterMutableState.value
             LabelParameters.LABEL_LABEL_NUMBER -> labelSection.value.extraLabelParameters.value.inscrLabelNumber.value = textParameterMutableState.value
             LabelParameters.LABEL_SCALE_NUMBER -> labelSection.value.extraLabelParameters.value.inscrScalesNumber.value = textParameterMutableState.value
            else -> {}
        }
    }}
    // Check box bound to printingEAN13, which the GET handler sets from bCTestLine.
    checkBoxRow(
        checked = labelSection.value.printingEAN13,
        text = "Печатать проверочную линию ШК EAN13"
    )
}

// Checks that decide whether the label parameter groups (main and extra label positions)
// are filled in correctly.
fun checkFilingLabelParam(param: LabelParametersValue, withH: Boolean = false): Boolean {
    // True for a disabled element, or for an enabled one with x and y non-empty and, when withH is
    // set, h non-empty as well. enabled == null counts as disabled, since null != true. Example:
    // enabled, x "3", y "" gives false; enabled, x "3", y "4", h "" with withH gives false.
    return param.enabled.value == true
            && param.x.value != ""
            && param.y.value != ""
            && (withH && param.h.value != "" || !withH)
            || param.enabled.value != true
}

/**
 * All 26 main elements must pass; only the EAN13 barcode also needs its height. The && chain stops
 * at the first element that fails.
 */
fun checkFillingMainLabelParam(mainLabelParameters: MutableState<MainLabelParameters>): Boolean {
    return checkFilingLabelParam(mainLabelParameters.value.itemNamePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.storeNamePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.datePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.timePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.expirationDatePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.massPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.tarePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.pricePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelNumberPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.scaleNumberPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.groupCodePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.messagePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.costPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.EAN13Position.value, true)
            && checkFilingLabelParam(mainLabelParameters.value.labelPackedPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelSellByPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelMassPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelPricePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.labelCostPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.image1Position.value)
            && checkFilingLabelParam(mainLabelParameters.value.image2Position.value)
            && checkFilingLabelParam(mainLabelParameters.value.rectUpperLeftCornerPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.rectLowerRightCornerPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.PLUPosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.codePosition.value)
            && checkFilingLabelParam(mainLabelParameters.value.sumOperationsAmountPosition.value)
}

/**
 * All 17 extra elements must pass, none of them with the height check.
 */
fun checkFillingExtraLabelParam(extraLabelParameters: MutableState<ExtraLabelParameters>): Boolean {
    return checkFilingLabelParam(extraLabelParameters.value.image3Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.image4Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.expirationDaysPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.manufacturingDatePosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.grossWeightPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.netWeightPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.grossEquivalentValuePosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.labelExpirationDaysPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.labelManufacturingDatePosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.labelGrossWeightPosition.value)
            && checkFilingLabelParam(extraLabelParameters.value.text1Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.text2Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.text3Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.text4Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.text5Position.value)
            && checkFilingLabelParam(extraLabelParameters.value.inscrLabelNumber.value)
            && checkFilingLabelParam(extraLabelParameters.value.inscrScalesNumber.value)
}

// Image tab of the label section: image file choice, image number, upload to the scales and preview
@Composable
fun labelImageTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    // Both flags are remembered; the path flag is recomputed on every composition, and the image
    // flag is set again below before each decode.
    val isValidPath = remember { mutableStateOf(false) }
    val isValidImage = remember { mutableStateOf(false) }
    // The path is valid only when a file was chosen, it exists and it is not a directory.
    isValidPath.value = labelSection.value.imagePath.isNotEmpty() && labelSection.value.imagePath[0].file.value.exists() &&
            !labelSection.value.imagePath[0].file.value.isDirectory
    Row(
        modifier = Modifier.fillMaxWidth().padding(0.dp, 0.dp, 0.dp, 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Shows the absolute path only while it is valid. Typed text is taken only when it names
        // an existing file and a file entry exists to hold it, so a half-typed path changes
        // nothing and the field keeps showing the stored path.
        TextField(
            value = if (isValidPath.value) labelSection.value.imagePath[0].file.value.absolutePath else "",
            onValueChange = {
                if (File(it).exists() && labelSection.value.imagePath.isNotEmpty())
                    labelSection.value.imagePath[0].file.value = File(it)
            },
            modifier = Modifier.weight(1f),
            label = { Text("Путь к изображению") },
            isError = !isValidPath.value && isValidImage.value,
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrect = false,
                keyboardType = KeyboardType.Text
            )
        )
        // The filter list has one extension filter per image format ImageIO can read, lowercased
        // and deduplicated, so "JPG" and "jpg" give a single "jpg" filter.
        chooseFileButton(
            scope = scope,
            files = labelSection.value.imagePath,
            fileDialogType = FileDialogType.OPEN_FILE,
            currentDirectory = labelSection.value.currentDirectory,
            filter = ImageIO.getReaderFormatNames().map { it.lowercase(Locale.ROOT) }.distinct().map {
                FileNameExtensionFilter(it, it)
            }
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(0.dp, 0.dp, 0.dp, 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // Image number menu with choices 1 to 4; the button shows the stored number.
            val expanded = remember { mutableStateOf(false) }
            customButtonForList(
                text = labelSection.value.imageNumber.value.toInt().toString(),
                label = "№ изображения",
                iconRight = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
                onClick = {
                    expanded.value = true
                }
            )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                (1..4).forEach { index ->
                    DropdownMenuItem(
                        modifier = Modifier.height(30.dp),
                        onClick = {
                            labelSection.value.imageNumber.value = index
                            expanded.value = false
                        }
                    ) {
                        Text(index.toString())
                    }
                }
            }
        }
        Column(
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // SEND is enabled only for a valid path, a decoded image and a live connection. On
            // click, loadImage is evaluated first as an argument, sending the packed pixels with
            // the stored width, height and image number, and its code is then passed to
            // changeRequestResult under LOAD_IMAGE.
            requestButton(
                Enabled = mutableStateOf(
                    isValidPath.value && isValidImage.value && connectData.value.isConnected.value
                ),
                buttonType = ButtonTypeIcon.SEND,
                click = {
                    changeRequestResult(
                        scope = scope,
                        driver = driver,
                        connectData = connectData,
                        command = CommandType.LOAD_IMAGE.str,
                        resultCode = loadImage(
                            driver,
                            ImageData(
                                labelSection.value.pixelsArray.value,
                                labelSection.value.imageWidth.value.toInt(),
                                labelSection.value.imageHeight.value.toInt(),
                                labelSection.value.imageNumber.value.toInt()
                            )
                        )
                    )
                }
            )
        }
    }
    // Reset to true before every decode; blackWhiteBufferedImageFromFile is handed this flag, and
    // its value afterwards decides between the preview and clearing the path flag.
    isValidImage.value = true
    if (isValidPath.value) {
        val imgFile = mutableStateOf(labelSection.value.imagePath[0].file.value)
        val blackNWhite = blackWhiteBufferedImageFromFile(
            imgFile = imgFile,
            isValidImage = isValidImage
        )
        // Width and height are stored divided by 8 with integer division; a 203 by 100 image gives
        // 25 and 12, and the remainder is dropped from the stored counts.
        labelSection.value.imageWidth.value = (blackNWhite.value.width / 8)
        labelSection.value.imageHeight.value = blackNWhite.value.height / 8
        // Packed pixel bytes from the black-and-white image, kept in the shared state for the SEND
        // button to upload.
        labelSection.value.pixelsArray.value = getByteArrayFromBufferedImage(blackNWhite)
        // A decoded image is shown at full size; otherwise the path flag is cleared too, which
        // keeps SEND disabled.
        if (isValidImage.value)
            Image(
                bitmap = imageBitmapFromBufferedImage(
                    imgFile = imgFile,
                    bufIMg = blackNWhite
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        else
            isValidPath.value = isValidImage.value
    }
}

/**
 * Turns a BufferedImage into a Compose bitmap by encoding it with ImageIO, using the file
 * extension as the format name, and decoding those bytes with Skia. A file named "photo" with no
 * dot gives "" as the format. Any exception on the way ends in a blank 1 by 1 bitmap, so the
 * caller always gets an image to draw.
 */
fun imageBitmapFromBufferedImage(
    imgFile: MutableState<File>,
    bufIMg: MutableState<BufferedImage>
): ImageBitmap {
    return try {
        val byteArrayOutputStream = ByteArrayOutputStream()

        ImageIO.write(
            bufIMg.value, imgFile.value.name.substringAfterLast('.', ""), byteArrayOutputStream
        )

        org.jetbrains.skia.Image.makeFromEncoded(byteArrayOutputStream.toByteArray()).toComposeImageBitmap()


    } catch (e: Exception) {
        ImageBitmap(1, 1)
    }
}

/**
 * Reads the list of available fonts from the scales and returns the driver error code, or -1
 * without a request in broadcast mode, where commandResults gets the driver's description of -1
 * instead. The code is passed to changeRequestResult under GET_AVAILABLE_FONTS. It is called from
 * an IO coroutine, which is why the list update below runs in its own snapshot.
 */
fun getFontList(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>,
): Int {
    if (notBroadcastModeCheck(connectData)) {

        val res: MertechPrintScalesDriver.DriverResult = getAvailableFonts(driver)
        changeRequestResult(
            scope, driver, connectData, CommandType.GET_AVAILABLE_FONTS.str, res.isError()
        )

        // The font list is replaced only on success and otherwise keeps its previous value. Both
        // steps land together, so an open font menu never sees the list empty.
        if (res.isError() == 0) Snapshot.withMutableSnapshot {
            labelSection.value.fontList.clear()
            // fontList receives the elements of res.boolValue in order, one entry each.
            labelSection.value.fontList.addAll(res.boolValue.toList())
        }

        return res.isError()
    } else {
        connectData.value.commandResults.value = getErrorDescription(driver, -1)
        return -1
    }
}

// Пункт меню параметров этикетки: SEND записывает таблицы в весы (форматы 1-10 нередактируемые),
// GET читает параметры выбранного формата
fun labelParametersButtonClick(
    expanded: MutableState<Boolean>,
    button: LabelParametersButton,
    scope: CoroutineScope,
    labelSection: MutableState<LabelSectionInfo>,
    dialogErrorIsOpen: MutableState<Boolean>,
    driver: MutableState<MertechPrintScalesDriver>,
    connectData: MutableState<ScaleConnectData>,
) {
    // Closes the menu before acting, so it shuts even when SEND opens the error dialog instead of
    // sending.
    expanded.value = false
    when (button) {
        LabelParametersButton.SEND -> {
            // Format codes 0 to 9 are the ones the dialog calls templates 1 to 10; they open the
            // dialog, and any other code sends the tables from an IO coroutine.
            if (labelSection.value.labelFormat.value in 0..9) dialogErrorIsOpen.value = true
            else scope.launch(Dispatchers.IO) { sendLabelParams(labelSection, driver, scope, connectData) }
        }
        // GET runs four requests in turn on an IO coroutine: the main parameters, the extra
        // parameters, fonts and alignment. Each result goes to changeRequestResult and is applied
        // only on 0, and each request runs even if an earlier one failed.
        LabelParametersButton.GET -> scope.launch(Dispatchers.IO) {
            // Format and both groups are captured once at the start, so every request asks for the
            // same format and writes into the same parameter objects.
            val format = labelSection.value.labelFormat.value
            val main = labelSection.value.mainLabelParameters.value
            val extra = labelSection.value.extraLabelParameters.value
            val res = getParamsLabel(driver, format)
            changeRequestResult(scope, driver, connectData, CommandType.GET_PARAMS_LABEL.str, res.resultCode)
            // On success the paper length and 26 coordinate pairs are written through
            // readLabelParam; the rectangle corners take rectUpPos and rectBottomPos as x and
            // rectLeftPos and rectRightPos as y. Barcode height: 20 gives "12", null gives 8 - 8 =
            // "0", and 5 gives -3, raised to "0".
            if (res.resultCode == 0) with(res) {
                labelSection.value.paperLength.value = labelLength.toString()
                listOf(main.itemNamePosition to (goodsNameXPos to goodsNameYPos), main.storeNamePosition to (shopNameXPos to shopNameYPos),
                    main.datePosition to (dateXPos to dateYPos), main.timePosition to (timeXPos to timeYPos),
                    main.expirationDatePosition to (shelfLifeXPos to shelfLifeYPos), main.massPosition to (weightXPos to weightYPos),
                    main.tarePosition to (tareXPos to tareYPos), main.pricePosition to (priceXPos to priceYPos),
                    main.labelNumberPosition to (labelNumberXPos to labelNumberYPos), main.scaleNumberPosition to (scalesNumberXPos to scalesNumberYPos),
                    main.groupCodePosition to (groupCodeXPos to groupCodeYPos), main.messagePosition to (messageXPos to messageYPos),
                    main.costPosition to (costXPos to costYPos), main.EAN13Position to (bCXPos to bCYPos),
                    main.labelPackedPosition to (inscrPackageXPos to inscrPackageYPos), main.labelSellByPosition to (inscrShelfLifeXPos to inscrShelfLifeYPos),
                    main.labelMassPosition to (inscrWeightXPos to inscrWeightYPos), main.labelPricePosition to (inscrPriceXPos to inscrPriceYPos),
                    main.labelCostPosition to (inscrCostXPos to inscrCostYPos), main.image1Position to (picture1XPos to picture1YPos),
                    main.image2Position to (picture2XPos to picture2YPos), main.rectUpperLeftCornerPosition to (rectUpPos to rectLeftPos),
                    main.rectLowerRightCornerPosition to (rectBottomPos to rectRightPos), main.PLUPosition to (pLUNumberXPos to pLUNumberYPos),
                    main.codePosition to (itemCodeXPos to itemCodeYPos), main.sumOperationsAmountPosition to (sumCountXPos to sumCountYPos),
                ).forEach { (param, xy) -> readLabelParam(param, xy.first, xy.second) }
                // высота ШК записывается с прибавкой 8
                main.EAN13Position.value.h.value = ((bCHeight ?: 8) - 8).coerceAtLeast(0).toString()
            }
            // Second request, for the extra group; it is sent whatever the first request returned.
            val ex = getParamsLabelEx(driver, format)
            changeRequestResult(scope, driver, connectData, CommandType.GET_ADDING_PARAMS_LABEL.str, ex.error)
            // Writes the 17 extra coordinate pairs and sets the check line box when bCTestLine is
            // exactly 1; any other value clears it.
            if (ex.error == 0) with(ex) {
                listOf(extra.image3Position to (picture3XPos to picture3YPos), extra.image4Position to (picture4XPos to picture4YPos),
                    extra.expirationDaysPosition to (expiryDateXPos to expiryDateYPos), extra.manufacturingDatePosition to (manufacturedDataXPos to manufacturedDataYPos),
                    extra.grossWeightPosition to (bruttoXPos to bruttoYPos), extra.netWeightPosition to (nettoXPos to nettoYPos),
                    extra.grossEquivalentValuePosition to (currEquivXPos to currEquivYPos), extra.labelExpirationDaysPosition to (inscrExpiryXPos to inscrExpiryYPos),
                    extra.labelManufacturingDatePosition to (inscrManufacturedXPos to inscrManufacturedYPos), extra.labelGrossWeightPosition to (inscrBruttoXPos to inscrBruttoYPos),
                    extra.text1Position to (staticText1XPos to staticText1YPos), extra.text2Position to (staticText2XPos to staticText2YPos),
                    extra.text3Position to (staticText3XPos to staticText3YPos), extra.text4Position to (staticText4XPos to staticText4YPos),
                    extra.text5Position to (staticText5XPos to staticText5YPos), extra.inscrLabelNumber to (inscrLabelNumberXPos to inscrLabelNumberYPos),
                    extra.inscrScalesNumber to (inscrScalesNumberXPos to inscrScalesNumberYPos),
                ).forEach { (param, xy) -> readLabelParam(param, xy.first, xy.second) }
                labelSection.value.printingEAN13.value = bCTestLine == 1
            }
            // шрифты и выравнивание - в том же порядке 36 элементов, что и при записи
            val withFont = listOf(main.itemNamePosition, main.storeNamePosition, main.datePosition, main.timePosition, main.expirationDatePosition,
                main.massPosition, main.tarePosition, main.pricePosition, main.labelNumberPosition, main.scaleNumberPosition, main.groupCodePosition,
                main.messagePosition, main.costPosition, main.labelPackedPosition, main.labelSellByPosition, main.labelMassPosition,
                main.labelPricePosition, main.labelCostPosition, main.PLUPosition, main.codePosition, main.sumOperationsAmountPosition,
                extra.expirationDaysPosition, extra.manufacturingDatePosition, extra.grossWeightPosition, extra.netWeightPosition,
                extra.grossEquivalentValuePosition, extra.labelExpirationDaysPosition, extra.labelManufacturingDatePosition,
                extra.labelGrossWeightPosition, extra.text1Position, extra.text2Position, extra.text3Position, extra.text4Position,
                extra.text5Position, extra.inscrLabelNumber, extra.inscrScalesNumber)
            // The 36 font values are matched to withFont by position; zip stops at the shorter
            // list, and a null value leaves that element's font number unchanged.
            val fonts = getFontsItems(driver, format)
            changeRequestResult(scope, driver, connectData, CommandType.GET_FONTS_ITEMS_LABEL.str, fonts.errorCode)
            if (fonts.errorCode == 0) withFont.zip(fonts.values()).forEach { (param, v) -> v?.let { param.value.fontNumber.value = it } }
            // Alignment is matched the same way, by position over the same 36 elements, with nulls
            // skipped.
            val aligns = getAlignItems(driver, format)
            changeRequestResult(scope, driver, connectData, CommandType.EXT_GET_ALIGN_PARAMS_LABEL.str, aligns.errorCode)
            if (aligns.errorCode == 0) withFont.zip(aligns.values()).forEach { (param, v) -> v?.let { param.value.align.value = it } }
        }
    }
}

// Строка таблицы из прочитанных с весов координат (обратно sendLabelParams): Y = 0 - элемент выключен,
// иначе элемент включён и Y записан на 1 больше
fun readLabelParam(param: MutableState<LabelParametersValue>, x: Int?, y: Int?) {
    // Enabled when y is present and non-zero; a missing y counts as 0.
    param.value.enabled.value = (y ?: 0) != 0
    // A missing x is shown as "0".
    param.value.x.value = (x ?: 0).toString()
    // A non-zero y is shown one less than read, so 11 becomes "10"; a zero or missing y is shown
    // as "0", which the extra table colours dark gray. The !! cannot throw here because the
    // condition already ruled out null.
    param.value.y.value = if ((y ?: 0) != 0) (y!! - 1).toString() else "0"
}

/**
 * Lists the 36 font or alignment values in the same order as withFont, which is zipped against it
 * by position: entry 21, expiryDate, pairs with extra.expirationDaysPosition, and reordering
 * either list moves values onto the wrong elements.
 */
private fun LabelParamsIntValue.values() = listOf(goodsName, shopName, date, time, shelfLife, weight, tare, price, labelNumber,
    scalesNumber, groupCode, message, cost, inscrPackage, inscrShelfLife, inscrWeight, inscrPrice, inscrCost, PLUNumber, itemCode,
    sumCount, expiryDate, manufacturedDate, brutto, netto, currEquiv, inscrExpiry, inscrManufactured, inscrBrutto, staticText1,
    staticText2, staticText3, staticText4, staticText5, inscrLabelNumber, inscrScalesNumber)
