/*
 * Builds Compose table cells for editing label parameters: clamped integer text fields, a
 * font-size chooser and an alignment chooser, plus a row that lays these out for one parameter.
 * Every cell reads and writes a MutableState supplied by the caller, so an edit lands straight in
 * the caller's parameter object and the next recomposition shows it. tableFontValuesRow hands
 * fields of param.value to the cells and shows the font and alignment cells only when the
 * LabelParameters entry found for rowIndex has presenceFont. It shows the height field only for
 * EAN13_POSITION. Font availability comes from labelSection.value.fontList, matched by index to
 * FontType declaration order, and getFontsList is only triggered from the font menu.
 */
package ru.obmenia.section.label

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import ru.obmenia.main.AppColors
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import ru.obmenia.main.FontType
import ru.obmenia.main.AlignType
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.graphics.Color
import ru.obmenia.elements.customCheckBox
import ru.obmenia.main.LabelParameters

// Editable numeric table cell: the arrow keys step the value, typed input is clamped to [min, max].
@Composable
fun tableTextFieldCell(
    str: MutableState<String>,
    min: Int,
    max: Int,
    enabled: MutableState<Boolean> = mutableStateOf(true)
) {
    // All four corner radii are 0 dp, which gives the field square corners.
    val shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp)
    // The change handler keeps only text that parses as Int, or empty text, and then clamps it.
    // Any other text leaves str untouched, so the field keeps its old text. With min 0 and max 53,
    // typing "75" stores "75" and then overwrites it with "53". Typing "-3" ends as "0". A lone
    // "-" or "1a" is dropped.
    TextField(value = str.value, onValueChange = {
        if ((it.toIntOrNull() != null) || (it == "")) {
            str.value = it
        }

        if (it.toIntOrNull() != null) {
            // Clamping runs after the raw value was stored, so an out-of-range value is replaced
            // within the same callback.
            if (it.toInt() < min) {
                str.value = min.toString()
            }
            if (it.toInt() > max) {
                str.value = max.toString()
            }
        }
    }, enabled = (enabled.value == true), modifier = Modifier.fillMaxWidth().onKeyEvent {
        // Arrow stepping needs the current text to parse. Empty text fails toIntOrNull, so arrows
        // do nothing while the field is empty, which is also when isError is true.
        if (str.value.toIntOrNull() != null && str.value != "") {

            // Up adds 1 only when the result stays within max, so at 53 with max 53 the press
            // leaves the value unchanged.
            if ((it.key == Key.DirectionUp) && ((str.value.toInt() + 1) <= max)) {
                str.value = (str.value.toInt() + 1).toString()
            }

            // Down mirrors Up against min, so the value never steps below min.
            if ((it.key == Key.DirectionDown) && ((str.value.toInt() - 1) >= min)) {
                str.value = (str.value.toInt() - 1).toString()
            }

        }

        // Every key event is reported to Compose as handled, whatever the key.
        true

    }, readOnly = false, isError = (str.value == ""), singleLine = true, maxLines = 1, shape = shape)
}

