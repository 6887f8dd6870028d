/*
 * Sends the total label barcode prefix typed in the barcode section to the scale on the IO
 * dispatcher, then reports the returned code through changeRequestResult. The menu closes without
 * waiting for the write.
 */
package ru.obmenia.section

import androidx.compose.runtime.MutableState
import driver.CommandType
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.PrefixData
import ru.obmenia.main.Prefixes
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.setParamPrefixBarcode

internal class SetTotalPrefixAction(
	private val scope: CoroutineScope,
	private val expanded: MutableState<Boolean>,
	private val barcodeSection: MutableState<BarcodeSectionInfo>,
	private val driver: MutableState<MertechPrintScalesDriver>,
	private val connectData: MutableState<ScaleConnectData>
): () -> Unit {
	
	override fun invoke() {
		scope.launch(Dispatchers.IO) {
			// toIntOrNull turns empty or non-numeric text into null, which is passed on unchanged;
			// for example "" becomes null.
			val pref = PrefixData(Prefixes.TOTAL.code,
				 prefixBCTotalLabel = barcodeSection.value.prefixBCTotalLabel.value.toIntOrNull())
			val res = setParamPrefixBarcode(driver, pref)
			changeRequestResult(scope, driver, connectData, CommandType.SET_PARAM_PREFIX_BARCODE.str, res)
		}
		expanded.value = false
	}
}
