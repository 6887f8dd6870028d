/*
 * Compose input cells that check each edit in their onValueChange lambda before writing it into a
 * MutableState<String> owned by the caller, so the caller reads the content from that state.
 * Integer and decimal cells clamp parsed values to min and max. The byte cell accepts only
 * space-separated numbers from 0 to 255, the text cell caps length, and the date cell keeps up to
 * six raw digits that DateOrTimeTransformation shows with separators. Rejected edits are undone by
 * writing a placeholder and then the old text back. The lambdas are wrapped in remember, keyed on
 * the state and the limits.
 */
package ru.obmenia.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.enums.AppColors

/**
 * Material TextField for a bounded integer, where empty text turns on isError and makes the label
 * red. Text that parses as an Int is stored and then clamped, so with minValue 1 and maxValue 10,
 * "15" ends as "10" and "0" ends as "1". Any other nonempty text, including a lone "-", is dropped
 * and the previous value stays.
 */
@Composable
fun digitTextField(title: String, value: MutableState<String>, minValue: Int, maxValue: Int){
    TextField(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(0.dp),
            isError = (value.value == ""),
            value = value.value,
            onValueChange = remember(value, minValue, maxValue) {{ newValue ->
                if (newValue.toIntOrNull() != null) {
                    // The value is stored first so the clamps below can overwrite it; both checks
                    // compare the typed newValue.
                    value.value = newValue
                    if (newValue.toInt() < minValue)
                        value.value = minValue.toString()
                    if (newValue.toInt() > maxValue)
                        value.value = maxValue.toString()
                }
                // Clearing is allowed although "" does not parse, which then shows the error
                // state.
                if (newValue == "")
                    value.value = newValue
            }},
            singleLine = true,
            maxLines = 1,
            label = {
                Text(
                    text = title,
                    color = if (value.value != "") AppColors.DARK_LILAC.value else AppColors.RED.value,
                    fontSize = 11.sp,
                    maxLines = 1
                )
            }
    )
}

/**
 * Integer cell. The min clamp is skipped whenever minLen is given, and the max clamp whenever
 * maxLen is given. With a length limit, digit strings beyond Int range but within Long range are
 * accepted as typed. A length violation only turns the text red.
 */
@Composable
fun tableBasicNumberField(
    str: MutableState<String>,
    min: Int = Int.MIN_VALUE,
    max: Int = Int.MAX_VALUE,
    minLen: Int? = null,
    maxLen: Int? = null,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    textAlign: TextAlign = TextAlign.Center,
    isError: Boolean = false,
    fontSize: TextUnit = 16.sp,
    background: Color = AppColors.LIGHT_GRAY.value,
    onValueChange: (() -> Unit)? = null
){

    // Fills the parent with the background colour and centres the field vertically.
    Column (
        modifier = Modifier.background(background).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ){
        // True when the current length is outside the given bounds; for example, maxLen 4 and
        // "12345" give red text.
        val lenError = mutableStateOf(
            (maxLen != null && str.value.length > maxLen) || (minLen != null && str.value.length < minLen)
        )
        BasicTextField(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp).fillMaxWidth()
                .onKeyEvent (remember(str, max, min, onValueChange) {{ event ->
                    if (str.value.toIntOrNull() != null && str.value != ""){
                        // Up adds one only while the result stays within max: with max 100, "100"
                        // is left unchanged.
                        if (event.key == Key.DirectionUp && str.value.toInt() + 1 <= max) {
                            str.value = (str.value.toInt() + 1).toString()
                        }
                        // Down subtracts one only while the result stays at or above min.
                        if (event.key == Key.DirectionDown && str.value.toInt() - 1 >= min) {
                            str.value = (str.value.toInt() - 1).toString()
                        }
                        if (event.key == Key.Spacebar){
                            str.value = str.value.filterNot { it.isWhitespace() }
                        }
                    }
                    // Runs for every key event, even one that changed nothing. Returning false
                    // passes the key on so typing still reaches the field.
                    onValueChange?.invoke()
                    false
                }}),
            value = str.value,
            onValueChange = remember(str, minLen, maxLen, min, max, onValueChange){{ newValue ->
                if (newValue.toIntOrNull() == null && newValue != ""){
                    // Text that is not an Int is rejected when no length limits are set, or when
                    // it is not even a Long. Otherwise, for example, "12345678901" is kept.
                    if ((minLen == null && maxLen == null) || newValue.toLongOrNull() == null) {
                        // Re-set the old value to force the field to redraw it
                        val temp = str.value
                        str.value = "  "
                        str.value = temp
                    } else {
                        str.value = newValue
                    }
                } else {
                    // Int-parseable or empty text is stored as typed.
                    str.value = newValue
                }
                // With min 0 and no minLen, typing "-5" stores "-5" and then replaces it with "0".
                if (minLen == null && newValue.toIntOrNull() != null && newValue.toInt() < min)
                    str.value = min.toString()
                if (maxLen == null && newValue.toIntOrNull() != null && newValue.toInt() > max)
                    str.value = max.toString()
                // Called after every edit, including rejected ones.
                onValueChange?.invoke()
            }},
            singleLine = true,
            maxLines = 3,
            enabled = (enabled.value == true),
            textStyle = TextStyle(
                color = if (enabled.value == true)
                            if (!isError && !lenError.value) AppColors.BLACK.value
                            else AppColors.RED.value
                        else AppColors.DARK_GRAY.value,
                fontSize =  fontSize,
                textAlign = textAlign
            )
        )
    }
}

