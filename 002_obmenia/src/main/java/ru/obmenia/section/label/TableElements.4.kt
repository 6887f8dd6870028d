package ru.obmenia.section.label

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import ru.obmenia.main.AlignType
import ru.obmenia.main.AppColors

/**
 * Cell for choosing an AlignType; str holds the selected type's code, not its label.
 */
@Composable
fun tableAlignChooseCell(
    str: MutableState<Int>,
    enabled: MutableState<Boolean>,
) {
    val expanded = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .clickable {
                // While disabled the menu never opens, so the stored code cannot change from this
                // cell.
                if (enabled.value) {
                    expanded.value = true
                }
            }
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.LIGHT_GRAY.value),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = AlignType.getByCodeOrNull(str.value)?.str ?: "",
                modifier = Modifier.fillMaxWidth(),
                color = if (enabled.value) AppColors.BLACK.value else AppColors.DARK_GRAY.value,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }

        // The menu sits inside the same Row so it opens anchored to this cell.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
            },
        ) {
            // Every AlignType is offered in enum declaration order; picking one stores its code
            // and closes the menu.
            for (item in AlignType.values()) {
                DropdownMenuItem(
                    onClick = {
                        str.value = item.code
                        expanded.value = false
                    },
                    modifier = Modifier
                        .height(30.dp),
                ) {
                    Text(
                        text = item.str,
                        fontSize = 12.sp,
                        lineHeight = 12.sp,
                    )
                }
            }
        }
    }
}
