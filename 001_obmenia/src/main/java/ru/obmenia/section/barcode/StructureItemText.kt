/*
 * Composable that shows a BarcodeClasses item's structure string as one line of small black text,
 * cut with an ellipsis when it is too long.
 */
package ru.obmenia.section.barcode

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.enums.AppColors

class StructureItemText(
    private val item: BarcodeClasses
) {
    /**
     * Not declared operator, so callers must write invoke() explicitly.
     */
    @Composable
    fun invoke() {
        // Reading item.structure.value here ties this Text to that state, so it redraws when the
        // structure changes, for example after SelectBarcodeStructureAction sets it.
        Text(
            text = item.structure.value,
            modifier = Modifier
                .padding(start = 5.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
            color = AppColors.BLACK.value,
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