/**
 * Cell for space-separated decimal numbers, each 0 to 255: "10 255 0" is accepted and "10 256" is
 * rejected. Empty pieces are allowed, so a trailing or doubled space can be typed before the next
 * number. The key handler returns false, so keys pass through.
 */
@Composable
fun tableByteArrayField(
    str: MutableState<String>,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    textAlign: TextAlign = TextAlign.Center,
    isError: Boolean = false,
    fontSize: TextUnit = 16.sp
){

    Column (
        modifier = Modifier.background(AppColors.LIGHT_GRAY.value).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ){
        BasicTextField(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp).fillMaxWidth()
                .onKeyEvent { false },
            value = str.value,
            onValueChange = remember(str){{ newValue ->
                if (newValue.contains(" ")) {
                    // Set when any nonempty piece fails to parse or falls outside 0 to 255.
                    val error = mutableStateOf(false)
                    newValue.split(" ").forEach {
                        if ((it.toIntOrNull() == null || it.toInt() > 255 || it.toInt() < 0) && it != "")
                            error.value = true
                    }
                    if (!error.value)
                        str.value = newValue
                    else {
                        // Re-set the old value to force the field to redraw it
                        val temp = str.value
                        str.value = "  "
                        str.value = temp
                    }
                } else {
                    // Same range rule for a single number; empty text is accepted so the cell can
                    // be cleared.
                    if ((newValue.toIntOrNull() == null || newValue.toInt() > 255 || newValue.toInt() < 0) && newValue != "") {
                        val temp = str.value
                        str.value = "  "
                        str.value = temp
                    } else {
                        str.value = newValue
                    }
                }
            }},
            singleLine = true,
            maxLines = 3,
            enabled = (enabled.value == true),
            textStyle = TextStyle(
                color = if (enabled.value == true)
                            if (!isError) AppColors.BLACK.value
                            else AppColors.RED.value
                        else AppColors.DARK_GRAY.value,
                fontSize =  fontSize,
                textAlign = textAlign
            )
        )
    }
}

/**
 * Free-text cell with an optional leading icon. maxLen 0 means no limit. Otherwise an edit longer
 * than maxLen is dropped whole, so with maxLen 3, pasting "abcd" into an empty cell leaves it
 * empty. rows of 1 or less make it single-line.
 */
