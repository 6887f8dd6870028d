package ru.obmenia.section.barcode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.customButtonForList
import ru.obmenia.main.enums.AppColors

// Lays out a row with a tinted column that shows the current barcode structure
// as a button, colored by whether the structure is valid.
@Composable
fun barcodeStructureRow(
    barcodeStructure: MutableState<String>,
    notValidate: Boolean,
) {
    // The row height is fixed at 56dp, with 10dp below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 with fill set makes the gray column take the whole remaining row width.
        Column(
            modifier = Modifier
                .weight(1f, true)
                .background(
                    color = AppColors.LIGHT_GRAY.value,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An empty structure is passed as a single space, never as empty text. The label turns
            // red when notValidate is true and green otherwise.
            customButtonForList(
                barcodeStructure.value.ifEmpty { " " },
                null,
                fontSize = 12.sp,
                textColor = if (notValidate) AppColors.RED.value else AppColors.GREEN.value,
            )
        }
    }
}
