package ru.obmenia.section.label

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.customCheckBox
import ru.obmenia.main.AppColors
import ru.obmenia.main.LabelParameters

/**
 * One row of the label parameter table: an enabled flag with the title, then font, alignment, x, y
 * and height columns. The enabled value drives the checkbox and is passed to every editable cell.
 */
@Composable
fun tableFontValuesRow(
    textColor: MutableState<Color>,
    rowIndex: MutableState<Int>,
    param: MutableState<LabelParametersValue>,
    labelSection: MutableState<LabelSectionInfo>,
    getFontsList: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 5.dp)
            .height(30.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives this cell whatever width the fixed columns leave: 70 + 70 + 80 + 80 + 80
        // = 380dp.
        Row(
            modifier = Modifier
                .weight(weight = 1f, fill = true)
                .fillMaxHeight()
                .background(
                    AppColors.GRAY.value
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.width(28.dp).height(25.dp).padding(start = 4.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                customCheckBox(param.value.enabled)
            }
            Column(
                modifier = Modifier.weight(weight = 1f, fill = true),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = param.value.type.title, modifier =
                        Modifier
                            .padding(horizontal = 4.dp, vertical = 0.dp),
                    color = textColor.value,
                    fontSize = 11.sp,
                )
            }
        }
        Box(
            modifier = Modifier
                .width(70.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // The lookup goes by rowIndex.value, not param.value.type. When no entry is found or
            // it has no presenceFont, the Box stays empty but keeps its 70dp width, so the later
            // columns still line up with other rows.
            LabelParameters.findByCode(rowIndex.value)?.let {
                if(it.presenceFont)
                tableFontChooseCell(
                    fontNumber = param.value.fontNumber,
                    fontList = labelSection.value.fontList,
                    enabled = param.value.enabled,
                    onClick = remember(getFontsList) { { getFontsList() } },
                )
            }

        }
        Box(
            modifier = Modifier
                .width(70.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            LabelParameters.findByCode(rowIndex.value)?.let {
                if(it.presenceFont)
                tableAlignChooseCell(
                    str = param.value.align,
                    enabled = param.value.enabled,
                )
            }
        }
        Box(
            modifier = Modifier
                .width(80.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // x is bounded to 0..53, while y and height below use 0..120.
            tableBasicNumberField(
                str = param.value.x,
                min = 0,
                max = 53,
                enabled = param.value.enabled
            )
        }
        Box(
            modifier = Modifier
                .width(80.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            tableBasicNumberField(
                str = param.value.y,
                min = 0,
                max = 120,
                enabled = param.value.enabled
            )
        }
        Box(
            modifier = Modifier
                .width(80.dp)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // Height is only editable for the EAN-13 barcode
            if( LabelParameters.EAN13_POSITION == param.value.type
            ) {
                // For any other type this Box is left empty but keeps its 80dp width.
                tableBasicNumberField(
                    str = param.value.h,
                    min = 0,
                    max = 120,
                    enabled = param.value.enabled
                )
            }
        }
    }
}
