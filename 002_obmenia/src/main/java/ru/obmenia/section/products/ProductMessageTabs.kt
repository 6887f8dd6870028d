/*
 * Draws the products and messages section as four tabs and ties their buttons to scale commands.
 * The chosen tab is kept in productSection.selectedTabIndex and the typed values in
 * ProductSectionInfo, so switching tabs keeps what was entered. Each scale command runs in a
 * coroutine on the IO dispatcher, and its result code is passed to changeRequestResult for the
 * status line. Buttons that talk to the scales are enabled only while connected. The table tab
 * edits the in-memory ProductTableData through edit windows, whose save callbacks replace or
 * append rows by reference.
 */
package ru.obmenia.section.products

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.AppColors
import ru.obmenia.main.AssignGroupCode
import ru.obmenia.main.AssignGroupCodeButton
import ru.obmenia.main.MessButton
import ru.obmenia.main.MessageData as ScaleMessageData
import ru.obmenia.main.PLUData
import ru.obmenia.main.ProductWindowType
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.clearDBProductsAndMessages
import ru.obmenia.main.deletePLUData
import ru.obmenia.main.getMessage
import ru.obmenia.main.getMessagesCount
import ru.obmenia.main.getPLUCount
import ru.obmenia.main.getPluByCode
import ru.obmenia.main.getPluData
import ru.obmenia.main.getPluDataExtended
import ru.obmenia.main.getUsingGroupCode
import ru.obmenia.main.setMessage
import ru.obmenia.main.setMessageBlockData
import ru.obmenia.main.setPLUBlockData
import ru.obmenia.main.setPluData
import ru.obmenia.main.setPluDataExtended
import ru.obmenia.main.setUsingGroupCode
import ru.obmenia.main.enums.TypeDBClearData
import ru.obmenia.section.products.classes.*

/**
 * Раздел "Товары и сообщения": 0 — одна PLU, 1 — сообщения, 2 — очистка БД и групповой код,
 * 3 — таблица товаров (импорт/экспорт архива, редактирование строк).
 */
@Composable
fun productMessageTabs(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Each entry pairs a title with a handler that selects its tab. The list order gives the
        // tab index, so it must match the branches of the when below.
        val tabs = listOf(
            "Товар" to SelectProductTab0(productSection),
            "Сообщения" to SelectProductTab1(productSection),
            "База данных" to SelectProductTab2(productSection),
            "Таблица товаров" to SelectProductTab3(productSection)
        )
        TabRow(
            selectedTabIndex = productSection.value.selectedTabIndex.value,
            backgroundColor = AppColors.DARK_LILAC.value,
            contentColor = Color.White
        ) {
            tabs.forEachIndexed { i, (title, select) ->
                Tab(selected = productSection.value.selectedTabIndex.value == i, onClick = select, text = { Text(title) })
            }
        }
        // isConnected is read during composition, so a change of connection recomposes the tab and
        // updates every button's enabled state.
        val enabled = connectData.value.isConnected.value
        Column(modifier = Modifier.fillMaxSize().padding(10.dp)) {
            // Any index other than 0, 1 or 2 falls through to the table tab.
            when (productSection.value.selectedTabIndex.value) {
                0 -> pluTab(scope, connectData, productSection, driver, enabled)
                1 -> messageTab(scope, connectData, productSection, driver, enabled)
                2 -> dataBaseTab(scope, connectData, productSection, driver, enabled)
                else -> productTableTab(scope, connectData, productSection, driver)
            }
        }
    }
}

/**
 * Every keystroke is written straight into the bound state; no parsing or trimming happens here,
 * so the handlers parse the text when they use it.
 */
@Composable
private fun field(title: String, value: MutableState<String>) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(title) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(bottom = 5.dp)
    )
}

/**
 * Shared button style; the right padding spaces out buttons placed side by side in a row.
 */
@Composable
private fun actionButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.padding(end = 10.dp),
        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value, contentColor = Color.White)
    ) { Text(text) }
}