@Composable
fun tableBasicTextField(str: MutableState<String>, maxLen: Int = 0, enabled: MutableState<Boolean> = mutableStateOf(true), icon: ImageVector? = null, fontSize: TextUnit = 16.sp, rows: Int = 1, onValueChange: (() -> Unit)? = null){

    Column (
        modifier = Modifier.background(AppColors.LIGHT_GRAY.value).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ){
        Row (
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            if (icon != null)
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.padding(start = 10.dp),
                    tint = AppColors.BLACK.value
                )
            // weight(1f) gives the field the width left beside the icon.
            BasicTextField(
                modifier = Modifier.weight(1f).padding(horizontal = 10.dp, vertical = 4.dp),
                value = str.value,
                onValueChange = remember(maxLen, str, onValueChange) {{ newValue ->
                    if (newValue.length <= maxLen || maxLen == 0)
                        str.value = newValue
                    // Called after every edit, including dropped ones.
                    onValueChange?.invoke()
                }},
                singleLine = rows <= 1,
                maxLines = rows,
                enabled = (enabled.value == true),
                textStyle = TextStyle(
                    color = if (enabled.value == true)
                                AppColors.BLACK.value
                            else AppColors.DARK_GRAY.value,
                    fontSize =  fontSize,
                    textAlign = TextAlign.Start
                )
            )
        }
    }
}

/**
 * Stores only raw digits, at most six, and displays them in pairs through
 * DateOrTimeTransformation. In date mode the pairs are day 01 to 31, month 01 to 12 and year 00 to
 * 99. In time mode they are hours 00 to 23 and minutes and seconds 00 to 59.
 */
@Composable
fun tableBasicDateField(
    str: MutableState<String>,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    timeType: Boolean = false,
    isError: Boolean = false
){

    Column (
        modifier = Modifier.background(AppColors.LIGHT_GRAY.value).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ){
        val char = if (!timeType) '.' else ':'
        val maxV1 = if (!timeType) "31" else "23"
        val maxV2 = if (!timeType) "12" else "59"
        val maxV3 = if (!timeType) "99" else "59"
        val minV1 = if (!timeType) "01" else "00"
        val minV2 = if (!timeType) "01" else "00"
        val minV3 = "00"
        BasicTextField(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp).fillMaxWidth(),
            value = str.value,
            onValueChange = remember(str, maxV1, minV1, maxV2, minV2, maxV3, minV3){{ newValue ->
                if (newValue.toIntOrNull() != null && newValue.all { ch -> ch in '0'..'9' } && newValue.length < 7){
                    str.value = newValue
                    if (newValue.length >= 2) {
                        // The first pair is clamped once both of its digits exist: in date mode
                        // "45" becomes "31" and "00" becomes "01". A single digit is left as
                        // typed.
                        val tempV1 = newValue.substring(0, 2)
                        if (tempV1.toInt() > maxV1.toInt())
                            str.value = "$maxV1${newValue.substring(2)}"
                        if (tempV1.toInt() < minV1.toInt())
                            str.value = "$minV1${newValue.substring(2)}"
                    }
                    if (newValue.length >= 4) {
                        // The prefix comes from str.value, so an already clamped first pair is
                        // kept: "3213" becomes "3113" and then "3112".
                        val tempV2 = newValue.substring(2,4)
                        if (tempV2.toInt() > maxV2.toInt())
                            str.value = "${str.value.substring(0,2)}$maxV2${newValue.substring(4)}"
                        if (tempV2.toInt() < minV2.toInt())
                            str.value = "${str.value.substring(0,2)}$minV2${newValue.substring(4)}"
                    }
                    if (newValue.length == 6) {
                        // In date mode no two-digit year can exceed 99, so only time mode clamps
                        // here; for example, "235960" becomes "235959".
                        val tempV3 = newValue.substring(4,6)
                        if (tempV3.toInt() > maxV3.toInt())
                            str.value = "${str.value.substring(0,4)}$maxV3"
                        if (tempV3.toInt() < minV3.toInt())
                            str.value = "${str.value.substring(0,4)}$minV3"
                    }
                }
                // Clearing the field is always allowed.
                if (newValue == "")
                    str.value = newValue
            }},
            visualTransformation = DateOrTimeTransformation(char),
            singleLine = true,
            maxLines = 1,
            enabled = (enabled.value == true),
            textStyle = TextStyle(
                color = if (isError) AppColors.RED.value
                        else if (enabled.value == true) AppColors.BLACK.value
                        else AppColors.DARK_GRAY.value,
                fontSize =  16.sp,
                textAlign = TextAlign.Start
            )
        )
    }
}

