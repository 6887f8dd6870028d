/*
 * Shows edit dialogs for three product-related lists: categories, messages and product lots. Each
 * card follows the same path. It returns while the window is closed, finds the selected record by
 * id, and copies that record, or a new one with the next free id, into a remembered temp object.
 * It then gives cardWindowTemplate a save-enabled check, a save action that writes temp back
 * through saveItem, and an action that adds temp to the tasks. Fields are edited only in temp, so
 * the list itself changes only through saveItem.
 */
package ru.obmenia.section.products.cards

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.elements.tableBasicDateField
import ru.obmenia.elements.tableBasicNumberField
import ru.obmenia.elements.tableBasicTextField
import ru.obmenia.main.resString
import ru.obmenia.section.products.addCategoryToTasks
import ru.obmenia.section.products.addLotOfProductToTasks
import ru.obmenia.section.products.addMessageToTasks
import ru.obmenia.section.products.classes.CategoryData
import ru.obmenia.section.products.classes.LotOfProductData
import ru.obmenia.section.products.classes.MessageData
import ru.obmenia.section.tasks.TasksSectionInfo

// Сохранение: выбранная запись заменяется на своём месте, новая добавляется в конец
private fun <T> saveItem(list: MutableList<T>, index: Int, temp: T) {
    // index comes from indexOfFirst, so -1 means no record matched and temp is appended. Removing
    // and then inserting at the same index keeps the record's position. For example, editing the
    // third of five categories leaves it third.
    if (index >= 0) {
        list.removeAt(index)
        list.add(index, temp)
    } else {
        list.add(temp)
    }
}

/**
 * Карточка категории: код (уникальный) и название. selectedId — код выбранной категории или
 * null для новой.
 */
@Composable
fun categoryCardWindow(
    windowState: MutableState<Boolean>,
    categories: MutableList<CategoryData>,
    selectedId: MutableState<Int?>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    // Returning before remember drops the temp copy from composition while the window is closed.
    // Each reopening therefore builds a fresh copy from the current selection.
    if (!windowState.value) return
    // Codes are stored as strings, and a category matches only if its code parses to the selected
    // number. A null selection never matches, which gives -1 and a new category.
    val index = categories.indexOfFirst { it.idCategory.value.toIntOrNull() == selectedId.value && selectedId.value != null }
    val current = categories.getOrNull(index)
    // remember has no keys, so the copy is made once per opening. A new code is the largest
    // parsable code plus one, with unparsable codes counted as 0. For example, codes 3, 7 and x
    // give 8, and an empty list gives 1.
    val temp = remember {
        CategoryData(
            idCategory = mutableStateOf(
                current?.idCategory?.value
                    ?: ((categories.maxOfOrNull { it.idCategory.value.toIntOrNull() ?: 0 } ?: 0) + 1).toString()
            ),
            name = mutableStateOf(current?.name?.value ?: "")
        )
    }
    // Codes of all other categories. The edited record is left out, so keeping its own code is not
    // treated as a duplicate.
    val codeList = categories.filterIndexed { i, _ -> i != index }.map { it.idCategory.value }
    // Passed as a lambda, so it reads temp's current contents when it is invoked rather than when
    // this card composes.
    val saveEnabled = {
        temp.idCategory.value != "" && temp.name.value != "" && !codeList.contains(temp.idCategory.value)
    }
    cardWindowTemplate(
        windowState = windowState,
        dialogHeight = 250.dp,
        selectedId = selectedId,
        saveEnabled = saveEnabled,
        saveClick = { saveItem(categories, index, temp) },
        toTaskClick = { addCategoryToTasks(temp, tasksSection) }
    ) {
        // The title turns red both when the code is blank and when another category already uses
        // it.
        productDataRow(
            title = resString.categoryCode,
            emptyValue = temp.idCategory.value == "" || codeList.contains(temp.idCategory.value)
        ) {
            // Code entry is bounded to 1..9999999.
            tableBasicNumberField(temp.idCategory, 1, 9999999)
        }
        productDataRow(title = resString.paramCategoryName, emptyValue = temp.name.value == "") {
            tableBasicTextField(temp.name)
        }
    }
}

/**
 * Карточка сообщения (состава): код (уникальный) и многострочный текст.
 */
