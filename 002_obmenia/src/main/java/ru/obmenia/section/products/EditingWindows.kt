/*
 * Builds the desktop Compose dialogs for creating and editing products, categories and messages,
 * plus two single-line cell editors for tables. Each dialog appears only while its windowState is
 * true and edits a separate copy of the incoming data. Closing the window, or pressing either
 * button, passes that copy to cancelClick or saveClick and then sets windowState to false. The
 * dialogs lay out their fields with productDataRow, which shows a lilac title column and an
 * optional red mark beside each editor. Each save button is enabled only when the required fields
 * are filled in and the entered code is not already in the code list passed in.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.main.AppColors
import ru.obmenia.main.ProductWindowType
import ru.obmenia.main.getWindowIcon
import ru.obmenia.main.windowIcon

// Lays out an optional icon and an editable text field with a character limit.
@Composable
fun tableBasicTextField(
    str: MutableState<String>,
    maxLen: Int,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    icon: ImageVector? = null
) {
    // The column fills the whole cell with a light gray background and centres the row vertically,
    // so the text sits mid-height in the table cell.
    Column(
        modifier = Modifier
            .background(AppColors.LIGHT_GRAY.value)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no icon the text field starts at the cell edge; with one, the icon takes 10 dp
            // of padding before the field.
            if (icon != null) {
                Icon(
                    icon,
                    null,
                    Modifier.padding(start = 10.dp),
                    AppColors.BLACK.value
                )
            }
            // The field is single-line and reads and writes str directly, so the caller's state is
            // the only store for the text.
            BasicTextField(
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 4.dp)
                    .fillMaxWidth(),
                value = str.value,
                onValueChange = {
                    if (it.length <= maxLen) {
                        // An edit that would exceed maxLen is dropped as a whole, not cut down.
                        // With maxLen 10, pasting 12 characters leaves the previous text
                        // unchanged.
                        str.value = it
                    }
                },
                enabled = enabled.value,
                textStyle = TextStyle(
                    color = if (enabled.value) AppColors.BLACK.value else AppColors.DARK_GRAY.value,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Start
                ),
                singleLine = true,
                maxLines = 1
            )
        }
    }
}

// Table cell holding a bounded double value, which can be stepped with the arrow keys and edited as text.
@Composable
fun tableBasicDoubleField(
    str: MutableState<String>,
    min: Double,
    max: Double,
    enabled: MutableState<Boolean> = mutableStateOf(true)
)
{
    // Same cell layout as tableBasicTextField, without the optional icon.
    Column (
        modifier = Modifier
            .background(AppColors.LIGHT_GRAY.value)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The text in str is the only state; every typed change and every arrow-key step writes to
        // it.
        BasicTextField(
            str.value,
            onValueChange = { string ->
                if(string.toDoubleOrNull() != null && !string.contains('f') && !string.contains('d') || string == "")
                {
                    // An accepted string may have at most two digits after the point: "3.14" is
                    // stored, "3.141" is not. A string without a point, including the empty
                    // string, is stored as is.
                    if(string.contains('.') && string.split('.')[1].length <= 2)
                        str.value = string
                    else if (!string.contains('.'))
                        // The first condition also accepts "", so a cleared field stays empty
                        // instead of being forced back to a number. Strings that parse as a double
                        // only with a trailing type suffix, such as "1f" or "2d", are turned away
                        // by the 'f' and 'd' checks.
                        str.value = string
                }
                else
                {
                    // Rejected input: reassign the old value so the field is redrawn with it
                    val temp = str.value
                    str.value = "  "
                    str.value = temp.toString()
                }
                if(string.toDoubleOrNull() != null && string.toDouble() < min && string.toDouble() < 0)
                {
                    // Clamping checks the typed string even if the decimal check rejected it. With
                    // max 10, typing "12" stores "10.0". A value from 0 up to a positive min is
                    // kept, as more digits can still bring it into range: with min 10, "1" stays
                    // so that "15" can be typed.
                    str.value = min.toString()
                }
                if(string.toDoubleOrNull() != null && string.toDouble() > max)
                {
                    str.value = max.toString()
                }
            },
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 4.dp)
                .fillMaxWidth()
                .onKeyEvent { keyEvent ->
                    if(str.value.toDoubleOrNull() != null)
                    {
                        // Steps go by whole units on the parsed value, so "2.5" becomes "3.5" on
                        // Up, and the result is written back in Double form, so "3" becomes "4.0".
                        if (str.value != "") {
                            // A step is applied only if the result stays within min..max. With max
                            // 5, Up on "5" leaves it unchanged. This only runs while the text
                            // parses as a number.
                            if (keyEvent.key == Key.DirectionUp && str.value.toDouble() + 1 <= max) {
                                val temp = str.value.toDouble() + 1
                                str.value = temp.toString()
                            }
                            if (keyEvent.key == Key.DirectionDown && str.value.toDouble() - 1 >= min) {
                                val temp = str.value.toDouble() - 1
                                str.value = temp.toString()
                            }
                            // Space removes every whitespace character from the current text, so
                            // spaces do not build up in the number.
                            if (keyEvent.key == Key.Spacebar)
                                str.value = str.value.filter { !it.isWhitespace() }
                        }
                    }
                    // Returning false leaves the key event unconsumed, so the text field still
                    // gets normal typing and cursor keys.
                    return@onKeyEvent false
                },
            enabled = enabled.value == true,
            readOnly = false,
            textStyle = TextStyle(color = if(enabled.value == true) AppColors.BLACK.value else AppColors.DARK_GRAY.value, fontSize = 16.sp, textAlign = TextAlign.Start),
            singleLine = true,
            maxLines = 3
        )
    }
}

/**
 * Product create/edit dialog. While windowState is true it copies every field of product into new
 * states, and the editors below change only that copy. Close and Cancel pass the copy to
 * cancelClick, and Save passes it to saveClick, before windowState is set to false. Save is
 * enabled only when name, code, price and shelf life are non-empty, code is not in codeList,
 * pluNumber is not in pluList, and the message is empty or listed in messageCodeList. The four
 * required fields are also the only rows marked with the red error icon while empty.
 */
