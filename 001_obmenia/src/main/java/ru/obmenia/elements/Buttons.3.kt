package ru.obmenia.elements

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors

// Draws a themed button with an icon whose tint follows the enabled state.
@Composable
fun requestButton(
    enabled: Boolean = true,
    buttonType: AppButtonsIcon,
    click: () -> Unit,
) = Button(
    modifier = Modifier
        .width(80.dp)
        .fillMaxHeight()
        .padding(start = 5.dp),
    shape = RoundedCornerShape(0.dp),
    colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value),
    onClick = remember(click) { { click() } },
    enabled = enabled,
    content = {
        Icon(
            buttonType.icon,
            null,
            modifier = Modifier.padding(end = 4.dp), tint = if (enabled) AppColors.WHITE.value else AppColors.DARK_GRAY.value
        )
    },
)