@Composable
fun messageCardWindow(
    windowState: MutableState<Boolean>,
    messages: MutableList<MessageData>,
    selectedId: MutableState<Int?>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    if (!windowState.value) return
    val index = messages.indexOfFirst { it.id.value.toIntOrNull() == selectedId.value && selectedId.value != null }
    val current = messages.getOrNull(index)
    // The new-id rule is the same as for categories. deleted is copied from the edited message, or
    // false for a new one, so saving keeps the flag as it was.
    val temp = remember {
        MessageData(
            id = mutableStateOf(
                current?.id?.value
                    ?: ((messages.maxOfOrNull { it.id.value.toIntOrNull() ?: 0 } ?: 0) + 1).toString()
            ),
            value = mutableStateOf(current?.value?.value ?: ""),
            deleted = mutableStateOf(current?.deleted?.value ?: false)
        )
    }
    val codeList = messages.filterIndexed { i, _ -> i != index }.map { it.id.value }
    // Unlike categories, the text may be empty. Only a blank or duplicate number disables saving.
    val saveEnabled = { temp.id.value != "" && !codeList.contains(temp.id.value) }
    cardWindowTemplate(
        windowState = windowState,
        dialogHeight = 400.dp,
        selectedId = selectedId,
        saveEnabled = saveEnabled,
        saveClick = { saveItem(messages, index, temp) },
        toTaskClick = { addMessageToTasks(temp, tasksSection) }
    ) {
        productDataRow(
            title = resString.paramMessageNumber,
            emptyValue = temp.id.value == "" || codeList.contains(temp.id.value)
        ) {
            tableBasicNumberField(temp.id, 1, 9999999)
        }
        // The row is eight base lines high so the eight-line text field fits.
        productDataRow(title = resString.text, minimumLines = 8) {
            tableBasicTextField(temp.value, rows = 8)
        }
    }
}

/**
 * Карточка партии товара: артикул (из товаров таблицы), дата изготовления, дата и время
 * окончания срока годности.
 */
@Composable
fun lotOfProductCard(
    windowState: MutableState<Boolean>,
    lots: MutableList<LotOfProductData>,
    selectedId: MutableState<Int?>,
    productCodes: List<String>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    if (!windowState.value) return
    // Lot ids are Ints and are compared with the selection directly, with no string parsing.
    val index = lots.indexOfFirst { it.id.value == selectedId.value && selectedId.value != null }
    val current = lots.getOrNull(index)
    // A new lot id is the highest existing id plus one, or 1 when there are no lots yet.
    val temp = remember {
        LotOfProductData(
            id = mutableStateOf(current?.id?.value ?: ((lots.maxOfOrNull { it.id.value } ?: 0) + 1)),
            productCode = mutableStateOf(current?.productCode?.value ?: ""),
            manufactureDate = mutableStateOf(current?.manufactureDate?.value ?: ""),
            shelfLifeDate = mutableStateOf(current?.shelfLifeDate?.value ?: ""),
            shelfLifeTime = mutableStateOf(current?.shelfLifeTime?.value ?: "")
        )
    }
    // A product code is required. Both dates are optional, but a filled date must be exactly six
    // characters long. The shelf-life time is not checked.
    val saveEnabled = {
        temp.productCode.value != "" &&
                (temp.manufactureDate.value.isEmpty() || temp.manufactureDate.value.length == 6) &&
                (temp.shelfLifeDate.value.isEmpty() || temp.shelfLifeDate.value.length == 6)
    }
    cardWindowTemplate(
        windowState = windowState,
        dialogHeight = 300.dp,
        selectedId = selectedId,
        saveEnabled = saveEnabled,
        saveClick = { saveItem(lots, index, temp) },
        toTaskClick = { addLotOfProductToTasks(temp, tasksSection) }
    ) {
        productDataRow(title = resString.productCode, emptyValue = temp.productCode.value == "") {
            // The product code can be chosen only from productCodes. If that list is empty,
            // nothing can be picked and saving stays disabled.
            dropDownRow(title = temp.productCode.value, enabled = true) {
                productCodes.forEach { code ->
                    largeCustomDropdownMenuItem(text = code, onClick = { temp.productCode.value = code }, expanded = it)
                }
            }
        }
        productDataRow(title = resString.productManufacturingDate) {
            tableBasicDateField(temp.manufactureDate)
        }
        productDataRow(title = resString.paramShelfLifeDate) {
            tableBasicDateField(temp.shelfLifeDate)
        }
        productDataRow(title = resString.productShelfLifeTime) {
            // Uses the same date field in time mode for the shelf-life time.
            tableBasicDateField(temp.shelfLifeTime, timeType = true)
        }
    }
}
