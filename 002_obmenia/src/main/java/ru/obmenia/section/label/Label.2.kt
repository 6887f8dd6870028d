package ru.obmenia.section.label

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.checkBoxRow
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.infoDialog
import ru.obmenia.elements.menuButton
import ru.obmenia.main.AppColors
import ru.obmenia.main.LabelFormatType
import ru.obmenia.main.LabelParameters
import ru.obmenia.main.LabelParametersButton
import ru.obmenia.main.notBroadcastModeCheck
import driver.MertechPrintScalesDriver

/**
 * This is a file-level nullable flag, so null is a third state apart from true and false, and it
 * is shared by everything that reads it.
 */
var labelWaitingSend: Boolean? = null

/**
 * Every field is a nullable string state. The defaults pick zone "1" and file "01", and the
 * operation code defaults to "1".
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
 * Holds one state per row of the main table, 26 in all, each created with its own LabelParameters
 * type. The fields are var, so a whole row state can be swapped. The type stored in each value is
 * what the write-back in labelFormatTab uses to find its field.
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
 * Holds one state per row of the extra table, 17 in all, each created with its own LabelParameters
 * type. These are the rows at enum positions after 25.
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
 * Holds all state of the label tab. labelFormat is compared with LabelFormatType.secondCode, and
 * null matches no format. paperLength is kept as text so that empty can mean "not set" and block
 * sending. localDataZone starts as an empty list of byte arrays.
 */
data class LabelSectionInfo(
    val labelFormat: MutableState<Int?> = mutableStateOf(0),
    val paperLength: MutableState<String> = mutableStateOf(""),
    val mainLabelParameters: MutableState<MainLabelParameters> = mutableStateOf(MainLabelParameters()),
    val extraLabelParameters: MutableState<ExtraLabelParameters> = mutableStateOf(ExtraLabelParameters()),
    val storeCodeScales: MutableState<Int> = mutableStateOf(0),
    val printingEAN13: MutableState<Boolean> = mutableStateOf(false),
    val localDataZone: MutableState<List<ByteArray>> = mutableStateOf(emptyList())
)

/**
 * This is a file-level buffer that starts empty. Whatever assigns it replaces the previous array
 * for every reader.
 */
var byteArrayResultLabel: ByteArray = byteArrayOf()

/**
 * Builds the label tab from top to bottom. It shows a header row with format, paper length and
 * menu, then the column titles, the main parameter table, the extra parameter table, and finally
 * the EAN13 check-line option. Every edit goes straight into labelSection's states.
 */
