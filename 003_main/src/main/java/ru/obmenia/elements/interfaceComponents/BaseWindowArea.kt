/*
 * Draws the frame of a borderless window as one column. A 40 dp title row at the top is the only
 * part that drags the window, and it holds the title and a close icon. Below it sits a 4 dp strip,
 * which becomes a progress bar while loading. The caller's content fills the remaining height.
 */
package ru.obmenia.elements.interfaceComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowScope
import ru.obmenia.main.appColors
import ru.obmenia.main.enums.AppColors

/**
 * Рамка неоформленного (undecorated, transparent) окна: фон и скруглённая форма, перетаскиваемая
 * строка заголовка с кнопкой закрытия, полоса загрузки пока isLoading, затем содержимое.
 */
@Composable
fun baseWindowArea(
    window: WindowScope,
    title: String,
    onCloseRequest: () -> Unit,
    isLoading: Boolean,
    content: @Composable () -> Unit
) {
    // The palette is read once per composition and supplies the background, title bar, text and
    // accent colours. The border uses the fixed gray instead.
    val colors = appColors.value
    val shape = RoundedCornerShape(8.dp)
    // clip comes before background so the fill follows the 8 dp corners. The border reuses the
    // same shape so the outline matches the clipped edge.
    Column(
        modifier = Modifier.fillMaxSize().clip(shape).background(colors.background).border(1.dp, AppColors.GRAY.value, shape)
    ) {
        // Only the title row is wrapped, so pressing inside the content area does not move the
        // window.
        window.WindowDraggableArea {
            Row(
                modifier = Modifier.fillMaxWidth().height(40.dp).background(colors.titleBar),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title all the width the 40 dp icon does not use. maxLines =
                // 1 keeps a long title from wrapping inside the fixed-height row.
                Text(title, Modifier.weight(1f).padding(start = 15.dp), color = colors.text, maxLines = 1)
                // clickable comes before padding, so the whole 40×40 square is the hit area while
                // the glyph is drawn inset to 20×20.
                Icon(
                    Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp).clickable(onClick = onCloseRequest).padding(10.dp),
                    tint = colors.text
                )
            }
        }
        // The indicator has no progress value, so it runs indeterminate. The Material linear
        // indicator is 4 dp tall, and the 4 dp Spacer matches it so the content does not jump when
        // loading toggles.
        if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth(), color = colors.accent)
        else Spacer(Modifier.height(4.dp))
        // weight(1f) hands the content whatever height is left after the 40 dp row and the 4 dp
        // strip.
        Box(Modifier.weight(1f).fillMaxWidth()) { content() }
    }
}
