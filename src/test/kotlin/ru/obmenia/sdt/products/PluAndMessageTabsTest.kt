/*
 * Tests the Товар, Сообщения and База данных tabs of the products section. Connected supplies the
 * driver, scope and connection data. show renders productMessageTabs and selects a tab, and type
 * replaces a field's text. run clears the status, clicks a button and waits until the status names
 * the command and carries a result. Most checks blank a field and read it back through the UI into
 * ProductSectionInfo, so the value must come from the scale. Some checks instead query the driver
 * with getPluData, getPluDataExtended or getMessagesCount.
 */
package ru.obmenia.sdt.products

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.getPluData
import ru.obmenia.main.getPluDataExtended
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.productMessageTabs

/** Products and messages section of Scale Driver Test, tabs "Товар", "Сообщения", "База данных". */
class PluAndMessageTabsTest {
    @get:Rule
    val rule = createComposeRule()

    private val c = Connected()
    private val section = mutableStateOf(ProductSectionInfo())
    private val p get() = section.value

    private fun show(tab: String) {
        rule.setContent { productMessageTabs(c.scope, c.connectData, section, c.driver) }
        rule.onNodeWithText(tab).click()
    }

    private fun node(text: String): SemanticsNodeInteraction =
        rule.onNodeWithText(text).apply { if (p.selectedTabIndex.value == 0) performScrollTo() }
    /**
     * Clearing first makes the field hold exactly the given text instead of adding to what is
     * already there.
     */
    private fun type(field: String, text: String) = node(field).run { performTextClearance(); performTextInput(text) }

    /** Clicks a button and waits for the status bar to name its command. */
    private fun run(button: String, command: String = button) {
        // Emptying both status fields keeps a previous command from satisfying the wait.
        c.connectData.value.executableCommand.value = ""; c.connectData.value.commandResults.value = ""
        node(button).click()
        // the command's name is shown before its result
        rule.waitUntil(5000) { c.connectData.value.executableCommand.value == command && c.result != "" }
    }

    @Test
    fun onePluIsWrittenReadFoundByCodeAndDeleted() {
        show("Товар")
        type("Номер PLU", "5")
        type("Код товара", "123")
        type("Название, 1 строка", "Молоко")
        type("Цена", "45.5")
        type("Тара", "0.015")
        run("Отправить", "Запись данных товара")
        assertEquals("Успешно", c.result)

        // Blanking these fields makes sure the read fills them from the scale.
        p.title1.value = ""; p.price.value = ""; p.tare.value = ""
        run("Получить", "Получение данных товара")
        // A price of 45.5 comes back as 45.50 with two decimals, and a tare of 0.015 keeps its
        // three.
        assertEquals(listOf("Молоко", "45.50", "0.015", "123"), listOf(p.title1.value, p.price.value, p.tare.value, p.productCode.value))

        // A wrong number that the search by code must replace with 5.
        p.numberPLU.value = "77"
        run("Найти по коду", "Поиск PLU по коду товара")
        assertEquals("5", p.numberPLU.value)

        run("Ёмкость PLU", "Запрос ёмкости PLU")
        rule.onNodeWithText("Ёмкость PLU: 10000").assertExists()

        run("Удалить", "Удаление товара")
        run("Получить", "Получение данных товара")
        // After deletion, reading the PLU fails with the not-found message.
        assertEquals("Файл, папка или запись не найдены", c.result)
    }

    @Test
    fun extendedPluKeepsItsDates() {
        show("Товар")
        rule.onNode(isToggleable()).click() // "Расширенные данные товара"
        type("Номер PLU", "8")
        type("Дата изготовления (ддммгг)", "150324")
        type("Дата реализации (ддммгг)", "200324")
        run("Отправить", "Запись данных товара")
        // The date 150324 is stored as day 15, month 3 and year 24, and of the expiry date only
        // its day, 20, is checked.
        assertEquals(listOf(15, 3, 24, 20), getPluDataExtended(c.driver, 8).run {
            listOf(manufacturedDateDay, manufacturedDateMonth, manufacturedDateYear, expiryDateDay)
        })
        p.manufacturedDate.value = ""
        run("Получить", "Получение данных товара")
        // Read back, the three parts are joined again into six digits.
        assertEquals("150324", p.manufacturedDate.value)
    }