// Number field in a full-size column. Typed values are clamped to [min, max],
// non-numeric input is rejected, the arrow keys step the value and space strips whitespace.
@Composable
fun tableBasicNumberField(str : MutableState<String> , min : Int , max : Int , enabled : MutableState<Boolean> = mutableStateOf(true) , textAlign : TextAlign = TextAlign.Center , isError:Boolean = false) {
    // The column fills the space its parent gives it, centres the field vertically and paints the
    // light gray cell background.
    Column(
        modifier = Modifier.background(AppColors.LIGHT_GRAY.value).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The callbacks are remembered with keys str, min and max, so they are rebuilt when the
        // state object or the bounds change and don't keep clamping to old bounds. Text colour is
        // dark gray when disabled, and otherwise red when isError is true, else black. Empty text
        // is never marked as an error here; only the isError argument does that.
        BasicTextField(
            value = str.value,
            onValueChange = remember(str, min, max) { { it: String ->
                if (it.toIntOrNull() == null && it != "") {
                    // Reassign the old value so the field drops the rejected input
                    val temp = str.value
                    // MutableState ignores a write equal to its current value. Writing "  " first
                    // means the state does change twice, and the old text is written back as a
                    // real update.
                    str.value = "  "
                    str.value = temp
                }
                else{
                    // Empty text also takes this branch, so the field can be cleared completely.
                    // Arrow stepping then stays inactive until a number is typed.
                    str.value = it
                }
                // With min 0 and max 120, typing "130" is stored first and then replaced by "120".
                // A negative number is raised to min the same way.
                if (it.toIntOrNull() != null && it.toInt() < min){
                    str.value = min.toString()
                }

                if (it.toIntOrNull() != null && it.toInt() > max){
                    str.value = max.toString()
                }

            } },
            modifier = Modifier
                .padding(horizontal = 10.dp , vertical = 4.dp)
                .fillMaxWidth()
                .onKeyEvent(remember(str, max, min) { { it: KeyEvent ->
                    if (str.value.toIntOrNull() != null && str.value!=""){
                        // Up and Down change the value by one and stay within [min, max]. At a
                        // bound the press is ignored rather than wrapped.
                        if (it.key == Key.DirectionUp){
                            if (str.value.toInt()+1 <= max){
                                str.value = (str.value.toInt()+1).toString()
                            }
                        }
                        if (it.key == Key.DirectionDown){
                            if (str.value.toInt()-1 >= min){
                                str.value = (str.value.toInt()-1).toString()
                            }
                        }
                        if (it.key == Key.Spacebar){
                            str.value = str.value.filter { !it.isWhitespace() }
                        }
                    }
                    // Returning false leaves the event unconsumed, so other key handlers still
                    // receive it. tableTextFieldCell returns true instead.
                    false
                } }),
            enabled = enabled.value,
            readOnly = false,
            textStyle = TextStyle(
                color = if (enabled.value) {if (!isError) AppColors.BLACK.value else AppColors.RED.value} else AppColors.DARK_GRAY.value,
                fontSize = 16.sp,
                textAlign = textAlign
            ),
            singleLine = true,
            maxLines = 3,

            )





    }


}

/**
 * Shows the selected font as width x height and opens a menu of every FontType when tapped while
 * enabled. Fonts flagged true in list can be picked and write their code into str. The others are
 * drawn gray and can't be picked. list must hold at least FontType.values().size entries, because
 * list[index] is read for each of them and a shorter list throws IndexOutOfBoundsException.
 */