@Composable
fun labelFormatTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver?>
) {
    var labelFormatExpanded = remember { mutableStateOf(false)}
    var labelButtonExpanded = remember { mutableStateOf(false)}
    var labelParametersButton = LabelParametersButton.values()

    Row (
        modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp).fillMaxWidth().height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With weight 1 this column takes the row width left after the paper length field and the
        // 80 dp menu column.
        Column (
            modifier = Modifier.padding(0.dp, 0.dp, 5.dp, 0.dp).weight(1f).fillMaxHeight().background(color = AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            customButtonForList(
                name = LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)?.title ?: "",
                hint = "Формат этикетки",
                { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                onClick = { labelFormatExpanded.value = true }
            )
            // The menu is focusable so it can take focus while it is open. Picking an item or
            // dismissing the menu closes it through labelFormatExpanded.
            DropdownMenu(
                expanded = labelFormatExpanded.value,
                onDismissRequest = { labelFormatExpanded.value = false },
                focusable = true,
            ) {
                LabelFormatType.values().forEach {
                    // Formats whose secondCode is -1 are left out of the menu. They can still
                    // exist in LabelFormatType but cannot be chosen here.
                    if (it.secondCode != -1) {
                        DropdownMenuItem(
                            onClick = {
                                labelFormatItemClick(labelSection, it, labelFormatExpanded)
                            },
                            modifier = Modifier.height(30.dp)
                        ) {
                            labelFormatItemText(it)
                        }
                    }
                }
            }
        }
        // The fixed 225 dp width leaves the format column, which has weight 1, to take the rest of
        // the row.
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
            // This is remembered inside the menu column, so the dialog flag survives recomposition
            // of this tab but not its removal.
            var dialogErrorIsOpen = remember { mutableStateOf(false) }
            menuButton(
                isExpanded = labelButtonExpanded
            )
            DropdownMenu(
                expanded = labelButtonExpanded.value,
                onDismissRequest = { labelButtonExpanded.value = false },
            ) {
                labelParametersButton.forEach {
                    DropdownMenuItem(
                        onClick = {
                            labelParametersButtonClick(labelButtonExpanded, it, scope,  labelSection, dialogErrorIsOpen, driver, connectData)
                        },
                        enabled = when (it) {
                            LabelParametersButton.GET -> {
                                // GET depends only on notBroadcastModeCheck. It does not check the
                                // connection flag that SEND requires.
                                notBroadcastModeCheck(connectData)
                            }
                            // SEND is enabled only when both parameter sets pass their fill
                            // checks, the paper length is not empty, and the scale reports a
                            // connection. Clearing the paper length field therefore disables
                            // sending at once.
                            LabelParametersButton.SEND -> {
                                checkFillingMainLabelParam(labelSection.value.mainLabelParameters)
                                        && checkFillingExtraLabelParam(labelSection.value.extraLabelParameters)
                                        && labelSection.value.paperLength.value != ""
                                        && connectData.value.isConnected.value
                            }
                        }
                    ) {
                        labelParametersButtonText(it)
                    }
                }
            }
            // The dialog's visibility follows dialogErrorIsOpen alone. It stays hidden until
            // something sets that state to true.
            infoDialog(
                isOpen = dialogErrorIsOpen,
                dialogText = "Шаблоны с 1 по 10 нередактируемые!",
                dialogTitle = "Ошибка записей параметров этикетки",
            )
        }
    }
    Row (
        modifier = Modifier.fillMaxWidth().padding(0.dp, 0.dp, 0.dp, 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight with fill takes up whatever width the five fixed title boxes leave over.
        Box (
            modifier = Modifier.weight(1f, true).background(color = AppColors.DARK_LILAC.value).height(35.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text("Объект этикетки", modifier = Modifier.padding(10.dp, 0.dp, 0.dp, 0.dp), color = AppColors.WHITE.value, fontSize = 11.sp, maxLines = 1, style = TextStyle(fontWeight = FontWeight.Bold))
        }
        // заголовок столбца и его ширина
        val list = listOf("Шрифт" to 70, "Позицион." to 70, "По X, мм" to 80, "По Y, мм" to 80, "Высота" to 80)
        list.forEach {
            Box (
                modifier = Modifier.width(it.second.dp).padding(5.dp, 0.dp, 0.dp, 0.dp).background(color = AppColors.DARK_LILAC.value).height(35.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(it.first, color = AppColors.WHITE.value, fontSize = 11.sp, maxLines = 1, style = TextStyle(fontWeight = FontWeight.Bold))
            }
        }
    }
    // Rows are split by enum position, not by type. Positions 0 to 25 form this main table and
    // anything after goes to the extra table below. So the first 26 LabelParameters constants must
    // be exactly the 26 handled in this `when`, in any order. Inserting a new constant before them
    // shifts one of them into the extra table.
    LabelParameters.values().forEachIndexed { idx, it -> if (idx <= 25) {
        // For each mapped type this picks the existing state object in mainLabelParameters, so
        // edits made in the row land directly in labelSection.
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
        // Row color rule for the main table. A disabled row is dark gray whatever it holds. An
        // enabled row is lilac only when X and Y are filled, and EAN13 also needs a height. Any
        // other enabled row is red, marking a field that still needs input.
        val colorParameters = if (textParameterMutableState.value.enabled.value == true) { // если поле включено
            if ((textParameterMutableState.value.type != LabelParameters.EAN13_POSITION && textParameterMutableState.value.x.value != "" && textParameterMutableState.value.y.value != "")
                || (textParameterMutableState.value.type == LabelParameters.EAN13_POSITION && textParameterMutableState.value.x.value != "" && textParameterMutableState.value.y.value != "" && textParameterMutableState.value.h.value != "")
            ) AppColors.DARK_LILAC.value else AppColors.RED.value
        } else {
            AppColors.DARK_GRAY.value
        }
        // The color is wrapped in a new state on every recomposition, so the row always gets the
        // color computed just above. The row's action runs tableRowAction on the IO dispatcher,
        // which keeps the work off the UI thread.
        tableFontValuesRow(
            colorText = mutableStateOf(colorParameters),
            idx = mutableStateOf(idx),
            labelParametersValue = textParameterMutableState,
            labelSection = labelSection,
            tableRowAction = {scope.launch(Dispatchers.IO) {tableRowAction(scope, connectData, labelSection, driver)}}
        )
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
    // This covers the constants after position 25. It must stay the complement of the main table's
    // condition, so that every constant appears in exactly one table.
    LabelParameters.values().forEachIndexed { idx, it -> if (idx > 25) {
        // For each mapped type this picks the existing state object in extraLabelParameters, so
        // edits made in the row land directly in labelSection.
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
        // The extra table has no enabled flag. An empty X or Y makes the row red. A Y of exactly
        // the string "0" makes it dark gray, and any other filled pair makes it lilac. The check
        // compares text, so "00" counts as nonzero and shows lilac.
        val colorParameters = if (textParameterMutableState.value.x.value  != "" && textParameterMutableState.value.y.value  != "") { // если заполнено по x, y
            if (textParameterMutableState.value.y.value  != "0") AppColors.DARK_LILAC.value else AppColors.DARK_GRAY.value
        } else {
            AppColors.RED.value
        }
        // This uses the same row composable and IO dispatch as the main table. Only the color rule
        // above differs.
        tableFontValuesRow(
            colorText = mutableStateOf(colorParameters),
            idx = mutableStateOf(idx),
            labelParametersValue = textParameterMutableState,
            labelSection = labelSection,
            tableRowAction = {scope.launch(Dispatchers.IO) {tableRowAction(scope, connectData, labelSection, driver)}}
        )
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
    // The check-line option is stored in printingEAN13. It is separate from the EAN13 row's own
    // enabled flag.
    checkBoxRow(
        isChecked = labelSection.value.printingEAN13,
        text = "Печатать проверочную линию ШК EAN13"
    )
}
