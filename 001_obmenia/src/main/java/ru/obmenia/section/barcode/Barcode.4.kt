package ru.obmenia.section.barcode

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.enums.AppColors

/**
 * Створює текстове поле для префіксу штрихкоду. Значення обмежується діапазоном 0..99.
 * Якщо буде передано [lastElement] == true, поле не має відступу праворуч. Оновлює стан [textState]
 */
@Composable
private fun RowScope.prefixTextField(text: String, textState: MutableState<String>, isError: Boolean, lastElement: Boolean = false) {
    // Each edit is kept only if it parses as an Int or is empty, so the field can still be
    // cleared; anything else leaves the state unchanged.
    TextField(
        value = textState.value,
        onValueChange = {
            if (it.toIntOrNull() != null) {
                // The raw text, leading zeros included, is stored first and then replaced if out
                // of range. Numbers too large for Int fail to parse and are ignored, not clamped.
                textState.value = it
                // Clamping example: "-5" becomes "0" and "150" becomes "99".
                if (it.toInt() < 0) {
                    textState.value = "0"
                }
                if (it.toInt() > 99) {
                    textState.value = "99"
                }
            }
            if (it == "") textState.value = it
        },
        modifier = Modifier
            .weight(1f)
            .padding(end = if (lastElement) 0.dp else 5.dp),
        label = {
            Text(
                text = text,
                color = if (!isError) AppColors.DARK_LILAC.value else AppColors.RED.value,
                fontSize = 11.sp,
                softWrap = false,
                maxLines = 1
            )
        },
        isError = isError,
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(0.dp),
    )
}
