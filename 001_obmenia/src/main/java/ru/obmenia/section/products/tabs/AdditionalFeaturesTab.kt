/*
 * Builds the "Additional" tab of the product section as one scrolling column of labelled rows.
 * Each row is split by the private field and buttonBox helpers into a weighted input area and a
 * fixed button area on the right. The inputs edit MutableState fields of the shared
 * ProductSectionInfo. The get, send and delete actions all receive that same productSection
 * together with scope and connectData. The scale-facing buttons here are enabled from one
 * connection flag read per recomposition, and the database clearing request runs on the IO
 * dispatcher with the type chosen in the dropdown.
 */
package ru.obmenia.section.products.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.getSendColumn
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.requestButton
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.driverWrapper.clearDBProductsAndMessages
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.CategoryDeleteType
import ru.obmenia.main.enums.TypeDBClearData
import ru.obmenia.main.resString
import ru.obmenia.section.products.cards.dropDownRow
import ru.obmenia.section.products.cards.productDataRow
import ru.obmenia.section.products.classes.ProductSectionInfo

/**
 * Вкладка "Дополнительно": групповой код как свойство товара (получить/отправить), упаковщик
 * (получить/отправить/удалить), удаление категории на весах (со сбросом, удалением или
 * перепривязкой товаров) и очистка базы данных весов по типу.
 */
@Composable
fun additionalFeaturesTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>
) {
    // isConnected is itself a state, so reading its value here subscribes the tab and re-enables
    // or disables every button that uses connected when the link changes.
    val connected = connectData.value.isConnected.value
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Групповой код как свойство
        productDataRow(title = resString.useGroupCodeAsProp) {
            field {
                // Only the value 1 counts as on; any other value of useGroupCodeAsProp, including
                // 0 or an unexpected number, shows the off title.
                dropDownRow(
                    title = if (productSection.value.useGroupCodeAsProp.value == 1) resString.on else resString.off,
                    enabled = true
                ) {
                    // The lambda argument supplied by dropDownRow is passed on as expanded to each
                    // item, so the item works with the same menu state.
                    largeCustomDropdownMenuItem(text = resString.on, onClick = GroupCodeOnAction(productSection), expanded = it)
                    largeCustomDropdownMenuItem(text = resString.off, onClick = GroupCodeOffAction(productSection), expanded = it)
                }
            }
            buttonBox {
                getSendColumn(scope, connectData,
                    get = GroupCodeGetAction(productSection, scope, connectData),
                    send = GroupCodeSetAction(productSection, scope, connectData))
            }
        }

        // Упаковщик: уровень (id), имя, пароль
        productDataRow(title = resString.packerId) {
            // The packer level is limited to 0..255 by the field bounds, and the get/send pair for
            // the packer sits only on this row.
            field { tableBasicNumberField(productSection.value.packerId, 0, 255) }
            buttonBox {
                getSendColumn(scope, connectData,
                    get = PackerGetAction(productSection, scope, connectData),
                    send = PackerSetAction(productSection, scope, connectData))
            }
        }
        productDataRow(title = resString.paramPackerName) {
            field { tableBasicTextField(productSection.value.packerName) }
            // The empty box still takes the fixed 85 dp, so this field keeps the same width as
            // fields in rows that have buttons.
            buttonBox { }
        }
        productDataRow(title = resString.packerPassword) {
            field { tableBasicTextField(productSection.value.packerPassword) }
            buttonBox {
                requestButton(enabled = connected, buttonType = AppButtonsIcon.DELETE,
                    click = PackerDeleteAction(productSection, scope, connectData))
            }
        }

        // Удаление категории на весах
        productDataRow(title = resString.hintCategoryIdForDelete) {
            // The category id is bounded 1..9999999, and while it is empty the whole delete menu
            // is disabled.
            field { tableBasicNumberField(productSection.value.categoryIdForDelete, 1, 9999999) }
            buttonBox {
                // The menu opens only when connected and a category id is entered, and each delete
                // variant passes productSection, so its action receives both id fields.
                dropDownRow(title = resString.delete, enabled = connected &&
                        productSection.value.categoryIdForDelete.value != "") {
                    largeCustomDropdownMenuItem(text = CategoryDeleteType.WITH_RESETTING.str,
                        onClick = DeleteCategoryResettingAction(productSection, scope, connectData), expanded = it)
                    largeCustomDropdownMenuItem(text = CategoryDeleteType.WITH_DELETING.str,
                        onClick = DeleteCategoryDeletingAction(productSection, scope, connectData), expanded = it)
                    // Rebinding also needs a target id from the next row, so with that field empty
                    // this single item stays disabled while the other two remain usable.
                    largeCustomDropdownMenuItem(text = CategoryDeleteType.WITH_REBINDING.str,
                        enabled = productSection.value.categoryIdForRebinding.value != "",
                        onClick = DeleteCategoryRebindingAction(productSection, scope, connectData), expanded = it)
                }
            }
        }
        productDataRow(title = resString.hintCategoryIdForRebinding) {
            field { tableBasicNumberField(productSection.value.categoryIdForRebinding, 1, 9999999) }
            // The empty box only keeps the field aligned with the rows above.
            buttonBox { }
        }

        // Очистка базы данных весов по выбранному типу
        productDataRow(title = resString.clearDataBase) {
            field {
                // The title shows the stored typeDBClearData, and each item hands its own entry to
                // ClearDataRowSelectAction together with productSection.
                dropDownRow(title = productSection.value.typeDBClearData.value.str, enabled = true) {
                    TypeDBClearData.entries.forEach { item ->
                        largeCustomDropdownMenuItem(text = item.str,
                            onClick = ClearDataRowSelectAction(productSection, item), expanded = it)
                    }
                }
            }
            buttonBox {
                // The request is launched on Dispatchers.IO, so it does not run on the UI thread.
                // The state object rather than its current value is passed to the request.
                requestButton(enabled = connected, buttonType = AppButtonsIcon.DELETE, click = {
                    scope.launch(Dispatchers.IO) {
                        clearDBProductsAndMessages(productSection.value.typeDBClearData, scope, connectData)
                    }
                })
            }
        }
    }
}

/**
 * Takes the width left in the row via weight(1f), so it must be called inside a RowScope such as
 * the one productDataRow provides.
 */
@Composable
private fun RowScope.field(content: @Composable () -> Unit) {
    Box(modifier = Modifier.weight(1f).fillMaxHeight()) { content() }
}

/**
 * A fixed 85 dp slot aligned to the end lines buttons up across all rows, whether the box is empty
 * or holds a single button.
 */
@Composable
private fun buttonBox(content: @Composable () -> Unit) {
    Box(modifier = Modifier.width(85.dp).fillMaxHeight(), contentAlignment = Alignment.CenterEnd) {
        content()
    }
}
