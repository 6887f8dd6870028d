package ru.obmenia.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.enums.AppColors

// The customButtonForList composable: a clickable row with an optional iconRight slot
// at the start, a column holding a label and a text, and an optional iconLeft slot at the end.
@Composable
fun customButtonForList(
    text: String? = "",
    label: String? = null,
    iconRight: (@Composable () -> Unit)? = null,
    iconLeft: (@Composable () -> Unit)? = null,
    onClick: () -> Unit = {},
    isError: Boolean = false,
    textColor: Color = AppColors.BLACK.value,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    fontSize: TextUnit = 16.sp,
    fontFamily: FontFamily? = FontFamily.Default,
) {
    // fillMaxSize means the caller's modifier or parent decides the row height. Reading
    // enabled.value here re-enables clicks on recomposition when the state changes.
    Row(Modifier
        .fillMaxSize()
        .clickable(
            enabled = enabled.value,
            role = Role.Button,
            onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top)
    {
        // A fixed 50 dp slot keeps text aligned across rows that share an icon.
        if (iconRight != null){
            Column(Modifier.width(50.dp).fillMaxHeight(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                iconRight()
            }
        }
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.Start) {
            // Both null and an empty string count as absent, so no row or weight is reserved.
            if (label != null && label != ""){
                // When text is also shown, the label row gets 3 of 7 parts of the column height
                // and the text row gets 4. Alone, either row fills the column. The 15 dp inset
                // applies only on a side with no 50 dp icon slot.
                Row(Modifier.fillMaxWidth().weight(3f).padding(start = if (iconRight == null) 15.dp else 0.dp, end = if (iconLeft == null) 15.dp else 0.dp, top = 0f.dp, bottom = 0f.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = if (text != null && text != "") Alignment.Bottom else Alignment.CenterVertically)
                {
                    // With text present, the label becomes an 11 sp caption pinned to the bottom,
                    // just above the text. Without text, it is centred at 16 sp as the only line.
                    // isError only recolours the label to red.
                    Text(
                        text = label,
                        color = if (!isError) AppColors.DARK_LILAC.value else AppColors.RED.value,
                        fontSize = if (text != null && text != "") 11.sp else 16.sp,
                        fontFamily = fontFamily,
                        maxLines = 1
                    )
                }
            }
            if (text != null && text != ""){
                Row(Modifier.fillMaxWidth().weight(4f).padding(start = if (iconRight == null) 15.dp else 0.dp, end = if (iconLeft == null) 15.dp else 0.dp, top = 0f.dp, bottom = 0f.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = if (label == null) Alignment.CenterVertically else Alignment.Top)
                {
                    Text(
                        text = text,
                        color = textColor,
                        fontSize = fontSize,
                        fontFamily = fontFamily,
                        maxLines = 1
                    )
                }
            }
        }
        if (iconLeft != null){
            Column(Modifier.width(50.dp).fillMaxHeight(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                iconLeft()
            }
        }
    }
}