@Composable
fun productEditWindow(
    windowState: MutableState<Boolean>,
    windowType: ProductWindowType,
    product: ProductData = ProductData(),
    categories: List<CategoryData> = listOf(),
    pluList: List<String> = listOf(),
    codeList: List<String> = listOf(),
    messageCodeList: List<String> = listOf(),
    saveClick: (ProductData) -> Unit = {},
    cancelClick: (ProductData) -> Unit = {}
) {
    // The remembered copy below lives only while this branch is composed. Setting windowState to
    // false drops it, so the next opening copies the current values from product again.
    if (windowState.value) {
        // Working copy of the product, edited in the dialog
        val tempProductData = remember { ProductData(
            id = mutableStateOf(product.id.value),
            code = mutableStateOf(product.code.value),
            pluNumber = mutableStateOf(product.pluNumber.value),
            name = mutableStateOf(product.name.value),
            name2 = mutableStateOf(product.name2.value),
            price = mutableStateOf(product.price.value),
            labelTemplate = mutableStateOf(product.labelTemplate.value),
            barcodeStructure = mutableStateOf(product.barcodeStructure.value),
            shelfLife = mutableStateOf(product.shelfLife.value),
            tare = mutableStateOf(product.tare.value),
            manufactureDate = mutableStateOf(product.manufactureDate.value),
            barcodePrefixType = mutableStateOf(product.barcodePrefixType.value),
            rostestCode = mutableStateOf(product.rostestCode.value),
            shelfLifeDate = mutableStateOf(product.shelfLifeDate.value),
            category = mutableStateOf(product.category.value),
            productType = mutableStateOf(product.productType.value),
            deleted = mutableStateOf(product.deleted.value),
            message = mutableStateOf(product.message.value)
        ) }
        // The window has a fixed size of 520 by 660 dp and cannot be resized, so the field list
        // scrolls when it does not fit.
        Dialog(
            state = DialogState(size = DpSize(520.dp, 660.dp)),
            title = windowType.title,
            icon = windowIcon,
            resizable = false,
            onCloseRequest = remember(cancelClick, tempProductData, windowState) {
                {
                    // The callback receives the working copy, not product, so it sees the edits
                    // the user made before cancelling.
                    cancelClick(tempProductData)
                    windowState.value = false
                }
            },
            content = {
                Column(modifier = Modifier.fillMaxSize()) {
                    // Weight 1 gives the scrolling field list all the height left after the fixed
                    // 50 dp button row at the bottom.
                    Row(
                        modifier = Modifier.weight(1f, true),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // One scroll state drives both the column's verticalScroll and the
                        // VerticalScrollbar beside it, so they stay in step.
                        val scrollStateTabsList = rememberScrollState(0)
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 10.dp,
                                    top = 10.dp,
                                    end = 10.dp
                                )
                                .weight(1f, true)
                                .verticalScroll(scrollStateTabsList),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The isError flags here match the empty-field checks in saveEnabled,
                            // so a red mark shows on exactly the rows that keep Save disabled for
                            // being empty.
                            productDataRow(
                                title = "Название",
                                isError = tempProductData.name.value == ""
                            ) {
                                editNameField(tempProductData)
                            }
                            productDataRow(
                                title = "Название. 2 Строка",
                                isError = false
                            ) {
                                editName2Field(tempProductData)
                            }
                            productDataRow(
                                title = "Код",
                                isError = tempProductData.code.value == ""
                            ) {
                                // The code editor receives codeList; saveEnabled separately
                                // rejects any code found in that list.
                                editCodeField(tempProductData, codeList)
                            }
                            productDataRow(
                                title = "ПЛУ",
                                isError = false
                            ) {
                                // The PLU row is never marked as an error, yet saveEnabled still
                                // disables Save when pluNumber appears in pluList.
                                editPluField(tempProductData, pluList)
                            }
                            // Price is required: an empty price string marks this row and disables
                            // Save.
                            productDataRow(
                                title = "Цена (в руб.)",
                                isError = tempProductData.price.value == ""
                            ) {
                                editPriceField(tempProductData)
                            }

                            productDataRow(
                                title = "Тип",
                                isError = false
                            ) {
                                editTypeField(tempProductData)
                            }

                            productDataRow(
                                title = "Категория",
                                isError = false
                            ) {
                                // The category editor is given the categories list to choose from;
                                // the chosen value ends up in the working copy's category state.
                                editCategoryField(tempProductData, categories)
                            }

                            productDataRow(
                                title = "Штрихкод",
                                isError = false
                            ) {
                                editBarcodeField(tempProductData)
                            }

                            productDataRow(
                                title = "Префикс штрихкода",
                                isError = false
                            ) {
                                editBarcodePrefixField(tempProductData)
                            }

                            productDataRow(
                                title = "Этикетка",
                                isError = false
                            ) {
                                editLabelField(tempProductData)
                            }

                            productDataRow(
                                title = "Код РОСТЕСТА",
                                isError = false
                            ) {
                                editRostestField(tempProductData)
                            }

                            productDataRow(
                                title = "Дата производства",
                                isError = false
                            ) {
                                editManufactureField(tempProductData)
                            }
                            productDataRow(
                                title = "Дата реализации",
                                isError = false
                            ) {
                                editSellByField(tempProductData)
                            }

                            // Shelf life is the fourth required field, checked here and in
                            // saveEnabled in the same way.
                            productDataRow(
                                title = "Срок хранения (в днях)",
                                isError = tempProductData.shelfLife.value == ""
                            ) {
                                editShelfLifeField(tempProductData)
                            }

                            productDataRow(
                                title = "Тара",
                                isError = false
                            ) {
                                editTareField(tempProductData)
                            }

                            productDataRow(
                                title = "Номер сообщения",
                                isError = false
                            ) {
                                // The message editor gets messageCodeList; saveEnabled accepts
                                // only an empty message or a code found in that list.
                                editMessageField(tempProductData, messageCodeList)
                            }
                        }
                        // The scrollbar is 5 dp wide and reads the same scroll state as the field
                        // column.
                        VerticalScrollbar(
                            modifier = Modifier.width(5.dp),
                            adapter = rememberScrollbarAdapter(scrollStateTabsList),

                            )
                    }
                    // Save is disabled if any check fails. For example, with codeList ["100",
                    // "101"], code "101" disables it, while "102" passes if the other checks hold.
                    // A message of "" passes; "7" passes only if messageCodeList contains "7".
                    val saveEnabled = tempProductData.name.value != "" &&
                            tempProductData.code.value != "" &&
                            tempProductData.price.value != "" &&
                            tempProductData.shelfLife.value != "" &&
                            !codeList.contains(tempProductData.code.value) &&
                            !pluList.contains(tempProductData.pluNumber.value) &&
                            (messageCodeList.contains(tempProductData.message.value) || tempProductData.message.value == "")

                    // The button row is 50 dp high and aligned to the end, so Save and Cancel sit
                    // at the bottom right of the dialog.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Save appears first and Cancel after it, with 10 dp and 15 dp of end
                        // padding respectively.
                        Button(
                            modifier = Modifier
                                .padding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    end = 10.dp,
                                    bottom = 0.dp
                                )
                                .width(130.dp),
                            enabled = saveEnabled,
                            shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value),
                            onClick = remember(saveClick, tempProductData, windowState) {
                                {
                                    // saveClick gets the edited copy; the caller decides what to
                                    // do with it, and product itself is not changed here.
                                    saveClick(tempProductData)
                                    // Hiding the dialog after the callback also drops the
                                    // remembered copy, so reopening starts from product again.
                                    windowState.value = false
                                }
                            }
                        ) {
                            // The label composable receives saveEnabled, so it can show whether
                            // saving is currently possible.
                            editSaveLabel(saveEnabled)
                        }
                        Button(
                            modifier = Modifier
                                .padding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    end = 15.dp,
                                    bottom = 0.dp
                                )
                                .width(130.dp),
                            shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value),
                            onClick = remember(cancelClick, tempProductData, windowState) {
                                {
                                    // Cancel behaves like closing the window: the copy goes to
                                    // cancelClick, then the dialog hides.
                                    cancelClick(tempProductData)
                                    windowState.value = false
                                }
                            }
                        ) {
                            editingWindowsLabel3()
                        }
                    }
                }
            }
        )
    }
}

