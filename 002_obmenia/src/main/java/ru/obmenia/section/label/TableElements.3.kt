package ru.obmenia.section.label

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.AppColors
import ru.obmenia.main.FontType

/**
 * A cell showing the selected font as width x height, with a dropdown of every FontType. Only
 * entries flagged true in list can be chosen.
 */
@Composable
fun tableFontChooseCell(
    str: MutableState<Int>,
    list: MutableState<BooleanArray>,
    enabled: MutableState<Boolean>,
    getFontsList: () -> Unit
) {
    val expanded = remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.Top,
        modifier = Modifier.clickable {
            // While disabled the menu never opens, so this cell cannot change str.
            if (enabled.value) {
                expanded.value = true
            }
        }
    ) {
        // This is null when str holds a code with no FontType, which is shown as ??x??.
        val fontCurrent = FontType.getByCodeOrNull(str.value)
        Box(
            modifier = Modifier.fillMaxSize().background(AppColors.LIGHT_GRAY.value),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = if (fontCurrent != null) "${fontCurrent.width}x${fontCurrent.height}" else "??x??",
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                fontSize = 11.sp,
                maxLines = 1,
                color = if (enabled.value) AppColors.BLACK.value else AppColors.DARK_GRAY.value
            )
        }

        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            // No font is known as available yet: offer to request the list
            if (list.value.none { it }) {
                // This click neither closes the menu nor changes str. Only getFontsList is called.
                DropdownMenuItem(
                    modifier = Modifier.height(30.dp).width(320.dp).background(AppColors.DARK_LILAC.value),
                    onClick = { getFontsList() },
                    content = { Text(Strings.TABLE_ALL, color = AppColors.BLACK.value) }
                )
            }
            // list is indexed by FontType position, so it must hold at least
            // FontType.values().size entries, or this lookup throws.
            FontType.values().forEachIndexed { index, fontType ->
                if (list.value[index]) {
                    // Choosing an available font writes its code into str and closes the menu.
                    DropdownMenuItem(
                        modifier = Modifier.height(30.dp),
                        onClick = {
                            str.value = fontType.code
                            expanded.value = false
                        },
                        content = {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier.width(80.dp).height(28.dp).fillMaxSize()
                                        .background(AppColors.LIGHT_GRAY.value),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "${fontType.width}x${fontType.height}",
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        fontSize = 11.sp,
                                        color = AppColors.BLACK.value
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                // Preview glyph size derived from the font height in printer dots
                                val dpiAnother = 203
                                // At 203 dpi this is about 7.99 dots per mm. A height of 24 dots
                                // gives about 3.0 mm, and times 3 that is 9, so the preview glyph
                                // is drawn at 9.sp.
                                val sizePer1mm = dpiAnother.toDouble() / 25.4
                                val sizeInDots = fontType.height
                                val sizeInMm = sizeInDots.toDouble() / sizePer1mm
                                // toInt truncates, so any height under about 2.67 dots yields a
                                // 0.sp preview glyph.
                                val sizeInPixels = (sizeInMm * 3).toInt()
                                Box(
                                    modifier = Modifier.fillMaxSize().height(24.dp).background(AppColors.LIGHT_GRAY.value),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "A",
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        fontSize = sizeInPixels.sp,
                                        color = AppColors.BLACK.value
                                    )
                                }
                            }
                        }
                    )
                } else {
                    // A font not flagged in list is shown greyed out. Clicking it only closes the
                    // menu and leaves str unchanged.
                    DropdownMenuItem(
                        modifier = Modifier.height(30.dp),
                        onClick = { expanded.value = false },
                        content = {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier.width(80.dp).height(28.dp).fillMaxSize()
                                        .background(AppColors.LIGHTEST_GRAY.value),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "${fontType.width}x${fontType.height}",
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        fontSize = 11.sp,
                                        color = AppColors.LIGHTEST_GRAY2.value
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                // Preview glyph size derived from the font height in printer dots
                                val dpiAnother = 203
                                // Same sizing as the selectable branch: a height of 24 dots gives
                                // about 3.0 mm, and times 3 that is 9.sp.
                                val sizePer1mm = dpiAnother.toDouble() / 25.4
                                val sizeInDots = fontType.height
                                val sizeInMm = sizeInDots.toDouble() / sizePer1mm
                                val sizeInPixels = (sizeInMm * 3).toInt()
                                Box(
                                    modifier = Modifier.fillMaxSize().height(24.dp).background(AppColors.LIGHTEST_GRAY.value),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "A",
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Center,
                                        fontSize = sizeInPixels.sp,
                                        color = AppColors.LIGHTEST_GRAY2.value
                                    )
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
