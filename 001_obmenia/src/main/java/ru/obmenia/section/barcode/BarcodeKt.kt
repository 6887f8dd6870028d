/*
 * Builds the barcode settings area by passing one coroutine scope and the same two state holders
 * to three child composables, stacked in a fixed top-to-bottom order. Because the children share
 * these MutableState objects, a value one writes is what the others read on the next
 * recomposition.
 */
package ru.obmenia.section.barcode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData

// Lays out the barcode section as a row with a weighted, padded column holding
// the prefix type row, the prefix row and the barcode structure block.
@Composable
fun barcodeSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The weight is applied before the padding, so the 10 dp inset sits inside the column's
        // share of the row, and this single weighted child takes all the row's width.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(10.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Children appear top to bottom in call order, so reordering these calls reorders the
            // screen.
            prefixTypeRow(
                scope,
                connectData,
                barcodeSection
            )
            prefixRow(
                scope,
                connectData,
                barcodeSection
            )
            structureBlock(
                scope,
                connectData,
                barcodeSection
            )
        }
    }
}