// "ddmmyy" → день, месяц, год; иначе null
private fun dateParts(s: String): Triple<Int?, Int?, Int?> =
    if (s.length == 6 && s.all { it.isDigit() }) Triple(s.substring(0, 2).toInt(), s.substring(2, 4).toInt(), s.substring(4, 6).toInt())
    else Triple(null, null, null)

/**
 * Reverse of dateParts: a date with any missing part becomes an empty string. For example, 5, 3
 * and 24 give "050324".
 */
private fun datePartsToString(d: Int?, m: Int?, y: Int?): String =
    if (d != null && m != null && y != null) "%02d%02d%02d".format(d, m, y) else ""

// PLUData из полей вкладки; цена в копейках, тара в граммах, даты "ддммгг"
private fun pluData(p: ProductSectionInfo): PLUData {
    // Text that is not exactly six digits becomes three nulls, so a partly typed date is sent as
    // no date at all.
    val manufactured = dateParts(p.manufacturedDate.value)
    val expiry = dateParts(p.expiryDate.value)
    // Arguments are positional and must follow the PLUData constructor order. Price "12.34"
    // becomes 1234 and tare "0.125" becomes 125. Text that does not parse becomes null, and so
    // does each date part of a bad date.
    return PLUData(
        p.numberPLU.value.toIntOrNull(),
        p.productCode.value.toIntOrNull(),
        p.title1.value,
        p.title2.value,
        p.price.value.toDoubleOrNull()?.let { Math.round(it * 100).toInt() },
        p.shelfLife.value.toIntOrNull(),
        p.tare.value.toDoubleOrNull()?.let { Math.round(it * 1000).toInt() },
        p.useGroupCodeAsProp.value,
        p.groupCode.value.toIntOrNull(),
        manufactured.first, manufactured.second, manufactured.third,
        p.pLUMessageNumber.value.toIntOrNull(),
        p.rostestCode.value,
        p.labelFormatPriority.value,
        p.barcodePatternPriority.value,
        expiry.first, expiry.second, expiry.third
    )
}

