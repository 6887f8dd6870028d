package ru.obmenia.section.products

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.AppColors

// Lays out an optional icon and an editable text field with a character limit.
@Composable
fun tableBasicTextField(
    str: MutableState<String>,
    maxLen: Int,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    icon: ImageVector? = null
) {
    Column(
        modifier = Modifier
            .background(AppColors.LIGHT_GRAY.value)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no icon, the field starts at the left edge with only its own 10dp padding.
            if (icon != null) {
                Icon(
                    icon,
                    null,
                    Modifier.padding(start = 10.dp),
                    AppColors.BLACK.value
                )
            }
            // The text turns dark gray instead of black while enabled is false. singleLine makes
            // long text scroll sideways rather than wrap.
            BasicTextField(
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 4.dp)
                    .fillMaxWidth(),
                value = str.value,
                onValueChange = {
                    if (it.length <= maxLen) {
                        // An edit longer than maxLen is rejected whole, not cut down. Pasting 12
                        // characters into a field with maxLen 10 leaves the old text unchanged.
                        // With maxLen 0 only an empty value is kept, and a negative maxLen rejects
                        // every edit.
                        str.value = it
                    }
                },
                enabled = enabled.value,
                textStyle = TextStyle(
                    color = if (enabled.value) AppColors.BLACK.value else AppColors.DARK_GRAY.value,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Start
                ),
                singleLine = true,
                maxLines = 1
            )
        }
    }
}
