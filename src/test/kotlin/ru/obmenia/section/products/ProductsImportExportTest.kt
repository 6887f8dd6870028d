/*
 * Drives the products section through its import and export menus and checks the product table
 * against a JSON file and against the connected scale. Each test puts a ProductSectionInfo in
 * Compose state and renders productsSection with a connection from connectedScale. It then opens a
 * menu item with clickMenuButton, answers any file dialog from a side thread, and polls with await
 * until isLoading is false and the table or command result looks as expected. Data goes from a
 * file or table to the scale, through the program's export code or sendFile, and comes back by
 * importing fromDevice. Several fields are joined into one string so that a single assertion
 * covers them.
 */
package ru.obmenia.section.products

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.connect.await
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.getErrorDescription
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.ItemsAddingType
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.defaultProductsImageScaleFolder
import ru.obmenia.main.resString
import ru.obmenia.main.testFolder
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.classes.ProductTableData
import ru.obmenia.section.tasks.TasksSectionInfo
import java.io.File

class ProductsImportExportTest {
    /**
     * JUnit finds the Compose rule only through the annotated getter, and every test renders its
     * content into it.
     */
    @get:Rule
    val rule = createComposeRule()

    /**
     * Holds one of each record: category 3, message 2, a lot for product code 7, and product 7,
     * which points at category 3 and message 2. Every reference resolves, so each list imports
     * with exactly one entry.
     */
    private val itemsJson = """{"categories":[{"idCategory":3,"name":"Fruit"}],
        "messages":[{"id":2,"value":"Sweet","deleted":false}],
        "lotsOfProduct":[{"id":1,"productCode":7,"manufactureDate":"25-01-02"}],
        "products":[{"id":7,"code":7,"pluNumber":7,"name":"Apple","price":12.5,"category":3,"message":2,
        "productType":"WEIGHT","deleted":false,"manufactureDate":"25-01-02"}]}"""

    /**
     * Adds category 3, message 2 and a lot for code 7 to match what product("7", ..., "3", "2")
     * refers to. The message holds a newline so that a round trip through the scale can be checked
     * to keep it.
     */
    private fun table(vararg p: ru.obmenia.section.products.classes.ProductData) = ProductTableData(
        products = mutableStateListOf(*p),
        categories = mutableStateListOf(category("3", "Fruit")),
        messages = mutableStateListOf(message("2", "Sweet\nand ripe")),
        lotsOfProduct = mutableStateListOf(lot("7", "250102")))

    /**
     * Clicks the import icon button and then the given item of the menu it opens.
     */
    private fun importMenu(item: String) {
        rule.clickMenuButton(resString.import)
        rule.onNodeWithText(item).click()
    }

    /**
     * Same as importMenu, but for the export menu.
     */
    private fun exportMenu(item: String) {
        rule.clickMenuButton(resString.export)
        rule.onNodeWithText(item).click()
    }

    @Test
    fun importFromJsonFileThenFromTheScaleMarksProductsWithAnImage() {
        val file = File(testFolder("prod-import"), "items.json").apply { writeText(itemsJson) }
        val section = mutableStateOf(ProductSectionInfo())
        val connect = connectedScale()
        rule.setContent { productsSection(testScope, connect, section, mutableStateOf(TasksSectionInfo())) }

        // The file-chooser answerer starts before the menu click because the dialog blocks the
        // program. join returns once the file is picked, or after 300 polls of 50 ms each.
        val chooser = answerFileChooser(file)
        importMenu(resString.fromFile)
        chooser.join()
        // Polls both the row count and isLoading, so the checks below run only after loading has
        // finished.
        await { section.value.productTable.value.products.size == 1 && !section.value.isLoading.value }
        val t = section.value.productTable.value
        // Price 12.5 from the JSON reads back as "12.5", and category and message hold the ids 3
        // and 2 as text.
        assertEquals("7|Apple|12.5|3|2", t.products.single().let {
            "${it.code.value}|${it.name.value}|${it.price.value}|${it.category.value}|${it.message.value}" })
        assertEquals(listOf("Fruit", "Sweet", "7"), listOf(t.categories.single().name.value,
            t.messages.single().value.value, t.lotsOfProduct.single().productCode.value))

        // the scale holds one more product, and an image named after the PLU of the first
        File(file.parentFile, "scale.json").apply {
            // Inserts Pear (code 8, with no category or message) before Apple in the products
            // array. sendFile loads the file onto the scale and returns 0 on success.
            writeText(itemsJson.replace("\"products\":[", "\"products\":[{\"id\":8,\"code\":8,\"pluNumber\":8," +
                    "\"name\":\"Pear\",\"price\":3,\"productType\":\"WEIGHT\",\"deleted\":false},"))
            assertEquals(0, sendFile(ScaleWorkingFileType.JSON_ITEMS, path))
        }
        // Puts a three-byte image named after Apple's PLU 7 into the scale's image folder, so that
        // only Apple should get an image on import.
        File(scaleDir, "ObmeniaScale/${defaultProductsImageScaleFolder.value}").mkdirs()
        File(scaleDir, "ObmeniaScale/${defaultProductsImageScaleFolder.value}/7.png").writeBytes(byteArrayOf(1, 2, 3))
        importMenu(resString.fromDevice)
        await { section.value.productTable.value.products.size == 2 && !section.value.isLoading.value }
        // File("").name is empty, so a product without an image maps to "Pear:".
        assertEquals(listOf("Apple:7.png", "Pear:"), section.value.productTable.value.products.map {
            "${it.name.value}:${File(it.imagePath.value).name}" })
    }