@Composable
fun tableFontChooseCell(
    str: MutableState<Int>,
    list: List<Boolean>,
    enabled: MutableState<Boolean>,
    getFontsList: () -> Unit
) {
    // The open/closed flag is remembered per cell instance. Nothing outside this composable sets
    // it.
    val expanded = remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.Top,
        modifier = Modifier.clickable {
            // While disabled, a tap is ignored and the menu stays closed, so str can't change
            // through this cell.
            if (enabled.value) {
                expanded.value = true
            }
        }
    ) {
        // A code that matches no FontType yields null, and the cell then shows "??x??" instead of
        // a size.
        val fontCurrent = FontType.getByCodeOrNull(str.value)
        Box(
            modifier = Modifier.fillMaxSize().background(AppColors.LIGHT_GRAY.value),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = if (fontCurrent != null) "${fontCurrent.width}x${fontCurrent.height}" else "??x??",
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                fontSize = 11.sp,
                maxLines = 1,
                color = if (enabled.value) AppColors.BLACK.value else AppColors.DARK_GRAY.value
            )
        }

        // The menu is anchored to the Row that owns it and closes on outside dismissal through
        // onDismissRequest.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            // Запрос списка доступных шрифтов весов (до него все шрифты отмечены доступными).
            // This click neither closes the menu nor changes str. Only getFontsList is called.
            DropdownMenuItem(
                modifier = Modifier.height(30.dp).width(320.dp).background(AppColors.DARK_LILAC.value),
                onClick = { getFontsList() },
                content = { Text("Загрузить список шрифтов", color = AppColors.BLACK.value) }
            )
            // The index is the position in FontType declaration order and is used as the position
            // in list, so list must follow that same order.
            FontType.values().forEachIndexed { index, fontType ->
                if (list[index]) {
                    // An available font stores its code in str and closes the menu in one click.
                    DropdownMenuItem(
                        modifier = Modifier.height(30.dp),
                        onClick = {
                            str.value = fontType.code
                            expanded.value = false
                        },
                        content = {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier.width(80.dp).height(28.dp).fillMaxSize()
                                        .background(AppColors.LIGHT_GRAY.value),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "${fontType.width}x${fontType.height}",
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        fontSize = 11.sp,
                                        color = AppColors.BLACK.value
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                // Preview glyph size derived from the font height in printer dots
                                val dpiAnother = 203
                                // dpiAnother is treated as dots per inch. Dividing by 25.4 mm per
                                // inch gives about 7.99 dots per millimetre.
                                val sizePer1mm = dpiAnother.toDouble() / 25.4
                                val sizeInDots = fontType.height
                                val sizeInMm = sizeInDots.toDouble() / sizePer1mm
                                // The millimetre height times 3 is truncated to an Int and used as
                                // sp. For a height of 24 dots, 24 / 7.99 ≈ 3.00 mm, times 3 ≈
                                // 9.01, so the preview is 9 sp. A 16-dot font gives about 2.00 mm,
                                // which becomes 6 sp.
                                val sizeInPixels = (sizeInMm * 3).toInt()
                                Box(
                                    modifier = Modifier.fillMaxSize().height(24.dp).background(AppColors.LIGHT_GRAY.value),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "A",
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        fontSize = sizeInPixels.sp,
                                        color = AppColors.BLACK.value
                                    )
                                }
                            }
                        }
                    )
                } else {
                    // An unavailable font is drawn in dark gray. Clicking it only closes the menu
                    // and leaves str unchanged.
                    DropdownMenuItem(
                        modifier = Modifier.height(30.dp),
                        onClick = { expanded.value = false },
                        content = {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier.width(80.dp).height(28.dp).fillMaxSize()
                                        .background(AppColors.LIGHT_GRAY.value),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "${fontType.width}x${fontType.height}",
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        fontSize = 11.sp,
                                        color = AppColors.DARK_GRAY.value
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                // Preview glyph size derived from the font height in printer dots
                                val dpiAnother = 203
                                // The preview size is worked out exactly as for available fonts,
                                // so both kinds of entry line up at the same glyph size.
                                val sizePer1mm = dpiAnother.toDouble() / 25.4
                                val sizeInDots = fontType.height
                                val sizeInMm = sizeInDots.toDouble() / sizePer1mm
                                val sizeInPixels = (sizeInMm * 3).toInt()
                                Box(
                                    modifier = Modifier.fillMaxSize().height(24.dp).background(AppColors.LIGHT_GRAY.value),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "A",
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        fontSize = sizeInPixels.sp,
                                        color = AppColors.DARK_GRAY.value
                                    )
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Shows the alignment for the code in str and, when enabled, opens a menu of every AlignType.
 * Choosing an entry writes its code into str and closes the menu.
 */
@Composable
fun tableAlignChooseCell(
    str: MutableState<Int>,
    enabled: MutableState<Boolean>,
) {
    // The menu flag is local to this cell, like the one in tableFontChooseCell.
    val expanded = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .clickable {
                if (enabled.value) {
                    expanded.value = true
                }
            }
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.LIGHT_GRAY.value),
            contentAlignment = Alignment.Center,
        ) {
            // A code with no matching AlignType shows an empty label instead of failing.
            Text(
                text = AlignType.getByCodeOrNull(str.value)?.str ?: "",
                modifier = Modifier.fillMaxWidth(),
                color = if (enabled.value) AppColors.BLACK.value else AppColors.DARK_GRAY.value,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }

        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
            },
        ) {
            // Every AlignType value is listed. Unlike the font menu, no availability list filters
            // the entries.
            for (item in AlignType.values()) {
                DropdownMenuItem(
                    onClick = {
                        str.value = item.code
                        expanded.value = false
                    },
                    modifier = Modifier
                        .height(30.dp),
                ) {
                    Text(
                        text = item.str,
                        fontSize = 12.sp,
                        lineHeight = 12.sp,
                    )
                }
            }
        }
    }
}

