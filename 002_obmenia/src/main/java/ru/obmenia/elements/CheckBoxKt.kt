/*
 * Draws checkbox controls whose checked value lives in a caller-owned MutableState, so the caller
 * and the control read and write the same state. checkBoxRow shows a Material checkbox with a
 * one-line label in a full-width strip. customCheckBox draws its own three-state box (true, false
 * or null), flips it on click and runs a callback on the next composition. The Boolean overload
 * wraps the caller's state in a nullable copy, delegates to the three-state version and writes the
 * result back.
 */
package ru.obmenia.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import ru.obmenia.main.AppColors
import ru.obmenia.main.ButtonTypeIcon

@Composable
fun checkBoxRow(checked: MutableState<Boolean>, text: String) {
    // The whole strip is clickable, so a tap on the label or the background flips the value, just
    // as the Checkbox's own handler does. The bottom padding comes before background, so the 10dp
    // gap below the strip stays uncoloured.
    Row(
        modifier = Modifier
            .padding(0.dp, 0.dp, 0.dp, 10.dp)
            .height(56.dp)
            .background(AppColors.LIGHT_GRAY.value)
            .fillMaxWidth()
            .clickable { checked.value = !checked.value },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
            Row(
                modifier = Modifier.padding(15.dp, 0.dp, 0.dp, 0.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = checked.value,
                    onCheckedChange = { checked.value = it },
                    enabled = true,
                    colors = CheckboxDefaults.colors(
                        checkedColor = AppColors.DARK_LILAC.value,
                    )
                )
                // With maxLines = 1, a label too long for the row is cut off instead of making the
                // 56dp strip taller.
                Text(text = text, color = AppColors.BLACK.value, maxLines = 1)
            }
        }
    }
}

@Composable
fun customCheckBox(
    checked: MutableState<Boolean?>,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    doEventsIfTrue: () -> Unit = {},
    doEventsIfFalse: () -> Unit = {}

) {
    // This flag marks a click so that the matching callback runs once during the next composition
    // rather than inside the click handler.
    val statusChanged = remember { mutableStateOf(false) }
    // The outer box is filled lilac, or dark gray when disabled, and the white inner box sits
    // 1.5dp inside it. What shows is a coloured frame about 1.5dp wide.
    var modifier: Modifier = Modifier.padding(1.5.dp).fillMaxSize()
        .clip(RoundedCornerShape(4.dp)).background(
            if (enabled.value)
                AppColors.DARK_LILAC.value
            else
                AppColors.DARK_GRAY.value,
        )
    Box(
        modifier = modifier.clickable {
            if (enabled.value) {
                when (checked.value) {
                    true -> checked.value = false
                    // A null (mixed) state becomes true on click, so from null doEventsIfTrue runs
                    // next.
                    false, null -> checked.value = true
                }
                statusChanged.value = true
            }
        }, contentAlignment = Alignment.TopStart
    ) {
        // The same variable is reused to build the inner white box's modifier. Its 2dp corner
        // radius is smaller so it fits inside the outer 4dp rounding.
        modifier = Modifier
            .padding(1.5.dp)
            .fillMaxSize()
            .clip(RoundedCornerShape(2.dp))
            .background(AppColors.WHITE.value)
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // A false value draws no icon, leaving only the empty white box.
            if (checked.value == true) {
                Icon(
                    Icons.Default.Check, contentDescription = null,
                    modifier = Modifier.padding(1.dp).fillMaxSize(),
                    tint = if (enabled.value) AppColors.DARK_LILAC.value
                    else AppColors.DARK_GRAY.value
                )
            } else if (checked.value == null) {
                Icon(
                    ButtonTypeIcon.REMOVE.icon, contentDescription = null,
                    modifier = Modifier.padding(1.dp).fillMaxSize(),
                    tint = if (enabled.value) AppColors.DARK_LILAC.value
                    else AppColors.DARK_GRAY.value
                )
            }
        }
    }

    // Runs during composition after a click. Since a click only ever sets true or false, a false
    // value here always means doEventsIfFalse. Resetting the flag stops the callback from running
    // again on later recompositions.
    if (statusChanged.value) {
        if (checked.value == true) doEventsIfTrue()
        else doEventsIfFalse()
        statusChanged.value = false
    }

}

@Composable
@JvmName("customCheckBox1")
fun customCheckBox(
    checked: MutableState<Boolean>,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    doEventsIfTrue: () -> Unit = {},
    doEventsIfFalse: () -> Unit = {}
) {
    // check is created again from checked whenever the caller's value of checked changes.
    val check: MutableState<Boolean?> = remember(checked.value) { mutableStateOf(checked.value) }
    // The nullable copy is passed on, and clicks inside change it, not checked.
    customCheckBox(check, enabled, doEventsIfTrue, doEventsIfFalse)
    // This copies the inner value back on every composition, mapping null to false, so the
    // caller's state follows each click.
    checked.value = check.value == true
}