    @Test
    fun exportToFileAndToTheScaleWithAndWithoutClearingThenImportGivesItBack() {
        val out = File(testFolder("prod-export"), "ProductData.json")
        val section = mutableStateOf(ProductSectionInfo(productTable = mutableStateOf(
            table(product("7", "Apple", "12.5", "3", "2"), product("8", "Pear", "3")))))
        val connect = connectedScale()
        rule.setContent { productsSection(testScope, connect, section, mutableStateOf(TasksSectionInfo())) }

        val chooser = answerFileChooser(out)
        exportMenu(resString.toFile)
        chooser.join()
        // First waits for a non-empty file, then for a parse that yields two products. The no-op
        // error handler tolerates reads of a file still being written, while the assertion below
        // turns any parse error into a failure.
        await { out.isFile && out.length() > 0 }
        await { readJsonProductFile(out.path) {}.value.products.size == 2 }
        assertEquals(listOf("Apple", "Pear"), readJsonProductFile(out.path) { throw AssertionError(it) }.value.products.map { it.name.value })

        // The export is checked through the connection state: the executed command's title,
        // loading finished, and the description of result code 0.
        exportMenu(resString.toDeviceWithClean)
        await { connect.value.executableCommand.value == resString.exportToDevice && !section.value.isLoading.value &&
                connect.value.commandResults.value == getErrorDescription(0) }
        // The table is emptied first, so the two products seen next can only come from the scale.
        section.value.productTable.value = ProductTableData()
        importMenu(resString.fromDevice)
        await { section.value.productTable.value.products.size == 2 }
        val back = section.value.productTable.value
        // Pear went out with price "3" and comes back as "3.0", and its blank category and message
        // stay blank.
        assertEquals(listOf("Apple|12.5|3|2", "Pear|3.0||"), back.products.map {
            "${it.name.value}|${it.price.value}|${it.category.value}|${it.message.value}" })
        // The newline inside the message survives export and import.
        assertEquals("Sweet\nand ripe", back.messages.single().value.value)
        assertEquals("Fruit", back.categories.single().name.value)
        assertEquals("250102", back.lotsOfProduct.single().manufactureDate.value)

        // without clearing: what the scale held stays; with clearing: only the new table
        section.value.productTable.value = table(product("9", "Plum"))
        section.value.productTable.value.lotsOfProduct.clear()
        exportMenu(resString.toDeviceWithoutClean)
        await { !section.value.isLoading.value }
        section.value.productTable.value = ProductTableData()
        importMenu(resString.fromDevice)
        // Without clearing, the two products already on the scale stay and Plum is added, making
        // three.
        await { section.value.productTable.value.products.size == 3 }
        section.value.productTable.value = table(product("9", "Plum"))
        section.value.productTable.value.lotsOfProduct.clear()
        exportMenu(resString.toDeviceWithClean)
        await { !section.value.isLoading.value }
        section.value.productTable.value = ProductTableData()
        importMenu(resString.fromDevice)
        // With clearing, only Plum is left on the scale.
        await { section.value.productTable.value.products.map { it.name.value } == listOf("Plum") }
    }

    @Test
    fun exportChecksReferencesFirstAndSendsNothingWhenOneIsMissing() {
        val connect = connectedScale()
        // Calls exportClick directly. By the time it returns, isLoading is false and
        // commandResults holds the outcome, so the checks need no waiting.
        fun tryExport(t: ProductTableData): String {
            val section = mutableStateOf(ProductSectionInfo(productTable = mutableStateOf(t)))
            exportClick(section, mutableStateOf(true), testScope, connect, ItemsAddingType.ADDING_WITH_CLEARING)
            assertTrue(!section.value.isLoading.value)
            return connect.value.commandResults.value
        }
        // Category 5 is absent (only 3 exists) and message 4 is absent (only 2 exists). Product 6
        // leaves the only lot, for code 7, without a product. Each case yields its own error text.
        assertEquals(resString.categoryExportError, tryExport(table(product("7", "A", category = "5"))))
        assertEquals(resString.messageExportError, tryExport(table(product("7", "A", message = "4"))))
        assertEquals(resString.lotOfProductExportError, tryExport(table(product("6", "A"))))
    }

    @Test
    fun aMalformedJsonFileIsReportedAndAMissingOneGivesAnEmptyTable() {
        // A truncated JSON document.
        val bad = File(testFolder("prod-bad"), "bad.json").apply { writeText("{\"products\":[{\"code\":") }
        var error = ""
        // A parse failure passes a non-empty message to the callback and still returns an empty
        // table.
        assertEquals(0, readJsonProductFile(bad.path) { error = it }.value.products.size)
        assertTrue(error.isNotEmpty())
        error = ""
        // A missing file gives an empty table and leaves error empty.
        assertEquals(0, readJsonProductFile(File(bad.parentFile, "none.json").path) { error = it }.value.products.size)
        assertEquals("", error)
    }
}
