package ru.obmenia.section.barcode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.getSendColumn
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.resString
import ru.obmenia.main.driverWrapper.getPrefixBarcodeType
import ru.obmenia.main.driverWrapper.setPrefixBarcodeType
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.PrefixType

// Row with a selector for the barcode prefix type and the send column
// that reads and writes it.
@Composable
fun prefixTypeRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    barcodeSection: MutableState<BarcodeSectionInfo>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) takes whatever width is left beside the fixed 80 dp send column.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)
        {
            // remember keeps the open/closed state across recompositions.
            val prefixTypeExpanded = remember { mutableStateOf(false) }
            val paramText = resString.paramPrefixBCType
            // findByCode returns null when the stored code matches no PrefixType, so the button
            // then shows empty text.
            val currentType = PrefixType.findByCode(barcodeSection.value.prefixType.value)
            val buttonText = currentType?.title ?: ""

            customButtonForList(
                text = buttonText,
                label = paramText,
                {},
                onClick = { prefixTypeExpanded.value = true },
            )
            // IntrinsicSize.Max makes the menu as wide as its widest item title.
            DropdownMenu(
                expanded = prefixTypeExpanded.value,
                onDismissRequest = { prefixTypeExpanded.value = false },
                modifier = Modifier.width(IntrinsicSize.Max),
            ) {
                // Picking an item only changes the local prefixType code; the device is not
                // updated until Save is pressed.
                PrefixType.values().forEach { item ->
                    largeCustomDropdownMenuItem(
                        text = item.title,
                        onClick = { barcodeSection.value.prefixType.value = item.code },
                        menuVisible = prefixTypeExpanded
                    )
                }
            }
        }
        Column(
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)
        {
            // The enabled flag is built fresh on each recomposition from the current connection
            // data rather than remembered. Get reads the device value into prefixType, and Save
            // writes the code held there.
            getSendColumn(
                scope, connectData, mutableStateOf(connectData.value.notBroadcastModeCheck()),
                onClick = { getPrefixBarcodeType(barcodeSection.value.prefixType, scope, connectData) },
                onSaveClick = { setPrefixBarcodeType(barcodeSection.value.prefixType, scope, connectData) }
            )
        }
    }
}