/**
 * Decimal cell. Text that does not parse as a Double is rejected, and so is text containing 'f' or
 * 'd' in either case, even if it parses. Results are clamped to min and max.
 */
@Composable
fun tableBasicDoubleField(
    str: MutableState<String>,
    min: Double = -Double.MAX_VALUE,
    max: Double = Double.MAX_VALUE,
    enabled: MutableState<Boolean> = mutableStateOf(true)
){

    Column (
        modifier = Modifier.background(AppColors.LIGHT_GRAY.value).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ){
        BasicTextField(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp).fillMaxWidth()
                .onKeyEvent (remember(str, max, min){{ event ->
                    if (str.value.toIntOrNull() != null && str.value != ""){
                        // Arrow keys act only while the text is a whole number. Stepping writes
                        // whole-number text such as "5".
                        if (event.key == Key.DirectionUp && str.value.toDouble() + 1 <= max) {
                            // Steps are taken only while the stepped value stays within the
                            // bounds.
                            str.value = (str.value.toInt() + 1).toString()
                        }
                        if (event.key == Key.DirectionDown && str.value.toDouble() - 1 >= min) {
                            str.value = (str.value.toInt() - 1).toString()
                        }
                        if (event.key == Key.Spacebar){
                            str.value = str.value.filterNot { it.isWhitespace() }
                        }
                    }
                    // Returning false lets the key continue to the text field.
                    false
                }}),
            value = str.value,
            onValueChange = remember(str, min, max){{ newValue ->
                if ((newValue.toDoubleOrNull() == null || newValue.contains('f', ignoreCase = true) || newValue.contains('d', ignoreCase = true)) && newValue != "") {
                    // Re-set the old value to force the field to redraw it
                    val temp = str.value
                    str.value = "  "
                    str.value = temp
                } else if (newValue.contains('.') && newValue.split('.')[1].length <= 2) {
                    str.value = newValue
                } else if (!newValue.contains('.')) {
                    str.value = newValue
                }
                // The clamps check newValue even when the edit was not stored. With max 100.0,
                // "1000.123" sets the value to "100.0", because Double.toString adds ".0".
                if (newValue.toDoubleOrNull() != null && newValue.toDouble() < min)
                    str.value = min.toString()
                if (newValue.toDoubleOrNull() != null && newValue.toDouble() > max)
                    str.value = max.toString()
            }},
            singleLine = true,
            maxLines = 3,
            enabled = (enabled.value == true),
            textStyle = TextStyle(
                color = if (enabled.value == true) AppColors.BLACK.value
                else AppColors.DARK_GRAY.value,
                fontSize =  16.sp,
                textAlign = TextAlign.Start
            )
        )
    }
}

/**
 * Показывает до шести цифр парами через разделитель: "010224" → "01.02.24" (или "12:30:45").
 */
class DateOrTimeTransformation(private val separator: Char = '.') : VisualTransformation {
    /**
     * Only the first six characters are shown. A separator follows the second and fourth
     * characters only if more follow, so "0102" shows as "01.02" and "01022" as "01.02.2".
     */
    override fun filter(text: AnnotatedString): TransformedText {
        val digits = text.text.take(6)
        val out = StringBuilder()
        digits.forEachIndexed { i, c ->
            out.append(c)
            // Разделитель после 2-й и 4-й цифры, если за ними есть ещё цифры
            if ((i == 1 || i == 3) && i < digits.length - 1) out.append(separator)
        }
        // Offsets 0 to 2 map unchanged, 3 to 4 shift by one, and later ones shift by two, capped
        // at the shown length. For "0102" shown as "01.02", original offset 4 maps to 5. The
        // reverse mapping subtracts the same amounts, capped at the raw length.
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int =
                if (offset <= 2) offset else if (offset <= 4) offset + 1 else minOf(offset + 2, out.length)

            override fun transformedToOriginal(offset: Int): Int =
                if (offset <= 2) offset else if (offset <= 5) offset - 1 else minOf(offset - 2, text.length)
        }
        return TransformedText(AnnotatedString(out.toString()), offsetMapping)
    }
}
