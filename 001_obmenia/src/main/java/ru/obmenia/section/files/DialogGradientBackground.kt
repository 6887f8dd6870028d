/*
 * Draw lambda that fills the whole draw area with a vertical light-to-dark gray gradient for
 * dialog backgrounds.
 */
package ru.obmenia.section.files

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import ru.obmenia.main.enums.AppColors

private val DialogGradientBackground: DrawScope.() -> Unit = {
    drawRect(
        brush = Brush.verticalGradient(
            listOf(AppColors.LIGHT_GRAY.value, AppColors.DARK_GRAY.value),
            startY = (400.dp * 0.2f).value,
            endY = (450.dp * 0.8f).value
        )
    )
}