// Dialog for creating or editing a category: code and name rows in a scrollable list,
// with save and cancel buttons below.
@Composable
fun categoryEditWindow(windowState: MutableState<Boolean>,
                       windowType: ProductWindowType,
                       category: CategoryData = CategoryData(),
                       codeList: List<String> = emptyList(),
                       saveClick: (CategoryData) -> Unit = {},
                       cancelClick: (CategoryData) -> Unit = {}) {
    // The dialog exists only while windowState is true; closing it drops the remembered copy
    // below.
    if (windowState.value) {
        // The first argument holds the category code and the second the name, each copied into a
        // new state so the text fields edit only this copy.
        val temp = remember { CategoryData(
            mutableStateOf(category.idCategory.value),
            mutableStateOf(category.name.value)
        ) }
        // The dialog is 520 by 230 dp and cannot be resized; both close and Cancel pass the copy
        // to cancelClick.
        Dialog(
            title = windowType.title,
            onCloseRequest = {
                cancelClick(temp)
                windowState.value = false
            },
            icon = windowIcon,
            state = DialogState(size = DpSize(520.dp, 230.dp)),
            resizable = false
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Weight 1 lets the field area take all the height above the 50 dp button row.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This scroll state is shared by the field column and the scrollbar next to
                    // it.
                    val scrollState = rememberScrollState()
                    Column(
                        modifier = Modifier
                            .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp)
                            .weight(1f)
                            .verticalScroll(scrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The code row uses a height of 60 dp instead of the 30 dp default so the
                        // outlined field fits.
                        productDataRow(title = "Код", isError = temp.idCategory.value == "", height = 60.dp) { // Код

                            // The field is marked as an error when the code is empty or already in
                            // codeList, the same conditions that disable the save button.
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
                                        // The trailing icon has three cases. With codeList ["1"],
                                        // "2" shows the green check, "" shows the red warning, and
                                        // "1" falls through to the red error icon for a taken
                                        // code.
                                        Icon(
                                            imageVector = Icons.Default.Check,
                                            contentDescription = "Correct Code",
                                            tint = Color.Green
                                        )
                                    } else if (temp.idCategory.value == "") {
                                        Icon(
                                            imageVector = Icons.Default.Warning,
                                            contentDescription = "Error Code",
                                            tint = Color.Red
                                        )
                                    } else {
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
                        // Name is required: an empty name marks the row and disables the save
                        // button.
                        productDataRow(title = "Название", isError = temp.name.value == "", height = 60.dp) { // Название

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
                                        // The name field has only two icon states, because names
                                        // are not checked against any list.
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
                    // The scrollbar matches the field column's scroll state.
                    VerticalScrollbar(
                        modifier = Modifier.width(5.dp),
                        adapter = rememberScrollbarAdapter(scrollState)
                    )
                }
                // Fixed 50 dp button row at the bottom right, like the product dialog.
                Row(
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Enabled only when name and code are non-empty and the code is not in
                    // codeList, matching the error marks on the two fields.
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
                        // The label reads "Создать" for every windowType, including edits.
                        Text(text = "Создать", color = Color.White, fontSize = 14.sp)
                    }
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
                        // Cancel passes the copy to cancelClick and hides the dialog, the same as
                        // closing the window.
                        Text(text = "Отмена", color = Color.White, fontSize = 14.sp)
                    }
                }
            }
        }
    }
}