@Composable
private fun pluTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>,
    enabled: Boolean
) {
    // p is the current ProductSectionInfo; the fields and the checkbox below write into its states
    // directly.
    val p = productSection.value
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checkbox chooses between the basic and extended PLU commands and also shows the
            // two date fields.
            Checkbox(checked = p.isAdvancedPLU.value, onCheckedChange = { p.isAdvancedPLU.value = it })
            Text("Расширенные данные товара")
        }
        field("Номер PLU", p.numberPLU)
        field("Код товара", p.productCode)
        field("Название, 1 строка", p.title1)
        field("Название, 2 строка", p.title2)
        field("Цена", p.price)
        field("Срок хранения (в днях)", p.shelfLife)
        field("Тара", p.tare)
        field("Групповой код", p.groupCode)
        field("Номер сообщения", p.pLUMessageNumber)
        field("Код РОСТЕСТ", p.rostestCode)
        if (p.isAdvancedPLU.value) {
            field("Дата изготовления (ддммгг)", p.manufacturedDate)
            field("Дата реализации (ддммгг)", p.expiryDate)
        }
        Row(modifier = Modifier.padding(top = 10.dp)) {
            // Get, Send and Delete are enabled only when the PLU number parses as an Int, and
            // toInt inside the handlers relies on that check.
            actionButton("Получить", enabled && p.numberPLU.value.toIntOrNull() != null) {
                scope.launch(Dispatchers.IO) {
                    val number = p.numberPLU.value.toInt()
                    // The extended or basic command is chosen by the checkbox state at the moment
                    // the coroutine runs.
                    val data = if (p.isAdvancedPLU.value) getPluDataExtended(driver, number) else getPluData(driver, number)
                    // The form is overwritten only on success; after an error it keeps what was
                    // typed.
                    if (data.eCode == 0) {
                        p.productCode.value = data.itemCode?.toString() ?: ""
                        p.title1.value = data.nameFirst
                        p.title2.value = data.nameSecond
                        // Price comes back in hundredths, so 1234 shows as "12.34". The comma is
                        // replaced because format uses the default locale's decimal separator. A
                        // missing price shows "0.00" rather than blank.
                        p.price.value = data.price?.let { "%.2f".format(it / 100.0).replace(',', '.') } ?: "0.00"
                        p.shelfLife.value = data.shelfLife?.toString() ?: ""
                        // Tare comes back in thousandths, so 125 shows as "0.125". A missing value
                        // shows "0.000".
                        p.tare.value = data.tare?.let { "%.3f".format(it / 1000.0).replace(',', '.') } ?: "0.000"
                        p.groupCode.value = data.groupCode?.toString() ?: ""
                        p.pLUMessageNumber.value = data.messageNumber?.toString() ?: ""
                        p.rostestCode.value = data.rOSTEST
                        // Extended-only values are copied only when the extended command was used,
                        // so a basic read leaves these fields unchanged.
                        if (p.isAdvancedPLU.value) {
                            p.useGroupCodeAsProp.value = data.useGroupCodeAsProp ?: 0
                            p.manufacturedDate.value = datePartsToString(data.manufacturedDateDay, data.manufacturedDateMonth, data.manufacturedDateYear)
                            p.expiryDate.value = datePartsToString(data.expiryDateDay, data.expiryDateMonth, data.expiryDateYear)
                            p.labelFormatPriority.value = data.labelFormat ?: 0
                            p.barcodePatternPriority.value = data.bCFormat ?: 0
                        }
                    }
                    // The result is reported after any field updates, for success and failure
                    // alike.
                    changeRequestResult(scope, driver, connectData, "Получение данных товара", data.eCode)
                }
            }
            actionButton("Отправить", enabled && p.numberPLU.value.toIntOrNull() != null) {
                scope.launch(Dispatchers.IO) {
                    val data = pluData(p)
                    // pluData builds the same record for both commands, and the checkbox decides
                    // which command sends it.
                    val result = if (p.isAdvancedPLU.value) setPluDataExtended(driver, data) else setPluData(driver, data)
                    changeRequestResult(scope, driver, connectData, "Запись данных товара", result)
                }
            }
            actionButton("Удалить", enabled && p.numberPLU.value.toIntOrNull() != null) {
                scope.launch(Dispatchers.IO) {
                    // Deletes by PLU number alone; the other fields are not used.
                    val result = deletePLUData(driver, p.numberPLU.value.toInt())
                    changeRequestResult(scope, driver, connectData, "Удаление товара", result)
                }
            }
            // Найденный номер PLU попадает в поле "Номер PLU"
            actionButton("Найти по коду", enabled && p.productCode.value.toIntOrNull() != null) {
                scope.launch(Dispatchers.IO) {
                    // Needs a numeric product code. On success iValue carries the PLU number that
                    // was found.
                    val result = getPluByCode(driver, p.productCode.value.toInt())
                    if (result.isError == 0) p.numberPLU.value = result.iValue.toString()
                    changeRequestResult(scope, driver, connectData, "Поиск PLU по коду товара", result.isError)
                }
            }
        }
        // Блок PLU: товары с полей выше копятся в блоке и отправляются одной командой
        val block = remember { mutableStateListOf<PLUData>() }
        // Last capacity read from the scales. It stays empty until a successful read, and while
        // empty the capacity label is hidden.
        val pluCount = remember { mutableStateOf("") }
        Row(modifier = Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Adding needs no connection. It takes a copy of the form as an immutable PLUData, so
            // later edits do not change queued items, and the same data can be queued more than
            // once.
            actionButton("Добавить в блок", p.numberPLU.value.toIntOrNull() != null) { block.add(pluData(p)) }
            // The label shows the queue size, and the button stays disabled while the queue is
            // empty.
            actionButton("Отправить блок PLU (${block.size})", enabled && block.isNotEmpty()) {
                scope.launch(Dispatchers.IO) {
                    // A copy of the queue is sent, and on success exactly those items are removed
                    // again, so items added during the send stay queued. After a failure the whole
                    // queue is kept for another try.
                    val sent = block.toList()
                    val result = setPLUBlockData(driver, sent)
                    if (result == 0) sent.forEach { block.remove(it) }
                    changeRequestResult(scope, driver, connectData, "Отправка блока PLU", result)
                }
            }
            actionButton("Ёмкость PLU", enabled) {
                scope.launch(Dispatchers.IO) {
                    val result = getPLUCount(driver)
                    // On success the count is stored and the capacity label appears below the
                    // buttons.
                    if (result.isError == 0) pluCount.value = result.iValue.toString()
                    changeRequestResult(scope, driver, connectData, "Запрос ёмкости PLU", result.isError)
                }
            }
        }
        if (pluCount.value != "") Text("Ёмкость PLU: ${pluCount.value}", modifier = Modifier.padding(top = 5.dp))
    }
}