    @Test
    fun aBlockOfPlusIsSentAtOnce() {
        show("Товар")
        type("Номер PLU", "1"); type("Название, 1 строка", "Хлеб")
        // Each click adds the current PLU to a local block, whose size the send button shows.
        node("Добавить в блок").click()
        type("Номер PLU", "2"); type("Название, 1 строка", "Сыр")
        node("Добавить в блок").click()
        // The button text includes the block size, 2 here.
        run("Отправить блок PLU (2)", "Отправка блока PLU")
        assertEquals("Успешно", c.result)
        assertEquals(listOf("Хлеб", "Сыр"), listOf(1, 2).map { getPluData(c.driver, it).nameFirst })
        // After sending, the block is empty again.
        rule.onNodeWithText("Отправить блок PLU (0)").assertExists()
    }

    @Test
    fun messagesAreSentReadSentAsABlockAndCounted() {
        show("Сообщения")
        type("Номер сообщения", "3")
        node("Текст сообщения").performTextInput("Первая строка\nВторая")
        // a line longer than 50 characters is refused by the field
        node("Текст сообщения").performTextInput("x".repeat(50))
        // Only the accepted two-line text remains.
        assertEquals("Первая строка\nВторая", p.message.value.text.value)
        run("Отправить сообщение")
        p.message.value.text.value = ""
        run("Получить сообщение")
        assertEquals("Первая строка\nВторая", p.message.value.text.value)

        type("Номер сообщения", "4")
        // Sends a block that holds the message under number 4; the count of 2 below takes messages
        // 3 and 4 together.
        run("Отправить блок сообщений")
        run("Количество сообщений", "Запрос количества сообщений")
        rule.onNodeWithText("Сообщений на весах: 2").assertExists()

        type("Номер сообщения", "9")
        // Number 9 was never written, so reading it reports not found.
        run("Получить сообщение")
        assertEquals("Файл, папка или запись не найдены", c.result)
    }

    @Test
    fun databaseIsClearedByTypeAndGroupCodeUseIsSetAndRead() {
        show("Товар")
        type("Номер PLU", "1")
        run("Отправить", "Запись данных товара")
        rule.onNodeWithText("Сообщения").click()
        type("Номер сообщения", "1")
        node("Текст сообщения").performTextInput("Текст")
        run("Отправить сообщение")

        rule.onNodeWithText("База данных").click()
        // Chooses the message database as the only type to clear.
        node("Очистка базы данных сообщений").click()
        run("Очистить", "Очистка базы данных")
        assertEquals("Успешно", c.result)
        // An error code of 0 means PLU 1 still reads, so clearing messages left the products in
        // place.
        assertEquals(0, getPluData(c.driver, 1).eCode)
        assertEquals(0, ru.obmenia.main.getMessagesCount(c.driver).iValue)

        // Selects the manufacture date as the use of the group code, which is later read back as
        // 1.
        node("Дата изготовления товара").click()
        run("Отправить на устройство")
        // Reset to 0 so that only the read can restore 1.
        p.useGroupCodeAsProp.value = 0
        run("Получить с устройства")
        assertEquals(1, p.useGroupCodeAsProp.value)
    }

    @Test
    fun aMalformedPluNumberOrNoConnectionKeepsThePluButtonsOff() {
        show("Товар")
        // A letter in the number disables the get, send and delete buttons.
        type("Номер PLU", "5а")
        listOf("Получить", "Отправить", "Удалить").forEach { node(it).assertIsNotEnabled() }
        type("Номер PLU", "5")
        node("Получить").assertIsEnabled()
        // Losing the connection disables them too, even with a valid number.
        c.connectData.value.isConnected.value = false
        node("Получить").assertIsNotEnabled()
    }
}