// Message edit dialog: a code field, a text area whose content is shown split
// into lines of at most 50 characters, and the save and cancel buttons.
@Composable
fun messageEditWindow(
    windowState: MutableState<Boolean>,
    windowType: ProductWindowType,
    message: MessageData = MessageData(),
    codeList: List<String> = emptyList(),
    saveClick: (MessageData)->Unit = {},
    cancelClick: (MessageData)->Unit = {}, ) {

    // messageList collects the displayed 50-character rows during composition, and the save button
    // joins them to form the stored text.
    val messageList = mutableStateListOf<String>()

    // Nothing is shown while windowState is false.
    if (windowState.value) {

        // The save and cancel callbacks receive this copy built from message's values, and the
        // fields below write into its states.
        val tempMessage = MessageData(
            value = mutableStateOf(message.value.value),
            id = mutableStateOf(message.id.value),
        )

        // The dialog is 520 by 570 dp and cannot be resized; closing it goes through cancelClick.
        Dialog(
            title = windowType.title,
            icon = getWindowIcon(),
            onCloseRequest = {
                cancelClick(tempMessage)
                windowState.value = false },
            state = DialogState(size = DpSize(520.dp, 570.dp)),
            resizable = false,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                // Weight 1 gives the scrolling content everything above the 50 dp button row.
                Row(
                    modifier = Modifier
                        .weight(1f)

                ) {
                    // Shared by the content column and the scrollbar next to it.
                    val scrollState = rememberScrollState()

                    // The code field, the text area and the row preview all scroll together in
                    // this column.
                    Column(
                        modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp)
                            .weight(1f)
                            .verticalScroll(scrollState)) {

                        // The positional arguments are title, isError (true when the code is
                        // empty) and a row height of 60 dp.
                        productDataRow("Код", tempMessage.id.value=="", 60.dp) {
                            // The field shows an error when the code is empty or already in
                            // codeList, the same conditions that disable the save button.
                            TextField(
                                value = tempMessage.id.value,
                                onValueChange = { tempMessage.id.value = it },
                                isError = tempMessage.id.value == "" || codeList.contains(tempMessage.id.value),
                                singleLine = true,
                                shape = RoundedCornerShape(0.dp),
                                modifier = Modifier.weight(1f))
                        }
                        // The text area has a fixed height of 200 dp with 10 dp below it before
                        // the row preview starts.
                        Row (Modifier.padding(bottom = 10.dp).fillMaxWidth().height(200.dp)) {
                            // The label shows the current character count, so "hello" displays 5.
                            TextField(
                                value = tempMessage.value.value,
                                onValueChange = { tempMessage.value.value = it },
                                label = { Text(tempMessage.value.value.length.toString()) },
                                isError = tempMessage.value.value=="",
                                keyboardOptions = KeyboardOptions(
                                    capitalization = KeyboardCapitalization.None,
                                    autoCorrect = false,
                                    keyboardType = KeyboardType.Ascii),
                                shape = RoundedCornerShape(0.dp),
                                modifier = Modifier.weight(1f).fillMaxHeight())
                        }

                        // cnt numbers the preview rows from 1 and decides their background colour.
                        val cnt = mutableStateOf(0)
                        // The list is emptied before the preview rows are rebuilt, so it holds
                        // only the rows from this pass.
                        messageList.clear()

                        // The text is split on newlines. A non-empty line becomes one or more rows
                        // of up to 50 characters, and an empty line becomes a single blank row.
                        // For "abc", "" and a 120-character line, the rows are "abc", "", then
                        // pieces of 50, 50 and 20 characters, numbered 1 to 5.
                        tempMessage.value.value.split('\n').forEach {  stroke->
                            if(stroke!="") {
                                // chunked(50) cuts at fixed positions and ignores word boundaries,
                                // so a word can be split across two rows.
                                stroke.chunked(50).forEach { str ->
                                    Box(
                                        modifier = Modifier.padding(bottom = 5.dp).fillMaxWidth().height(25.dp)
                                            .background( if (cnt.value < 255) AppColors.LIGHT_GRAY.value else AppColors.RED.value ),
                                        contentAlignment = Alignment.CenterStart,
                                    ) {
                                        // cnt is increased only after the background has been
                                        // chosen from the previous count. So rows 1 to 255 are
                                        // gray, and row 256, checked while cnt is 255, is the
                                        // first red one.
                                        cnt.value += 1
                                        // Each row's text is added in display order, which is the
                                        // order the save button joins them.
                                        messageList.add(str)
                                        Text(
                                            text = "${cnt.value} строка: $str",
                                            color = AppColors.BLACK.value,
                                            fontSize = 11.sp,
                                            textAlign = TextAlign.Justify,
                                            maxLines = 1,
                                            modifier = Modifier.padding(start = 10.dp, top = 5.dp).fillMaxSize(),
                                        )
                                    }
                                }
                            } else {
                                // An empty line still gets a numbered row and an empty entry in
                                // messageList, so the blank line survives the join on save.
                                Box(
                                    modifier = Modifier.padding(bottom = 5.dp).fillMaxWidth().height(25.dp)
                                        .background( if (cnt.value < 255) AppColors.LIGHT_GRAY.value else AppColors.RED.value ),
                                    contentAlignment = Alignment.CenterStart,
                                ) {
                                    cnt.value += 1
                                    messageList.add(stroke)
                                    Text(
                                        text = "${cnt.value} строка: $stroke",
                                        color = AppColors.BLACK.value,
                                        fontSize = 11.sp,
                                        textAlign = TextAlign.Justify,
                                        maxLines = 1,
                                        modifier = Modifier.padding(start = 10.dp, top = 5.dp).fillMaxSize(),
                                    )
                                }
                            }
                        }
                    }
                    // The scrollbar reads the same scroll state as the content column.
                    VerticalScrollbar(
                        modifier = Modifier.width(5.dp),
                        adapter = rememberScrollbarAdapter(scrollState = scrollState)
                    )
                }
                // Fixed 50 dp row aligned to the end for Save and Cancel.
                Row(
                    modifier = Modifier.fillMaxWidth(1f).height(50.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    // One colour set is shared by both buttons.
                    val colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppColors.DARK_LILAC.value,
                    )

                    // Save needs non-empty text and code and a code not in codeList.
                    Button(enabled = (!(tempMessage.value.value == "" || tempMessage.id.value == "" || (codeList.contains(tempMessage.id.value)))),
                        modifier = Modifier
                            .padding(end = 10.dp)
                            .width(130.dp),
                        onClick = {
                            tempMessage.value.value = messageList.joinToString("\n")
                            saveClick(tempMessage)
                            windowState.value = false },
                        shape = RoundedCornerShape(0.dp),
                        colors = colors){
                        // The label changes to "Код занят" when the code is already in codeList,
                        // which is also a case where the button is disabled.
                        Text(if (codeList.contains(tempMessage.id.value)) "Код занят" else "Сохранить")
                    }
                    Button(
                        modifier = Modifier.padding(end = 15.dp).width(130.dp),
                        onClick = { cancelClick(tempMessage)
                            windowState.value = !windowState.value},
                        shape = RoundedCornerShape(0.dp),
                        colors = colors
                    ) { Text("Отмена") }
                }
            }
        }
    }
}

