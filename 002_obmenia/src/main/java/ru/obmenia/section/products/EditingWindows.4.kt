package ru.obmenia.section.products

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.main.AppColors
import ru.obmenia.main.ProductWindowType
import ru.obmenia.main.windowIcon

/**
 * Dialog for adding or editing a product. All edits go into a separate copy, and that copy is what
 * saveClick or cancelClick receive. The caller decides what to do with it.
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
    // Nothing is composed while windowState is false. Setting it to false from any of the three
    // exits removes the dialog. The copy below is built from product's current values, and no line
    // in this function writes back into product's own states.
    if (windowState.value) {
        // Working copy of the product, edited in the dialog
        val tempProductData = ProductData(
            id = mutableStateOf(product.id.value),
            code = mutableStateOf(product.code.value),
            pluNumber = mutableStateOf(product.pluNumber.value),
            name = mutableStateOf(product.name.value),
            name2 = mutableStateOf(product.name2.value),
            price = mutableStateOf(product.price.value),
            labelTemplate = mutableStateOf(product.labelTemplate.value),
            barcodeStructure = mutableStateOf(product.barcodeStructure.value),
            shelfLifeInDays = mutableStateOf(product.shelfLifeInDays.value),
            tare = mutableStateOf(product.tare.value),
            manufactureDate = mutableStateOf(product.manufactureDate.value),
            barcodePrefixType = mutableStateOf(product.barcodePrefixType.value),
            rostestCode = mutableStateOf(product.rostestCode.value),
            sellByDate = mutableStateOf(product.sellByDate.value),
            category = mutableStateOf(product.category.value),
            productType = mutableStateOf(product.productType.value),
            deleted = mutableStateOf(product.deleted.value),
            message = mutableStateOf(product.message.value)
        )
        // Fixed 520x660 and not resizable. The scrollable column takes whatever height the 50.dp
        // button row leaves.
        Dialog(
            state = DialogState(size = DpSize(520.dp, 660.dp)),
            title = windowType.title,
            icon = windowIcon,
            resizable = false,
            onCloseRequest = remember(cancelClick, tempProductData, windowState) {
                {
                    // Closing the window counts as Cancel. The callback gets the edited copy
                    // before the dialog is hidden, so it can still read the edited values.
                    cancelClick(tempProductData)
                    windowState.value = false
                }
            },
            content = {
                Column(modifier = Modifier.fillMaxSize()) {
                    // Weight 1f lets this row take all height left over after the button row,
                    // which keeps Save and Cancel at the bottom whatever the field count.
                    Row(
                        modifier = Modifier.weight(1f, true),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The column and the VerticalScrollbar share this one scroll state, so
                        // dragging either moves both.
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
                            // A red title marks an empty required field. Only Название, Код, Цена
                            // and Срок хранения are checked here, the same four emptiness checks
                            // saveEnabled makes.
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
                                editCodeField(tempProductData, codeList)
                            }
                            // The title stays black even when the PLU is rejected by saveEnabled
                            // because pluList already contains it.
                            productDataRow(
                                title = "ПЛУ",
                                isError = false
                            ) {
                                editPluField(tempProductData, pluList)
                            }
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

                            productDataRow(
                                title = "Срок хранения (в днях)",
                                isError = tempProductData.shelfLifeInDays.value == ""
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
                                editMessageField(tempProductData, messageCodeList)
                            }
                        }
                        // The scrollbar sits beside the column in the same row. The column's end
                        // padding of 10.dp keeps fields clear of it.
                        VerticalScrollbar(
                            modifier = Modifier.width(5.dp),
                            adapter = rememberScrollbarAdapter(scrollStateTabsList),

                            )
                    }
                    // Save is allowed only when all of these hold: the four required fields are
                    // non-empty, the code is not in codeList, the PLU is not in pluList, and the
                    // message is empty or appears in messageCodeList. For example, name "Milk",
                    // price "50", shelf life "3" and code "12" with "12" in codeList leave Save
                    // disabled while Код's title stays black. Duplicate and message checks have no
                    // red marker.
                    val saveEnabled = tempProductData.name.value != "" &&
                            tempProductData.code.value != "" &&
                            tempProductData.price.value != "" &&
                            tempProductData.shelfLifeInDays.value != "" &&
                            !codeList.contains(tempProductData.code.value) &&
                            !pluList.contains(tempProductData.pluNumber.value) &&
                            (messageCodeList.contains(tempProductData.message.value) || tempProductData.message.value == "")

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The disabled state comes only from saveEnabled, so onClick cannot run
                        // with an invalid copy.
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
                                    // The callback runs before the dialog is hidden. If it throws,
                                    // windowState stays true and the dialog remains open.
                                    saveClick(tempProductData)
                                    windowState.value = false
                                }
                            }
                        ) {
                            // The label is told whether Save is enabled so it can render to match.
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
                                    // Same path as the close request: the edited copy is passed,
                                    // then the dialog is hidden.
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

/**
 * One labelled line of the form, fixed at 50.dp high. The title sits at the left and the content
 * is pushed to the right edge by SpaceBetween.
 */
@Composable
fun productDataRow(title: String, isError: Boolean = false, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(50.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title, fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            color = if (isError) Color.Red else Color.Black
        )
        // Content runs inside this Row's scope, so it can use RowScope modifiers such as weight.
        content.invoke(this)
    }
}
