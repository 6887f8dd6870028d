package ru.obmenia.section.barcode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.menuButton
import ru.obmenia.main.resString

// Prefix row of the barcode section: three prefix fields and the dropdown menu of prefix actions.
@Composable
fun prefixRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>
) {
    // An empty prefix counts as an error. The flag colours the field's border and label, and it
    // also disables the matching send item in the menu below.
    val isErrorPrefixBCWeightGoods =
        barcodeSection.value.prefixBCWeightGoods.value == ""
    val isErrorPrefixBCPieceGoods =
        barcodeSection.value.prefixBCPieceGoods.value == ""
    val isErrorPrefixBCTotalLabel =
        barcodeSection.value.prefixBCTotalLabel.value == ""

    // The fixed 56 dp height is what the fields fill through fillMaxHeight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        @Composable
        fun prefixTextField(
            text: String,
            prefixState: MutableState<String>,
            isError: Boolean,
            lastElement: Boolean = false
        ) {
            OutlinedTextField(
                modifier = Modifier
                    .width(54.dp)
                    .fillMaxHeight()
                    .alpha(0.8f),
                value = prefixState.value,
                onValueChange = shortTextValidate(prefixState),
                maxLines = 1,
                singleLine = true,
                isError = isError,
                label = { smallTextDropdownItem(text, !isError) },
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    unfocusedBorderColor = getTransparentTextColor(
                        boolean = isError,
                        colorT = MaterialTheme.colors.error,
                        colorF = MaterialTheme.colors.onPrimary
                    ).copy(alpha = 0.5f),
                ),
                keyboardActions = KeyboardActions(onGo = {}),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Go
                )
            )
            // Only the first two fields add a 2 dp gap. The last field sits directly against the
            // menu column, so the row spans 3 × 54 + 2 × 2 + 80 = 246 dp.
            if (!lastElement) Spacer(modifier = Modifier.width(2.dp))
        }

        prefixTextField(
            resString.weightProductPrefix,
            barcodeSection.value.prefixBCWeightGoods,
            isErrorPrefixBCWeightGoods,
            false
        )

        prefixTextField(
            resString.pieceProductPrefix,
            barcodeSection.value.prefixBCPieceGoods,
            isErrorPrefixBCPieceGoods,
            false
        )

        prefixTextField(
            resString.totalLabelPrefix,
            barcodeSection.value.prefixBCTotalLabel,
            isErrorPrefixBCTotalLabel,
            true
        )

        Column(
            modifier = Modifier
                .width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val expanded = remember { mutableStateOf(false) }
            menuButton(expanded)
            // Keyed on the state object, so the same dismiss lambda is reused across
            // recompositions and only rebuilt if a different expanded state is passed in.
            val onDismiss = remember(expanded) { { expanded.value = false } }

            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = onDismiss,
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                // Reading prefixes depends only on notBroadcastModeCheck, not on the prefix
                // fields, so it stays offered even when all three are empty.
                largeCustomDropdownMenuItem(
                    text = resString.getPrefixesValue,
                    isOffered = connectData.value.notBroadcastModeCheck(),
                    onClickFun = prefixRowPrefixesClick(barcodeSection, scope, connectData),
                    expanded = expanded
                )
                // Each send item is offered only while connected and while its own prefix is
                // non-empty. Clearing one prefix disables only its own send action.
                largeCustomDropdownMenuItem(
                    text = resString.sendWeightPrefix,
                    isOffered = connectData.value.isConnected.value && !isErrorPrefixBCWeightGoods,
                    onClickFun = prefixRowSendWeightClick(barcodeSection, scope, connectData),
                    expanded = expanded
                )
                largeCustomDropdownMenuItem(
                    text = resString.sendPiecePrefix,
                    isOffered = connectData.value.isConnected.value && !isErrorPrefixBCPieceGoods,
                    onClickFun = prefixRowSendPieceClick(barcodeSection, scope, connectData),
                    expanded = expanded
                )
                largeCustomDropdownMenuItem(
                    text = resString.sendTotalPrefix,
                    isOffered = connectData.value.isConnected.value && !isErrorPrefixBCTotalLabel,
                    onClickFun = prefixRowSendTotalClick(barcodeSection, scope, connectData),
                    expanded = expanded
                )
            }
        }
    }
}
