/*
 * Reads the three barcode prefixes from the scale on the IO dispatcher and reports the command's
 * result code through changeRequestResult. On success it copies the values into the barcode
 * section's editable text states. The dropdown is closed at once, while the read runs in the
 * background.
 */
package ru.obmenia.section

import androidx.compose.runtime.MutableState
import driver.CommandType
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.getParamsPrefixesBarcode

internal class PrefixesFetchAction(
	private val scope: CoroutineScope,
	private val expanded: MutableState<Boolean>,
	private val driver: MutableState<MertechPrintScalesDriver>,
	private val connectData: MutableState<ScaleConnectData>,
	private val barcodeSection: MutableState<BarcodeSectionInfo>
): () -> Unit {
	
	override fun invoke() {
		scope.launch(Dispatchers.IO) {
			val res = getParamsPrefixesBarcode(driver)
			// -10000 is reported when the driver returned no error code
			val code = if(res.error != null) res.error!! else -10000
			changeRequestResult(scope, driver, connectData, CommandType.GET_PARAMS_PREFIXES_BARCODE.str, code)
			// A null error is reported as -10000 but also fails this check, so the fields change
			// only on an explicit zero.
			if(res.error == 0) {
				barcodeSection.value.prefixBCWeightGoods.value = "${res.prefixBCWeightGoods}"
				barcodeSection.value.prefixBCPieceGoods.value = "${res.prefixBCPieceGoods}"
				barcodeSection.value.prefixBCTotalLabel.value = "${res.prefixBCTotalLabel}"
			}
		}
		expanded.value = false
	}
}
