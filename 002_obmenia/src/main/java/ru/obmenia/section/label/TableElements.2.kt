package ru.obmenia.section.label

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.AppColors

// Number field in a full-size column. Typed values are clamped to [min, max],
// non-numeric input is rejected, the arrow keys step the value and space strips whitespace.
@Composable
fun tableBasicNumberField(str : MutableState<String> , min : Int , max : Int , enabled : MutableState<Boolean> = mutableStateOf(true) , textAlign : TextAlign = TextAlign.Center , isError:Boolean = false) {
    Column(
        modifier = Modifier.background(AppColors.LIGHT_GRAY.value).fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty string is accepted and never clamped, so the field can be left blank. A lone
        // "-" does not parse and is rejected.
        BasicTextField(
            value = str.value,
            onValueChange = remember(str, min, max) { { it: String ->
                if (it.toIntOrNull() == null && it != "") {
                    // Reassign the old value so the field drops the rejected input
                    val temp = str.value
                    // The different value is written first so that the final write does not store
                    // the same string twice in a row.
                    str.value = "  "
                    str.value = temp
                }
                else{
                    str.value = it
                }
                // Bounds are checked on the typed text, which by now is also the stored value.
                // With min 1 and max 99, typing "150" becomes "99" and "-5" becomes "1".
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
                        // Stepping happens only while the current text parses. At max or min the
                        // value stays where it is.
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
                    // Returning false leaves the event unconsumed, so the text field still
                    // receives the key.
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
