/*
 * Wraps any composable in a hover tooltip that shows the given text in a small white, shadowed,
 * rounded box near the mouse pointer.
 */
package ru.obmenia.elements

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.enums.AppColors

/**
 * Opt-in is required because TooltipArea and TooltipPlacement are experimental in Compose
 * Foundation.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun defaultTooltipArea(
    text: String,
    content: @Composable () -> Unit
) {
    // The tooltip appears after the pointer rests on the content for 600 ms, placed 16 dp below
    // the cursor point.
    TooltipArea(
        tooltip = {
            if (text != "") {
                // Reached only for non-empty text, so an empty string makes hovering show nothing.
                Box(
                    Modifier
                        .shadow(4.dp)
                        .background(AppColors.WHITE.value, RoundedCornerShape(4.dp))
                ) {
                    Text(
                        text = text,
                        modifier = Modifier.padding(5.dp),
                        fontSize = 11.sp
                    )
                }
            }
        },
        delayMillis = 600,
        tooltipPlacement = TooltipPlacement.CursorPoint(
            offset = DpOffset(0.dp, 16.dp)
        ),
        content = content
    )
}
