/*
 * Tests the Таблица товаров tab: the add dialogs for categories, products and messages, export to
 * and import from the scale, and a zip file round trip. The dialogs open as separate windows, so
 * typing and reading in them go through onAwtThread. Waits on them poll the Disabled semantics of
 * their buttons. Tests fill the ProductTableData through the table getter before rendering. They
 * then check the same table after the UI or the file functions have extended or replaced it.
 */
package ru.obmenia.sdt.products

import ru.obmenia.main.click
import ru.obmenia.main.onAwtThread
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertHeightIsAtLeast
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowState
import ru.obmenia.main.MainScreen
import ru.obmenia.main.ProgramData
import ru.obmenia.main.TitlesMenuList
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.testFolder
import ru.obmenia.section.products.classes.CategoryData
import ru.obmenia.section.products.classes.MessageData
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.classes.ProductTableData
import ru.obmenia.section.products.openProductFile
import ru.obmenia.section.products.saveProductFile
import java.io.File
import java.util.zip.ZipFile
import ru.obmenia.section.products.productMessageTabs

/** "Таблица товаров" tab of Scale Driver Test: edit dialogs, import and export. */
class ProductTableTabTest {
    @get:Rule
    val rule = createComposeRule()

    private val c = Connected()
    private val section = mutableStateOf(ProductSectionInfo())
    /**
     * A getter, so it follows the section even after its productTable is replaced.
     */
    private val table get() = section.value.productTable.value

    private fun show() {
        rule.setContent { productMessageTabs(c.scope, c.connectData, section, c.driver) }
        rule.onNodeWithText("Таблица товаров").click()
    }

    /**
     * Matches editable fields only, so a label with the same text is not picked.
     */
    private fun field(placeholder: String) = rule.onNode(hasText(placeholder) and hasSetTextAction())

    @Test
    fun aCategoryIsAddedInItsDialog() {
        show()
        rule.onNodeWithText("Добавить категорию").click()
        // the fields are tall enough to show what is typed
        onAwtThread { field("Код").assertHeightIsAtLeast(TextFieldDefaults.MinHeight) }
        onAwtThread { field("Код").performTextInput("7") }
        onAwtThread { field("Название").performTextInput("Молочное") }
        // Polls until Создать loses Disabled, which means both fields were accepted.
        rule.waitUntil(5000) { onAwtThread { !rule.onNodeWithText("Создать").fetchSemanticsNode().config.contains(SemanticsProperties.Disabled) } }
        rule.onNodeWithText("Создать").click()
        // Waits for the dialog's save to reach the table.
        rule.waitUntil(3000) { table.categories.isNotEmpty() }
        assertEquals("7" to "Молочное", table.categories.single().run { idCategory.value to name.value })
    }

    /**
     * The edit dialogs are windows of their own, drawn on the AWT thread on their own clock: wait for
     * what they show, and read and type into them on that thread.
     */
    private fun saveEnabled(enabled: Boolean) = rule.waitUntil(5000) { onAwtThread {
        // Compares Disabled against the wanted state: saveEnabled(true) returns once Disabled is
        // gone, and saveEnabled(false) returns while it is present.
        rule.onNodeWithText("Сохранить").fetchSemanticsNode().config.contains(SemanticsProperties.Disabled) != enabled
    } }

    @Test
    fun aProductIsAddedInItsDialogOnlyWithAFreeCodeAndTheRequiredFields() {
        // Code 10 is taken in advance, so the dialog must refuse it.
        table.products.add(ProductData(code = mutableStateOf("10"), name = mutableStateOf("Хлеб"),
            price = mutableStateOf("30.0"), shelfLife = mutableStateOf("2")))
        show()
        rule.onNodeWithText("Добавить товар").click()
        // Название, Название. 2 Строка, Код, ПЛУ, Цена, Код РОСТЕСТА, Дата производства, Дата реализации, Срок хранения, Тара
        val fields = rule.onAllNodes(hasSetTextAction())
        // The indexes follow the field order listed above: 0 is the name, 2 the code, 4 the price
        // and 8 the shelf life.
        onAwtThread { fields[0].performTextInput("Молоко") }
        onAwtThread { fields[2].performTextInput("10") }
        onAwtThread { fields[4].performTextInput("55.5") }
        saveEnabled(false) // no shelf life, code taken
        onAwtThread { fields[8].performTextInput("5") }
        // Waits until the typed shelf life is shown, so the Save check below does not read a stale
        // state.
        rule.waitUntil(5000) { onAwtThread { fields[8].fetchSemanticsNode().config[SemanticsProperties.EditableText].text == "5" } }
        saveEnabled(false) // code taken
        // Replaces the taken code with the free code 11.
        onAwtThread { fields[2].performTextClearance() }; onAwtThread { fields[2].performTextInput("11") }
        saveEnabled(true)
        rule.onNodeWithText("Сохранить").click()
        rule.waitUntil(5000) { table.products.size == 2 }
        // The new product comes second, after the one added in advance.
        assertEquals(listOf("Молоко", "11", "55.5", "5"), table.products[1].run { listOf(name.value, code.value, price.value, shelfLife.value) })
    }

