/*
 * Composable rows for dropdown menus, where each row is full-width and clickable and a click
 * closes the menu by setting the shared expanded state to false. The two customDropdownMenuItem
 * overloads differ in whether a caller action runs before closing and whether the row can be
 * disabled. largeCustomDropdownMenuItem reuses the first overload with a 16 sp font. Every route
 * ends in the private text helper, which pads the label, keeps it to one line and grays it when
 * disabled.
 */
package ru.obmenia.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.enums.AppColors

@Composable
fun customDropdownMenuItem(
    text: String,
    enabled: Boolean = true,
    fontSize: TextUnit = 11.sp,
    onClick: () -> Unit,
    expanded: MutableState<Boolean>,
    textColor: Color = AppColors.BLACK.value,
    fontFamily: FontFamily? = FontFamily.Default
) {
    Row(
        Modifier
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = {
                    onClick()
                    expanded.value = false
                }
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        customDropdownMenuItemText(
            text = text,
            fontSize = fontSize,
            enabled = enabled,
            textColor = textColor,
            fontFamily = fontFamily
        )
    }
}

/**
 * Without an onClick or enabled parameter, a tap only closes the menu. A call that omits onClick
 * resolves to this overload, because the first one has no default for onClick.
 */
@Composable
fun customDropdownMenuItem(
    text: String,
    fontSize: TextUnit = 11.sp,
    expanded: MutableState<Boolean>,
    textColor: Color = AppColors.BLACK.value,
    fontFamily: FontFamily? = FontFamily.Default
) {
    Row(
        Modifier
            .clickable(
                onClick = {
                    expanded.value = false
                }
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        customDropdownMenuItemText(
            text = text,
            fontSize = fontSize,
            enabled = true,
            textColor = textColor,
            fontFamily = fontFamily
        )
    }
}

@Composable
fun largeCustomDropdownMenuItem(
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
    expanded: MutableState<Boolean>,
    textColor: Color = AppColors.BLACK.value,
    fontFamily: FontFamily? = FontFamily.Default
) {
    // onClick defaults to an empty lambda here and is always passed on, so this always uses the
    // first overload and can be disabled.
    customDropdownMenuItem(
        text = text,
        enabled = enabled,
        fontSize = 16.sp,
        onClick = onClick,
        expanded = expanded,
        textColor = textColor,
        fontFamily = fontFamily
    )
}


@Composable
private fun customDropdownMenuItemText(
    text: String,
    fontSize: TextUnit,
    enabled: Boolean,
    textColor: Color = AppColors.BLACK.value,
    fontFamily: FontFamily? = FontFamily.Default
) {
    // Disabled items are drawn in gray regardless of the requested color
    val textColor = if (enabled) {
        textColor
    } else {
        AppColors.DARK_GRAY.value
    }

    // softWrap false, maxLines 1 and Visible overflow keep long labels on one line and let them
    // spill past the row instead of being cut with an ellipsis.
    Text(
        modifier = Modifier.padding(horizontal = 15.dp, vertical = 5.dp),
        text = text,
        color = textColor,
        fontSize = fontSize,
        fontFamily = fontFamily,
        letterSpacing = 0.2.sp,
        overflow = TextOverflow.Visible,
        softWrap = false,
        maxLines = 1,
        style = TextStyle(
            fontWeight = FontWeight.Normal
        )
    )
}