/**
 * One table row for a label parameter: an enable checkbox with the title, then optional font and
 * alignment choosers, then x and y fields, and a height field for EAN-13 only. Each cell receives
 * param.value.enabled as its enabled state.
 */
@Composable
fun tableFontValuesRow(
    textColor: MutableState<Color>,
    rowIndex: MutableState<Int>,
    param: MutableState<LabelParametersValue>,
    labelSection: MutableState<LabelSectionInfo>,
    getFontsList: () -> Unit,
) {
    // The row is 30 dp tall with 5 dp below it, and every cell fills that height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 5.dp)
            .height(30.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title block has weight 1 and takes whatever width the fixed boxes leave. Those boxes
        // total 70 + 70 + 80 + 80 + 80 = 380 dp, padding included.
        Row(
            modifier = Modifier
                .weight(weight = 1f, fill = true)
                .fillMaxHeight()
                .background(
                    AppColors.GRAY.value
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.width(28.dp).height(25.dp).padding(start = 4.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The checkbox receives the same state object that the cells below take as
                // enabled.
                customCheckBox(param.value.enabled)
            }
            Column(
                modifier = Modifier.weight(weight = 1f, fill = true),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = param.value.type.title, modifier =
                        Modifier
                            .padding(horizontal = 4.dp, vertical = 0.dp),
                    color = textColor.value,
                    fontSize = 11.sp,
                )
            }
        }
        Box(
            modifier = Modifier
                .width(70.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // The entry is looked up by rowIndex.value, not by param.value.type. If it is null or
            // has no presenceFont, the 70 dp box stays empty but keeps its width, so the columns
            // still line up across rows.
            LabelParameters.findByCode(rowIndex.value)?.let {
                if(it.presenceFont)
                // getFontsList is wrapped in a lambda remembered with getFontsList as its key, so
                // the chooser gets the same callback instance across recompositions while the
                // caller's function stays the same.
                tableFontChooseCell(
                    str = param.value.fontNumber,
                    list = labelSection.value.fontList,
                    enabled = param.value.enabled,
                    getFontsList = remember(getFontsList) { { getFontsList() } },
                )
            }

        }
        Box(
            modifier = Modifier
                .width(70.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // The alignment cell uses the same rowIndex lookup and the same presenceFont gate as
            // the font cell, so the two appear together or not at all.
            LabelParameters.findByCode(rowIndex.value)?.let {
                if(it.presenceFont)
                tableAlignChooseCell(
                    str = param.value.align,
                    enabled = param.value.enabled,
                )
            }
        }
        Box(
            modifier = Modifier
                .width(80.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // x accepts 0 to 53, enforced by tableBasicNumberField's clamping and arrow stepping.
            tableBasicNumberField(
                str = param.value.x,
                min = 0,
                max = 53,
                enabled = param.value.enabled
            )
        }
        Box(
            modifier = Modifier
                .width(80.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // y accepts 0 to 120.
            tableBasicNumberField(
                str = param.value.y,
                min = 0,
                max = 120,
                enabled = param.value.enabled
            )
        }
        Box(
            modifier = Modifier
                .width(80.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // Height is only editable for the EAN-13 barcode
            if( LabelParameters.EAN13_POSITION == param.value.type
            ) {
                // For other types this box stays empty at its full 80 dp width. When shown, h
                // accepts 0 to 120, like y.
                tableBasicNumberField(
                    str = param.value.h,
                    min = 0,
                    max = 120,
                    enabled = param.value.enabled
                )
            }
        }
    }
}
