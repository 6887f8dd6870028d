package ru.obmenia.section.products

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.AppColors

// Table cell holding a bounded double value, which can be stepped with the arrow keys and edited as text.
@Composable
fun tableBasicDoubleField(
    str: MutableState<String>,
    min: Double,
    max: Double,
    enabled: MutableState<Boolean> = mutableStateOf(true)
)
{
    Column (
        modifier = Modifier
            .background(AppColors.LIGHT_GRAY.value)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        BasicTextField(
            str.value,
            onValueChange = { string ->
                if(string.toDoubleOrNull() != null && !string.contains('f') && !string.contains('d') || string == "")
                {
                    // At most two decimal places are kept. "3.14" is stored, "3.141" is not, and
                    // "3." passes because its fraction is empty.
                    if(string.contains('.') && string.split('.')[1].length <= 2)
                        str.value = string
                    else if (!string.contains('.'))
                        str.value = string
                }
                else
                {
                    // Rejected input: reassign the old value so the field is redrawn with it
                    val temp = str.value
                    str.value = "  "
                    str.value = temp.toString()
                }
                if(string.toDoubleOrNull() != null && string.toDouble() < min)
                {
                    // Clamping checks the typed string even if the decimal check rejected it. With
                    // max 10, typing "12" stores "10.0".
                    str.value = min.toString()
                }
                if(string.toDoubleOrNull() != null && string.toDouble() > max)
                {
                    str.value = max.toString()
                }
            },
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 4.dp)
                .fillMaxWidth()
                .onKeyEvent { keyEvent ->
                    if(str.value.toIntOrNull() != null)
                    {
                        if (str.value != "") {
                            // A step is applied only if the result stays within min..max. With max
                            // 5, Up on "5" leaves it unchanged. This only runs while the text
                            // parses as an Int.
                            if (keyEvent.key == Key.DirectionUp && str.value.toDouble() + 1 <= max) {
                                val temp = str.value.toDouble() + 1
                                str.value = temp.toString()
                            }
                            if (keyEvent.key == Key.DirectionDown && str.value.toDouble() - 1 >= min) {
                                val temp = str.value.toDouble() - 1
                                str.value = temp.toString()
                            }
                            if (keyEvent.key == Key.Spacebar)
                                str.value = str.value.filter { !it.isWhitespace() }
                        }
                    }
                    // Returning false lets the text field still handle the key.
                    return@onKeyEvent false
                },
            enabled = enabled.value == true,
            readOnly = false,
            textStyle = TextStyle(color = if(enabled.value == true) AppColors.BLACK.value else AppColors.DARK_GRAY.value, fontSize = 16.sp, textAlign = TextAlign.Start),
            singleLine = true,
            maxLines = 3
        )
    }
}
