package ru.obmenia.elements

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.enums.AppColors

// Menu button with an icon; the label expands into view while the button is hovered
// (or always, when alwaysVisible is set). Extra content is drawn in a row next to it.
@Composable
fun animationMenuButton(
    text: String,
    icon: ImageVector,
    enabled: Boolean = true,
    alwaysVisible: Boolean = false,
    fillWidth: Boolean = false,
    content: @Composable RowScope.() -> Unit = {},
    click: () -> Unit = {}
) {

    // Remembered so hover state survives recomposition. The same source is passed to clickable, so
    // hovering anywhere on the Column drives the label.
    val interactionSource = remember { MutableInteractionSource() }
    // Despite the name, this tracks hover, not press. It is true while the pointer is over the
    // button.
    val isPressed = interactionSource.collectIsHoveredAsState()
    // animateContentSize smooths the width change as the label expands or shrinks.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .animateContentSize()
            .padding(end = 5.dp)
            .background(AppColors.LIGHT_GRAY.value)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = click
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Children of this Box are stacked at TopStart, so the content row is drawn over the icon
        // row rather than after it.
        Box(
            modifier = if (fillWidth) Modifier.fillMaxWidth() else Modifier.width(IntrinsicSize.Max),
            contentAlignment = Alignment.TopStart
        ) {

            // Intrinsic max width lets the row size itself to the icon plus the label's full
            // width.
            Row(
                modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .padding(start = 10.dp, end = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One color is shared by the icon and the label, so a disabled button greys both
                // together.
                val color = if (enabled) AppColors.BLACK.value else AppColors.DARK_GRAY.value
                Icon(
                    imageVector = icon, contentDescription = null, tint = color
                )
                AnimatedVisibility(
                    visible = isPressed.value || alwaysVisible,
                    enter = expandHorizontally() + fadeIn(),
                    exit = shrinkHorizontally() + fadeOut()
                ) {
                    // A single line keeps the expand animation purely horizontal.
                    Text(
                        text = text,
                        color = color,
                        maxLines = 1,
                        style = TextStyle(fontSize = 13.sp)
                    )


                }
            }

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                content()
            }
        }

    }
}
