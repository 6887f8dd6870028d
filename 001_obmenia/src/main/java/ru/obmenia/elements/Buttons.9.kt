package ru.obmenia.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

// Icon button drawn inside a table cell, filling the cell's height.
@Composable
fun buttonInTables(
    icon: ImageVector,
    bgColor: Color,
    textColor: Color,
    click: () -> Unit,
) {
    // Padding precedes width and background, so the 5dp start gap stays uncoloured and the
    // coloured strip is 20dp wide.
    Column(
        modifier = Modifier
            .padding(start = 5.dp)
            .width(20.dp)
            .fillMaxHeight()
            .background(bgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // remember(click) keeps the same onClick lambda across recompositions until click changes;
        // clickable comes before padding, so the 2dp ring is part of the tap area.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .clickable(
                    onClick = remember(click) { { click() } },
                ).padding(2.dp),
            tint = textColor
        )
    }
}