@Composable
private fun messageTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>,
    enabled: Boolean
) {
    // The tab has no Column of its own, so its parts stack inside the caller's Column.
    val message = productSection.value.message.value
    field("Номер сообщения", message.number)
    // Any edit that would make a line longer than 50 characters is dropped whole, and the field
    // keeps its previous text.
    OutlinedTextField(
        value = message.text.value,
        // строки сообщения — не длиннее 50 символов
        onValueChange = { text -> if (text.split("\n").all { it.length <= 50 }) message.text.value = text },
        label = { Text("Текст сообщения") },
        modifier = Modifier.fillMaxWidth().height(250.dp)
    )
    Row(modifier = Modifier.padding(top = 10.dp)) {
        // All message buttons need a connection and a message number that parses as an Int.
        val numberSet = enabled && message.number.value.toIntOrNull() != null
        MessButton.entries.forEach { button ->
            actionButton(button.title, numberSet) {
                scope.launch(Dispatchers.IO) {
                    val number = message.number.value.toInt()
                    val result = when (button) {
                        MessButton.GET -> {
                            // getMessage reports its error through this state, which becomes the
                            // result code shown in the status line. The text field is replaced
                            // with whatever getMessage returns, even when an error is set.
                            val error = mutableStateOf(0)
                            message.text.value = getMessage(driver, number, error = error)
                            error.value
                        }
                        MessButton.SEND -> setMessage(driver, number, message.text.value)
                        MessButton.SEND_BLOCK -> setMessageBlockData(driver,
                            message.text.value.split("\n").mapIndexed { i, line -> ScaleMessageData(number, i + 1, line) })
                    }
                    changeRequestResult(scope, driver, connectData, button.title, result)
                }
            }
        }
    }
    // Like the PLU capacity: empty until a successful read, so the label text stays blank until
    // then.
    val messagesCount = remember { mutableStateOf("") }
    Row(modifier = Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        actionButton("Количество сообщений", enabled) {
            scope.launch(Dispatchers.IO) {
                val result = getMessagesCount(driver)
                if (result.isError == 0) messagesCount.value = result.iValue.toString()
                changeRequestResult(scope, driver, connectData, "Запрос количества сообщений", result.isError)
            }
        }
        Text(if (messagesCount.value == "") "" else "Сообщений на весах: ${messagesCount.value}")
    }
}

