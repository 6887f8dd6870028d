/*
 * Sends the weight goods barcode prefix typed in the barcode section to the scale on the IO
 * dispatcher, then reports the returned code through changeRequestResult. The menu closes without
 * waiting.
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

internal class SetWeightPrefixAction(
	private val scope: CoroutineScope,
	private val expanded: MutableState<Boolean>,
	private val barcodeSection: MutableState<BarcodeSectionInfo>,
	private val driver: MutableState<MertechPrintScalesDriver>,
	private val connectData: MutableState<ScaleConnectData>
): () -> Unit {
	
	override fun invoke() {
		scope.launch(Dispatchers.IO) {
			// The weight prefix goes in as the second positional argument of PrefixData, while the
			// piece and total actions name theirs. Text that is not an integer becomes null.
			val pref = PrefixData(Prefixes.WEIGHT.code, barcodeSection.value.prefixBCWeightGoods.value.toIntOrNull())
			val res = setParamPrefixBarcode(driver, pref)
			changeRequestResult(scope, driver, connectData, CommandType.SET_PARAM_PREFIX_BARCODE.str, res)
		}
		expanded.value = false
	}
}