/**
 * Each row is a fixed height, 30 dp unless given, so longer titles or content are clipped rather
 * than wrapped onto more lines.
 */
@Composable
fun productDataRow(
    title: String,
    isError: Boolean = false,
    height: Dp = 30.dp,
    content: @Composable RowScope.() -> Unit
) {
    // The outer row has a fixed height with 5 dp below it. The title column takes 185 dp, and the
    // content gets the remaining width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 5.dp)
            .height(height),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Левая колонка с названием и красным предупреждением
        Row(
            modifier = Modifier
                .width(185.dp)
                .fillMaxHeight()
                .background(AppColors.DARK_LILAC.value),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the title take whatever width the optional error icon leaves in the
            // 185 dp column.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
                    color = AppColors.WHITE.value,
                    fontSize = 11.sp
                )
            }
            // Красная иконка предупреждения
            if (isError) {
                // The icon appears only when isError is true and takes space from the title beside
                // it.
                Icon(
                    imageVector = Icons.Default.ErrorOutline,
                    contentDescription = "Обязательное поле",
                    modifier = Modifier
                        .background(AppColors.RED.value)
                        .padding(5.dp),
                    tint = AppColors.WHITE.value
                )
            }
        }
        // Weight 1 gives the content all the width after the title column, with a 5 dp gap between
        // them.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // The inner Row runs content in a RowScope, so callers can size their editor with
            // weight, as the message code TextField does with weight(1f).
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) { content() }
        }
    }
}
