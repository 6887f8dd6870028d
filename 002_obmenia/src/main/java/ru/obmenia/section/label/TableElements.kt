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

// Editable numeric table cell: the arrow keys step the value, typed input is clamped to [min, max].
@Composable
fun tableTextFieldCell(
    str: MutableState<String>,
    min: Int,
    max: Int,
    enabled: MutableState<Boolean> = mutableStateOf(true)
) {
    val shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp)
    TextField(value = str.value, onValueChange = {
        if ((it.toIntOrNull() != null) || (it == "")) {
            str.value = it
        }

        if (it.toIntOrNull() != null) {
            // With min 1 and max 10, typing "25" stores "10".
            if (it.toInt() < min) {
                str.value = min.toString()
            }
            if (it.toInt() > max) {
                str.value = max.toString()
            }
        }
    }, enabled = (enabled.value == true), modifier = Modifier.fillMaxWidth().onKeyEvent {
        if (str.value.toIntOrNull() != null && str.value != "") {

            // Steps only while the result stays within [min, max].
            if ((it.key == Key.DirectionUp) && ((str.value.toInt() + 1) <= max)) {
                str.value = (str.value.toInt() + 1).toString()
            }

            if ((it.key == Key.DirectionDown) && ((str.value.toInt() - 1) >= min)) {
                str.value = (str.value.toInt() - 1).toString()
            }

        }

        // Returning true reports every key event as handled, so none reaches parent handlers.
        true

    }, readOnly = false, isError = (str.value == ""), singleLine = true, maxLines = 1, shape = shape)
}
