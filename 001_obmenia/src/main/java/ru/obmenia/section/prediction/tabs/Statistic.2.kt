package ru.obmenia.section.prediction.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.tableBasicDateField
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.PredictionRequestType
import ru.obmenia.main.resString

// Product request data row: the parameter labels, fields, the scale dropdown and the download button.
@Composable
fun predictionProductRequestDataRow(
    productCode: MutableState<String>,
    dateFrom: MutableState<String>,
    dateTo: MutableState<String>,
    scaleType: MutableState<PredictionRequestType>,
    enabledButton: Boolean,
    downloadBase: () -> Unit
) {
    // The row is fixed at 25dp high. Every column uses fillMaxHeight, so labels, fields, the
    // dropdown and the button all share that one height.
    Row(
        modifier = Modifier
            .padding(top = 5.dp, bottom = 5.dp)
            .fillMaxWidth()
            .height(25.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The label column is only as wide as its text. maxLines = 1 keeps the label from wrapping
        // inside the 25dp row height.
        Column(
            modifier = Modifier
                .padding(start = 10.dp, end = 5.dp)
                .width(IntrinsicSize.Max)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = resString.paramItemCode + ":", maxLines = 1, style = TextStyle(fontSize = 13.sp)
            )
        }
        // The product code field is the only weighted column. It takes whatever width is left
        // after the fixed-width and intrinsic-width columns, so it is the one that shrinks on
        // narrow windows.
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .weight(1f, true)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            tableBasicTextField(productCode, 7)
        }
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(150.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The open/closed flag is kept across recompositions, separately from the chosen
            // scale.
            val expanded = remember { mutableStateOf(false) }
            animationMenuButton(
                text = scaleType.value.text,
                icon = AppButtonsIcon.ARROW_DROP_DOWN.icon,
                defaultIconColor = true,
                isCustomHeight = true,
                isAlternative = true
            ) {
                // The button only opens the menu. It closes through onDismissRequest or the menu
                // item.
                expanded.value = true
            }
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                // There is one entry per enum constant, in declaration order. Writing scaleType
                // recomposes the button label, because the label reads scaleType.value.text.
                PredictionRequestType.values().forEach {
                    largeCustomDropdownMenuItem(
                        content = it.text,
                        onClick = { scaleType.value = it },
                        expanded = expanded
                    );
                }
            }
        }
        Column(
            modifier = Modifier
                .padding(start = 5.dp, end = 5.dp)
                .width(IntrinsicSize.Max)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = resString.paramDate + ":", maxLines = 1, style = TextStyle(fontSize = 13.sp))
        }
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(85.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            tableBasicDateField(dateFrom)
        }
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(IntrinsicSize.Max)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // This is the separator between the start and end dates of the range.
            Text(text = "-", maxLines = 1, style = TextStyle(fontSize = 13.sp))
        }
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(85.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            tableBasicDateField(dateTo)
        }
        // The modifier order sets the layout. The 5dp end gap sits outside the 25dp box, and the
        // 2dp inner padding comes before background and clickable. So the coloured square and its
        // tap area are both 21x21dp (25 - 2 - 2). When enabledButton is false, clicks are ignored
        // and the colours switch to gray.
        Column(
            modifier = Modifier
                .padding(end = 5.dp)
                .width(25.dp)
                .height(25.dp)
                .padding(2.dp)
                .background(if (enabledButton) AppColors.DARK_LILAC.value else AppColors.GRAY.value)
                .clickable(role = Role.Button, enabled = enabledButton, onClick = { downloadBase() }),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Icon(
                modifier = Modifier.padding(2.dp),
                imageVector = AppButtonsIcon.FILE_DOWNLOAD.icon,
                contentDescription = null,
                tint = if (enabledButton) AppColors.WHITE.value else AppColors.DARK_GRAY.value
            )
        }
    }
}
