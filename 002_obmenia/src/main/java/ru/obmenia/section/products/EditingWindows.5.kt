package ru.obmenia.section.products

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.main.AppColors
import ru.obmenia.main.ProductWindowType
import ru.obmenia.main.windowIcon

// Dialog for creating or editing a category: code and name rows in a scrollable list,
// with save and cancel buttons below.
@Composable
fun categoryEditWindow(windowState: MutableState<Boolean>,
                       windowType: ProductWindowType,
                       category: CategoryData = CategoryData(),
                       codeList: List<String> = emptyList(),
                       saveClick: (CategoryData) -> Unit = {},
                       cancelClick: (CategoryData) -> Unit = {}) {
    // The dialog exists only while the flag is true. Every way out (save, cancel or the window's
    // close button) sets it back to false, which removes the dialog.
    if (windowState.value) {
        // Edits go into this copy, which has fresh state holders, so `category` is never changed
        // by typing. Callers get the edited values only through `temp` in saveClick or
        // cancelClick.
        val temp = CategoryData(
            mutableStateOf(category.idCategory.value),
            mutableStateOf(category.name.value)
        )
        // Closing the window is treated like cancel: cancelClick gets the current copy before the
        // flag is cleared.
        Dialog(
            title = windowType.title,
            onCloseRequest = {
                cancelClick(temp)
                windowState.value = false
            },
            icon = windowIcon,
            state = DialogState(size = DpSize(520.dp, 170.dp)),
            resizable = false
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The weight lets this row take whatever height is left after the fixed 50 dp
                // button row. The size is fixed and resizing is off, so the fields scroll when
                // they don't fit.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The same scroll state drives both the column and the scrollbar beside it, so
                    // they stay in step.
                    val scrollState = rememberScrollState()
                    Column(
                        modifier = Modifier
                            .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp)
                            .weight(1f)
                            .verticalScroll(scrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The row title is flagged only for an empty code. The field below also
                        // flags a code already in codeList.
                        productDataRow(title = "Код", isError = temp.idCategory.value == "") { // Код

                            // A code is valid only if it is non-empty and not already in codeList.
                            // The field's error flag and the save button use this same rule.
                            OutlinedTextField(
                                value = temp.idCategory.value,
                                onValueChange = {
                                    temp.idCategory.value = it
                                },
                                textStyle = TextStyle(fontSize = 14.sp),
                                singleLine = true,
                                isError = temp.idCategory.value == "" || codeList.contains(temp.idCategory.value),
                                trailingIcon = {
                                    if (temp.idCategory.value != "" && !codeList.contains(temp.idCategory.value)) {
                                        // Green check: the code is non-empty and not in codeList.
                                        Icon(
                                            imageVector = Icons.Default.Check,
                                            contentDescription = "Correct Code",
                                            tint = Color.Green
                                        )
                                    } else if (temp.idCategory.value == "") {
                                        // Warning: the code is empty. This is checked before the
                                        // duplicate case, so an empty code never shows the error
                                        // icon.
                                        Icon(
                                            imageVector = Icons.Default.Warning,
                                            contentDescription = "Error Code",
                                            tint = Color.Red
                                        )
                                    } else {
                                        // Error icon: the code is non-empty but already in
                                        // codeList.
                                        Icon(
                                            imageVector = Icons.Default.Error,
                                            contentDescription = "Error Code",
                                            tint = Color.Red
                                        )
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(60.dp),
                                placeholder = { Text(text = "Код", fontSize = 14.sp) }
                            )
                        }
                        // The only rule for the name is that it is not empty.
                        productDataRow(title = "Название", isError = temp.name.value == "") { // Название

                            OutlinedTextField(
                                value = temp.name.value,
                                onValueChange = {
                                    temp.name.value = it
                                },
                                textStyle = TextStyle(fontSize = 14.sp),
                                singleLine = true,
                                isError = temp.name.value == "",
                                trailingIcon = {
                                    if (temp.name.value != "") {
                                        Icon(
                                            imageVector = Icons.Default.Check,
                                            contentDescription = "Error Code",
                                            tint = Color.Green
                                        )
                                    } else {
                                        Icon(
                                            imageVector = Icons.Default.Warning,
                                            contentDescription = "Error Code",
                                            tint = Color.Red
                                        )
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(60.dp),
                                placeholder = { Text(text = "Название", fontSize = 14.sp) }
                            )
                        }
                    }
                    VerticalScrollbar(
                        modifier = Modifier.width(5.dp),
                        adapter = rememberScrollbarAdapter(scrollState)
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Save is enabled only when the name is non-empty and the code is both
                    // non-empty and absent from codeList. For example, with codeList ["A1"],
                    // typing "A1" disables it and typing "A2" enables it.
                    Button(
                        onClick = {
                            saveClick(temp)
                            windowState.value = false
                        },
                        modifier = Modifier
                            .padding(start = 0.dp, top = 0.dp, end = 10.dp, bottom = 0.dp)
                            .width(130.dp),
                        enabled = temp.name.value != "" && temp.idCategory.value != "" &&
                                !codeList.contains(temp.idCategory.value),
                        shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
                    ) {
                        Text(text = "Создать", color = Color.White, fontSize = 14.sp)
                    }
                    // Cancel is always enabled. It passes the edited copy to cancelClick as well,
                    // so the caller sees what was typed even though nothing is saved.
                    Button(
                        onClick = {
                            cancelClick(temp)
                            windowState.value = false
                        },
                        modifier = Modifier
                            .padding(start = 0.dp, top = 0.dp, end = 15.dp, bottom = 0.dp)
                            .width(130.dp),
                        shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value)
                    ) {
                        Text(text = "Отмена", color = Color.White, fontSize = 14.sp)
                    }
                }
            }
        }
    }
}
