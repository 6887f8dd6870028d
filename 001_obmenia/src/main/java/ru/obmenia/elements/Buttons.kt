package ru.obmenia.elements

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.obmenia.main.enums.AppColors

// Menu button that toggles the shared expanded state when pressed.
@Composable
fun menuButton(Expanded: MutableState<Boolean>) {
    // The click lambda is remembered per state object, so recomposition reuses it; it reads
    // Expanded.value at click time, so each press flips the current value.
    Button(
        onClick = remember(Expanded) { { Expanded.value = !Expanded.value } },
        modifier = Modifier
            .width(80.dp)
            .fillMaxHeight()
            .padding(start = 5.dp),
        shape = RoundedCornerShape(0.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = AppColors.DARK_LILAC.value,
        )
    ) {
        // Accessibility services read contentDescription aloud; tint is fixed black whatever the
        // theme.
        Icon(Icons.Default.Menu, contentDescription = "menu button",tint = Color.Black)
    }
}
