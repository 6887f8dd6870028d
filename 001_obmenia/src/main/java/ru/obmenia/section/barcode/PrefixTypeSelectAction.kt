/*
 * Callable that selects a prefix type by writing the chosen PrefixType's code into the section's
 * prefixType state.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.MutableState
import ru.obmenia.main.enums.PrefixType

class PrefixTypeSelectAction(
    private val barcodeSection: MutableState<BarcodeSectionInfo>,
    private val item: PrefixType
): () -> Unit {
    override fun invoke() {
        barcodeSection.value.prefixType.value = item.code
    }
}