@Composable
private fun dataBaseTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>,
    enabled: Boolean
) {
    val p = productSection.value
    Text("Очистка базы данных", modifier = Modifier.padding(bottom = 5.dp))
    // Both the row and its radio button set the clear type, so clicking the label text selects it
    // as well.
    TypeDBClearData.entries.forEach { type ->
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { p.typeDBClearData.value = type }) {
            RadioButton(selected = p.typeDBClearData.value == type, onClick = { p.typeDBClearData.value = type })
            // The label is looked up by code in the other TypeDBClearData enum, with this entry's
            // own str as the fallback when no code matches.
            Text(ru.obmenia.main.TypeDBClearData.getByCodeOrNull(type.code)?.str ?: type.str) // надписи Scale Driver Test
        }
    }
    Row(modifier = Modifier.padding(top = 5.dp, bottom = 20.dp)) {
        actionButton("Очистить", enabled) {
            scope.launch(Dispatchers.IO) {
                // Only the code of the chosen clear type is sent to the scales.
                val result = clearDBProductsAndMessages(driver, p.typeDBClearData.value.code)
                changeRequestResult(scope, driver, connectData, "Очистка базы данных", result)
            }
        }
    }
    Text("Использование группового кода", modifier = Modifier.padding(bottom = 5.dp))
    // The same useGroupCodeAsProp state is also copied into every PLUData built by pluData, so a
    // choice made here changes what the PLU tab sends.
    AssignGroupCode.entries.forEach { item ->
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { p.useGroupCodeAsProp.value = item.code }) {
            RadioButton(selected = p.useGroupCodeAsProp.value == item.code, onClick = { p.useGroupCodeAsProp.value = item.code })
            Text(item.title)
        }
    }
    Row(modifier = Modifier.padding(top = 5.dp)) {
        AssignGroupCodeButton.entries.forEach { button ->
            actionButton(button.title, enabled) {
                scope.launch(Dispatchers.IO) {
                    val result = when (button) {
                        // On success the radio selection moves to the value read from the scales.
                        AssignGroupCodeButton.GET -> getUsingGroupCode(driver).let {
                            if (it.isError == 0) p.useGroupCodeAsProp.value = it.iValue
                            it.isError
                        }
                        AssignGroupCodeButton.SEND -> setUsingGroupCode(driver, p.useGroupCodeAsProp.value)
                    }
                    changeRequestResult(scope, driver, connectData, button.title, result)
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun productTableTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    // table is read during composition; the save callbacks below change its lists in place.
    val table = productSection.value.productTable.value
    val importExpanded = remember { mutableStateOf(false) }
    val exportExpanded = remember { mutableStateOf(false) }
    // Each edit window has an open flag and a selected object. A null selection means the window
    // adds a new row instead of editing one.
    val productWindow = remember { mutableStateOf(false) }
    val categoryWindow = remember { mutableStateOf(false) }
    val messageWindow = remember { mutableStateOf(false) }
    val selectedProduct = remember { mutableStateOf<ProductData?>(null) }
    val selectedCategory = remember { mutableStateOf<CategoryData?>(null) }
    val selectedMessage = remember { mutableStateOf<MessageData?>(null) }

    // Wraps onto a second line where the window is too narrow for all five buttons
    FlowRow(modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
        Column {
            actionButton("Импорт", true) { importExpanded.value = true }
            // The import and export menus are filled by separate content classes that receive the
            // open flags so their items can close the menus. The export menu also receives the
            // import flag.
            DropdownMenu(expanded = importExpanded.value, onDismissRequest = CollapseImportButton(importExpanded)) {
                ProductDropdownMenuContent(connectData, scope, importExpanded, productSection, driver).invoke(this)
            }
        }
        Column {
            actionButton("Экспорт", true) { exportExpanded.value = true }
            DropdownMenu(expanded = exportExpanded.value, onDismissRequest = CollapseExportButton(exportExpanded)) {
                with(ProductSectionMenuItems(connectData, exportExpanded, importExpanded, scope, productSection, driver)) { invoke() }
            }
        }
        // The selection is cleared before the window opens, so the window starts in add mode.
        actionButton("Добавить товар", true) { selectedProduct.value = null; productWindow.value = true }
        actionButton("Добавить категорию", true) { selectedCategory.value = null; categoryWindow.value = true }
        actionButton("Добавить сообщение", true) { selectedMessage.value = null; messageWindow.value = true }
    }
    // While an import runs, the lists are replaced by a progress bar. The early return also skips
    // the edit windows, so none is shown until loading ends.
    if (productSection.value.isLoading.value) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        return
    }
    Row(modifier = Modifier.fillMaxSize()) {
        val scrollState = rememberScrollState()
        Column(modifier = Modifier.weight(1f).verticalScroll(scrollState)) {
            Text("Товары", modifier = Modifier.padding(vertical = 5.dp))
            // Clicking a row selects that exact object for editing; later matching is by
            // reference, not by value.
            table.products.forEach { product ->
                Text(
                    "${product.code.value}. ${product.name.value} ${product.name2.value} — ${product.price.value}",
                    modifier = Modifier.fillMaxWidth().clickable { selectedProduct.value = product; productWindow.value = true }.padding(3.dp)
                )
            }
            Text("Категории", modifier = Modifier.padding(vertical = 5.dp))
            table.categories.forEach { category ->
                Text(
                    "[${category.idCategory.value}] ${category.name.value}",
                    modifier = Modifier.fillMaxWidth().clickable { selectedCategory.value = category; categoryWindow.value = true }.padding(3.dp)
                )
            }
            Text("Сообщения", modifier = Modifier.padding(vertical = 5.dp))
            table.messages.forEach { message ->
                Text(
                    "[${message.id.value}] ${message.value.value.replace("\n", " | ")}",
                    modifier = Modifier.fillMaxWidth().clickable { selectedMessage.value = message; messageWindow.value = true }.padding(3.dp)
                )
            }
        }
        // The scrollbar shares scrollState with the column, so it follows the list's position.
        VerticalScrollbar(adapter = rememberScrollbarAdapter(scrollState), modifier = Modifier.width(5.dp))
    }

    // Окна редактирования: сохранение заменяет выбранную строку или добавляет новую
    val product = selectedProduct.value
    // A new product gets an id one above the highest existing id, or 1 for an empty table; for
    // example, ids 3 and 7 give 8. The PLU and code lists leave out the edited row, matched by
    // reference, and the PLU list also drops empty numbers, so they hold only values used by other
    // rows.
    productEditWindow(
        productWindow,
        if (product == null) ProductWindowType.ADD else ProductWindowType.EDIT,
        product ?: ProductData(id = mutableStateOf((table.products.maxOfOrNull { it.id.value } ?: 0) + 1)),
        table.categories,
        table.products.filter { it !== product && it.pluNumber.value != "" }.map { it.pluNumber.value },
        table.products.filter { it !== product }.map { it.code.value },
        table.messages.map { it.id.value },
        saveClick = { saved -> replaceOrAdd(table.products, product, saved) }
    )
    val category = selectedCategory.value
    // A new category starts from a default CategoryData. The id list leaves out the category being
    // edited.
    categoryEditWindow(
        categoryWindow,
        if (category == null) ProductWindowType.ADD else ProductWindowType.EDIT,
        category ?: CategoryData(),
        table.categories.filter { it !== category }.map { it.idCategory.value },
        saveClick = { saved -> replaceOrAdd(table.categories, category, saved) }
    )
    val message = selectedMessage.value
    // A new message starts from a default MessageData. The id list leaves out the message being
    // edited.
    messageEditWindow(
        messageWindow,
        if (message == null) ProductWindowType.ADD else ProductWindowType.EDIT,
        message ?: MessageData(),
        table.messages.filter { it !== message }.map { it.id.value },
        saveClick = { saved -> replaceOrAdd(table.messages, message, saved) }
    )
}

/**
 * Looks up the old item by reference. If old is null or no longer in the list, the saved item is
 * appended; for example, a row removed while its window was open comes back as a new row at the
 * end.
 */
private fun <T> replaceOrAdd(list: MutableList<T>, old: T?, new: T) {
    val index = if (old == null) -1 else list.indexOfFirst { it === old }
    if (index >= 0) list[index] = new else list.add(new)
}
