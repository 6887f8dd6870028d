/*
 * Tests the products section's CSV work: templates created, edited, cancelled, renamed and
 * deleted, and CSV files opened into the product, category and message tables. The template test
 * starts by deleting CSV_Template.json in appDataLocation and rereads that file after each action
 * through readTemplateFile, so every assertion checks what was written. The opening test adds one
 * saved template to the section state before setContent, then for each file answers the file
 * chooser on a background task started before the menu click and joined after it. After that, the
 * separator and parser are picked and OK is pressed. Every file replaces the product table it
 * fills.
 */
package ru.obmenia.section.products

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.enums.JsonProductParams
import ru.obmenia.main.enums.ProductSectionTabs
import ru.obmenia.main.resString
import ru.obmenia.main.testFolder
import ru.obmenia.section.files.appDataLocation
import ru.obmenia.section.products.classes.CSVTemplate
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.tasks.TasksSectionInfo
import java.io.File
import java.nio.charset.Charset

class ProductsCsvTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Reads the template file into a new list; any read error is turned into an AssertionError
     * that fails the test.
     */
    private fun savedTemplates() = mutableListOf<CSVTemplate>().also { readTemplateFile(it) { e -> throw AssertionError(e) } }

    @Test
    fun csvTemplatesAreCreatedEditedSavedToTheirFileAndDeleted() {
        // Deleting the file first means the single template found later is the one this test made.
        File(appDataLocation + "CSV_Template.json").delete()
        val section = mutableStateOf(ProductSectionInfo(selectedTab = mutableStateOf(ProductSectionTabs.TEMPLATES)))
        rule.setContent { productsSection(testScope, mutableStateOf(ScaleConnectData()), section, mutableStateOf(TasksSectionInfo())) }

        rule.clickMenuButton(resString.newTemplate)
        rule.settle(); rule.onNodeWithText(resString.buttonForSave).assertIsNotEnabled()   // a name is required
        rule.typeInRow(resString.templateTableNameColumn, "Shop")
        rule.typeInRow(JsonProductParams.NAME1.title, "2")
        rule.typeInRow(JsonProductParams.PRICE.title, "3")
        rule.press(resString.buttonForSave)
        rule.settle()
        val saved = savedTemplates().single()
        assertEquals("Shop", saved.name.value)
        // The column numbers are stored as typed text: name in column "2", price in column "3".
        assertEquals("2" to "3", saved.paramList.first { it.param == JsonProductParams.NAME1 }.gettingColumnNumber.value to
                saved.paramList.first { it.param == JsonProductParams.PRICE }.gettingColumnNumber.value)

        // a column edited, then cancelled: the template keeps its column
        rule.onNodeWithText("Shop").click(); rule.settle()
        // Price column changed to 7 and then cancelled, so the section's template still holds "3".
        rule.typeInRow(JsonProductParams.PRICE.title, "7")
        rule.press(resString.buttonForCancel)
        rule.settle()
        assertEquals("3", section.value.csvTemplateList.single().paramList.first { it.param == JsonProductParams.PRICE }.gettingColumnNumber.value)

        rule.onNodeWithText("Shop").click(); rule.settle()
        rule.typeInRow(resString.templateTableNameColumn, "Market")
        rule.press(resString.buttonForSave)
        rule.settle()
        // After renaming, the file holds only "Market", so saving an edit replaces the template
        // instead of adding one.
        assertEquals(listOf("Market"), savedTemplates().map { it.name.value })

        // The row's button deletes the template, leaving the file with none.
        rule.clickRowButton("Market")
        assertEquals(0, savedTemplates().size)
    }

    @Test
    fun aCsvFileOpensIntoTheTablesWithTheChosenParser() {
        val dir = testFolder("prod-csv")
        val section = mutableStateOf(ProductSectionInfo())
        val t = section.value.productTable.value
        // Template 1 named "Shop": the name column is found by header "Title", while code, price
        // and category are columns 1, 3 and 4.
        val template = CSVTemplate(1, mutableStateOf("Shop")).apply {
            paramList.first { it.param == JsonProductParams.NAME1 }.gettingColumnName.value = "Title"
            paramList.first { it.param == JsonProductParams.CODE }.gettingColumnNumber.value = "1"
            paramList.first { it.param == JsonProductParams.PRICE }.gettingColumnNumber.value = "3"
            paramList.first { it.param == JsonProductParams.CATEGORY }.gettingColumnNumber.value = "4"
        }
        section.value.csvTemplateList.add(template)
        rule.setContent { productsSection(testScope, mutableStateOf(ScaleConnectData()), section, mutableStateOf(TasksSectionInfo())) }

        fun open(file: File, separator: String?, parser: String?) {
            val chooser = answerFileChooser(file)
            rule.clickMenuButton(resString.openFromCSVFile)
            chooser.join(); rule.settle()
            // A null separator keeps the dialog's default ';' and a null parser keeps the default
            // template.
            if (separator != null) rule.pickMenu("${resString.paramFileDataSeparator}: ;", separator)
            if (parser != null) rule.pickMenu(resString.defaultTemplate, parser)
            rule.press(resString.buttonOK)
        }

        // the default parser, comma separated
        open(File(dir, "comma.csv").apply { writeText("5,Apple,,12.5,10,,,5\n6,Pear,,3,10,,,6\n") }, ",", null)
        // Comma split: column 1 is the code, 2 the name and 4 the price, so "5,Apple,,12.5"
        // becomes code 5, Apple, 12.5.
        assertEquals(listOf("5:Apple:12.5", "6:Pear:3"), t.products.map { "${it.code.value}:${it.name.value}:${it.price.value}" })
        // the default parser, semicolon (the default separator): the table is replaced, dates kept as six digits
        open(File(dir, "semi.csv").apply { writeText("7;Plum;;4;10;;;7;;;;15.03.24;;;;;01.03.24\n") }, null, null)
        // Only Plum remains, and 15.03.24 and 01.03.24 are kept as 150324 and 010324.
        assertEquals(listOf("Plum:150324:010324"), t.products.map { "${it.name.value}:${it.shelfLifeDate.value}:${it.manufactureDate.value}" })
        // DIGI QLoad export, read as CP866
        open(File(dir, "digi.csv").apply { writeBytes("8;Слива;;5;10;;;8\n".toByteArray(Charset.forName("CP866"))) }, null, resString.digiQLoadCsv)
        assertEquals(listOf("Слива"), t.products.map { it.name.value })
        // a saved template: columns by number or by header name; categories are created by name
        open(File(dir, "shop.csv").apply { writeText("Code;Title;Price;Group\n9;Kiwi;7,5;Fruit\n") }, null, "Shop")
        // Code from column 1 is 9, the name from the Title column is Kiwi, and price "7,5" from
        // column 3 becomes 7.5.
        assertEquals(listOf("9:Kiwi:7.5"), t.products.map { "${it.code.value}:${it.name.value}:${it.price.value}" })
        assertEquals(listOf("Fruit"), t.categories.map { it.name.value })
        // The "Fruit" category is created with a new id, and the product's category holds that
        // same id.
        assertEquals(t.categories.single().idCategory.value, t.products.single().category.value)

        // categories and messages open from their own tabs
        section.value.selectedTab.value = ProductSectionTabs.CATEGORIES
        rule.settle()
        val categories = File(dir, "cat.csv").apply { writeText("1,Fruit\n2,Veg\n") }
        val chooser = answerFileChooser(categories)
        rule.clickMenuButton(resString.openFromCSVFile)
        chooser.join(); rule.settle()
        // The dialog asks about the ';' separator; answering no splits "1,Fruit" on commas.
        rule.press(resString.buttonNo)                   // not ';' but ','
        rule.settle()
        assertEquals(listOf("1:Fruit", "2:Veg"), t.categories.map { "${it.idCategory.value}:${it.name.value}" })
        section.value.selectedTab.value = ProductSectionTabs.MESSAGES
        rule.settle()
        val messages = answerFileChooser(File(dir, "msg.csv").apply { writeText("4;Sweet\n") })
        rule.clickMenuButton(resString.openFromCSVFile)
        messages.join(); rule.settle()
        // The messages tab fills its list asynchronously, so the test waits until the one row
        // arrives.
        rule.waitUntil(3000) { t.messages.size == 1 }
        assertEquals("4:Sweet", t.messages.single().let { "${it.id.value}:${it.value.value}" })
    }
}
