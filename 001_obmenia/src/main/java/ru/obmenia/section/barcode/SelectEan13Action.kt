/*
 * A zero-argument callback that sets the oldType flag, fixes the barcode type to EAN-13 and sets
 * the dialog height to 240 dp.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.obmenia.main.enums.ShtrihBarcodeType
import ru.obmenia.main.enums.SupportedBarcodeType

internal class SelectEan13Action(
    private val oldType: MutableState<Boolean>,
    private val barcodeType: MutableState<SupportedBarcodeType>,
    private val barcodeStructure: MutableState<String>,
    private val item: ShtrihBarcodeType,
    private val dialogHeight: MutableState<Dp>
) : () -> Unit {
    override fun invoke() {
        oldType.value = true
        barcodeType.value = SupportedBarcodeType.EAN_13
        // The structure string is copied straight from the item rather than generated from
        // elements, so the element list and restrictions stay untouched.
        barcodeStructure.value = item.str
        dialogHeight.value = 240.dp
    }
}