    @Test
    fun aMessageIsAddedInItsDialogWithAFreeCodeAndSplitIntoLinesOf50() {
        // Code 2 is taken before the dialog opens.
        table.messages.add(MessageData(mutableStateOf("2"), mutableStateOf("Хранить в холоде")))
        // in the program's main window at its own width, 850
        rule.setContent { Box(Modifier.width(850.dp)) { MainScreen(c.connectData, c.driver, c.scope,
            mutableStateOf(TitlesMenuList.PRODUCT_MESSAGE.index), mutableStateOf(ProgramData(productSection = section)), WindowState()) } }
        rule.onNodeWithText("Таблица товаров").click()
        rule.onNodeWithText("Добавить сообщение").assertIsDisplayed().click()
        val fields = rule.onAllNodes(hasSetTextAction())                   // Код, text
        onAwtThread { fields[0].performTextInput("2") }
        // Types 120 characters, which must be split into lines.
        onAwtThread { fields[1].performTextInput("а".repeat(120)) }
        // Code 2 clashes with the existing message, and the dialog says so.
        rule.waitUntil(5000) { onAwtThread { rule.onAllNodesWithText("Код занят").fetchSemanticsNodes().isNotEmpty() } }
        onAwtThread { fields[0].performTextClearance() }; onAwtThread { fields[0].performTextInput("3") }
        saveEnabled(true)
        rule.onNodeWithText("Сохранить").click()
        rule.waitUntil(5000) { table.messages.size == 2 }
        // The 120 characters are split into lines of 50, 50 and 20.
        assertEquals(listOf("3", "а".repeat(50), "а".repeat(50), "а".repeat(20)),
            table.messages[1].run { listOf(id.value) + value.value.split("\n") })
    }

    /**
     * Builds category 1, message 2 and one product that points at message 2 and at the given
     * category, so a test can point it at a category that does not exist.
     */
    private fun milkTable(category: String) {
        table.categories.add(CategoryData(mutableStateOf("1"), mutableStateOf("Молочное")))
        table.messages.add(MessageData(mutableStateOf("2"), mutableStateOf("Хранить в холоде")))
        table.products.add(ProductData(code = mutableStateOf("10"), pluNumber = mutableStateOf("3"), name = mutableStateOf("Молоко"),
            name2 = mutableStateOf("3,2%"), price = mutableStateOf("55.5"), shelfLife = mutableStateOf("5"),
            category = mutableStateOf(category), message = mutableStateOf("2")))
    }

    private fun menu(button: String, item: String) {
        // Clearing both status fields keeps an earlier command from ending the wait.
        c.connectData.value.executableCommand.value = ""; c.connectData.value.commandResults.value = ""
        rule.onNodeWithText(button).click()
        rule.onNodeWithText(item).click()
    }

    @Test
    fun theTableIsExportedToTheScaleAndImportedBack() {
        milkTable("1")
        show()
        menu("Экспорт", "Экспорт продуктов")
        rule.waitUntil(5000) { c.connectData.value.executableCommand.value == "Экспорт данных на весы" && c.result != "" }
        assertEquals("Успешно", c.result)

        // Empties the table so that only the import can fill it.
        section.value.productTable.value = ProductTableData()
        menu("Импорт", "Импорт с весов")
        // Also waits for isLoading to turn false, so the table is complete before it is read.
        rule.waitUntil(5000) { table.products.isNotEmpty() && !section.value.isLoading.value }
        assertEquals(listOf("10", "3", "Молоко", "3,2%", "55.5", "5", "1", "2"), table.products.single().run {
            listOf(code.value, pluNumber.value, name.value, name2.value, price.value, shelfLife.value, category.value, message.value)
        })
        assertEquals("Молочное", table.categories.single().name.value)
        assertEquals("Хранить в холоде", table.messages.single().value.value)
        // The list row joins the code, both name lines and the price.
        rule.onNodeWithText("10. Молоко 3,2% — 55.5").assertExists()
    }

    @Test
    fun exportToTheScaleIsRefusedWhenAProductPointsToAMissingCategory() {
        // Category 9 does not exist in the table.
        milkTable("9")
        show()
        menu("Экспорт", "Экспорт продуктов")
        rule.waitUntil(3000) { c.connectData.value.executableCommand.value == "Экспорт данных на весы" && c.result != "" }
        assertEquals("Есть товары, привязаные к несуществующей категории!", c.result)
        // No items.json in the scale's directory shows that nothing was written.
        assertEquals(false, File(System.getProperty("obmenia.scale.dir"), "items.json").exists())
    }

    @Test
    fun aZipFileWrittenByExportIsReadBackByImport() {
        milkTable("1")
        table.products[0].pluNumber.value = ""
        // A blank PLU number and a blank second name check how empty values are written and read.
        table.products[0].name2.value = ""
        val zip = File(testFolder("sdt-products-zip"), "ProductData.zip").path
        saveProductFile(zip, section.value.productTable, c.scope, c.driver, c.connectData)
        // a name without a second line is written as it is
        val written = ZipFile(zip).use { z -> z.entries().toList().joinToString { z.getInputStream(it).reader().readText() } }
        // The name is followed directly by a comma, with nothing joined to it.
        assertTrue(written, written.contains("\"name\":\"Молоко\","))
        section.value.productTable.value = ProductTableData()
        // Reads the same zip back into the emptied table.
        openProductFile(c.scope, c.driver, c.connectData, zip, section)
        // no label template in the file: an empty one in the table
        assertEquals(listOf("", "Молоко", "", ""), table.products.single().run { listOf(pluNumber.value, name.value, name2.value, labelTemplate.value) })
        // The category code survives the round trip.
        assertEquals("1", table.categories.single().idCategory.value)
    }
}
