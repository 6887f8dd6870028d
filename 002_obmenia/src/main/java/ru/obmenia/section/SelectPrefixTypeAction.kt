/*
 * Closes the prefix type menu and stores the chosen PrefixType's code in the barcode section's
 * prefix type state.
 */
package ru.obmenia.section

import androidx.compose.runtime.MutableState
import ru.obmenia.main.PrefixType

internal class SelectPrefixTypeAction(
	private val prefixTypeExpanded: MutableState<Boolean>,
	private val barcodeSection: MutableState<BarcodeSectionInfo>,
	private val item: PrefixType
): () -> Unit {
	
	override fun invoke() {
		prefixTypeExpanded.value = false
		barcodeSection.value.prefixType.value = item.code
	}
}
