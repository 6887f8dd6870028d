package ru.obmenia.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.resString
import ru.obmenia.main.enums.AppColors

// The confirm button: a labelled, clickable box whose colours and end
// padding depend on its enabled and padding flags.
@Composable
fun confirmButton(text: String, enabled: Boolean = true, withPaddingEnd: Boolean = true, click: () -> Unit) {
    // Padding comes before background and clickable, so the 10 dp end gap stays unpainted and
    // untappable; the fixed width includes that gap, leaving the coloured area 10 dp narrower.
    Box(
        modifier = Modifier
            .width(resString.saveAndCancelButtonsWidth)
            .fillMaxHeight()
            .padding(end = if (withPaddingEnd) 10.dp else 0.dp)
            .background(if (enabled) AppColors.DARK_LILAC.value else AppColors.GRAY.value)
            .clickable(enabled = enabled, role = Role.Button, onClick = click),
        contentAlignment = Alignment.Center
    ) {
        // maxLines = 1 keeps long labels from wrapping inside the fixed-width box.
        Text(text, color = if (enabled) AppColors.WHITE.value else AppColors.DARK_GRAY.value, fontSize = 12.sp, maxLines = 1)
    }
}
