/*
 * Tests the parts of the products section that talk to the scale directly. These are a product
 * card's image download and upload, queuing a product, category, message and lot as driver
 * commands shown in the tasks section, and the extra tab's get and send rows, category deletion
 * and database clearing. Scale contents are arranged by writing files into scaleDir or loading
 * them with sendFile. They are checked by reading items.json from that folder back through Gson.
 * Card and dialog windows are laid out on the AWT thread, so their nodes are reached through
 * onAwtThread, press and settle.
 */
package ru.obmenia.section.products

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import ru.obmenia.section.products.tabs.productTab
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import driver.DriverCommands
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.onAwtThread
import ru.obmenia.connect.await
import ru.obmenia.section.files.productImagesLocation
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.driverWrapper.getErrorDescription
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.CategoryDeleteType
import ru.obmenia.main.enums.GetSendCommands
import ru.obmenia.main.enums.ProductSectionTabs
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.enums.TypeDBClearData
import ru.obmenia.main.defaultProductsImageScaleFolder
import ru.obmenia.main.resString
import ru.obmenia.main.testFolder
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.classes.ProductTableData
import ru.obmenia.section.tasks.TasksSectionInfo
import ru.obmenia.section.tasks.tasksSection
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ProductsScaleTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Writes a 4x4 RGB PNG with its top-left pixel set to rgb, creating parent folders first.
     * Different colours give different bytes, so a copied file can be recognised by comparing
     * contents.
     */
    private fun png(file: File, rgb: Int) = file.apply {
        parentFile.mkdirs(); ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, rgb) }, "png", this)
    }

    /**
     * Reads the scale's items.json again on every call, so assertions see the contents as they are
     * after each command.
     */
    private fun scaleItems(): JsonObject = JsonParser.parseString(File(scaleDir, "items.json").readText()).asJsonObject
    /**
     * Returns the named array's elements as objects. This throws when the array is missing, which
     * is why the database-clear wait wraps it in runCatching.
     */
    private fun scaleList(name: String) = scaleItems().getAsJsonArray(name).map { it.asJsonObject }

    @Test
    fun theProductCardShowsTheScaleImageAndUploadsANewOne() {
        val connect = connectedScale()
        // The scale image is named after the product's PLU, 7.
        val onScale = png(File(scaleDir, "ObmeniaScale/${defaultProductsImageScaleFolder.value}/7.png"), 0xFF0000)
        val section = mutableStateOf(ProductSectionInfo(productTable = mutableStateOf(ProductTableData(
            products = mutableStateListOf(product("7", "Apple"))))))
        val apple = section.value.productTable.value.products.single()
        rule.setContent { productsSection(testScope, connect, section, mutableStateOf(TasksSectionInfo())) }

        // Clicking the row opens the product's card window.
        rule.onNodeWithText("7.Apple").click()
        // the card fetches the scale's image of its PLU into the program folder and shows it from there
        await { File(productImagesLocation).walk().any { it.name == "7.png" && it.readBytes().contentEquals(onScale.readBytes()) } }
        // The product's imagePath now names the fetched local copy.
        assertTrue(apple.imagePath.value.endsWith("7.png"))

        // A different colour, so the upload can be told apart from the original scale image.
        val photo = png(File(testFolder("prod-image"), "photo.png"), 0x00FF00)
        // Started before the upload click so that it is already polling when the dialog opens.
        val chooser = answerFileChooser(photo)
        rule.settle()
        // The first button inside the dialog's node tree is the upload button. It is clicked on
        // the AWT thread, where the card window is laid out.
        onAwtThread { rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnyAncestor(isDialog()))
            .onFirst().performSemanticsAction(SemanticsActions.OnClick) }                // upload
        chooser.join()
        // The uploaded photo overwrites the scale file's bytes. imagePath then switches to the
        // scale-side relative path with a backslash separator.
        await { onScale.readBytes().contentEquals(photo.readBytes()) }
        await { apple.imagePath.value == "${defaultProductsImageScaleFolder.value}\\7.png" }
        // Closes the card so that its window does not outlive the test.
        rule.press(resString.buttonForCancel)
    }

    @Test
    fun aProductCategoryMessageOrLotQueuedFromItsCardIsListedInTheTasksSection() {
        // Both sections share one tasks state, so commands queued from the products cards show up
        // in the tasks section.
        val tasks = mutableStateOf(TasksSectionInfo())
        val showTasks = mutableStateOf(false)
        val section = mutableStateOf(ProductSectionInfo(productTable = mutableStateOf(ProductTableData(
            products = mutableStateListOf(product("7", "Apple", "12.5", "3", "2").apply { manufactureDate.value = "250102" }),
            categories = mutableStateListOf(category("3", "Fruit")), messages = mutableStateListOf(message("2", "Sweet\nripe")),
            lotsOfProduct = mutableStateListOf(lot("7", "250102"))))))
        // Only one section is composed at a time, and flipping showTasks swaps the products
        // section for the tasks section.
        rule.setContent {
            if (showTasks.value) tasksSection(testScope, mutableStateOf(ScaleConnectData()), tasks)
            else productsSection(testScope, mutableStateOf(ScaleConnectData()), section, tasks)
        }
        // The card's menu sits to the right of the cancel button's text, so pickInRow finds it by
        // that title. Pressing cancel afterwards closes the card.
        fun toTasks(row: String) {
            rule.onNodeWithText(row).click(); rule.settle()
            rule.pickInRow(resString.buttonForCancel, resString.transferToTaskManager)      // the card's menu
            rule.press(resString.buttonForCancel)
        }
        toTasks("7.Apple")
        // Setting selectedTab switches tabs directly, and settle lets the window redraw before a
        // row is clicked. The lot row shows the date "250102" as "25.01.02".
        section.value.selectedTab.value = ProductSectionTabs.CATEGORIES; rule.settle(); toTasks("Fruit")
        section.value.selectedTab.value = ProductSectionTabs.MESSAGES; rule.settle(); toTasks("Sweet\nripe")
        section.value.selectedTab.value = ProductSectionTabs.LOTS_OF_PRODUCT; rule.settle(); toTasks("25.01.02")

        // One command per card, in the order they were queued.
        val list = tasks.value.commandsList
        assertEquals(listOf(DriverCommands.ADD_PRODUCT_TO_JSON_DATA, DriverCommands.ADD_CATEGORY_TO_JSON_DATA,
            DriverCommands.ADD_MESSAGE_TO_JSON_DATA, DriverCommands.ADD_LOT_OF_PRODUCT_TO_JSON_DATA), list.map { it.command.value })
        fun value(i: Int, p: driver.DriverParams) = list[i].commandInputList.first { it.param.value == p }.value.value
        // Price "12.5" becomes "1250", scaled by 100, and the manufacture date "250102" is sent as
        // "25 01 02".
        assertEquals(listOf("7", "1250", "3", "2", "25 01 02"), listOf(value(0, driver.DriverParams.ITEM_CODE),
            value(0, driver.DriverParams.PRICE), value(0, driver.DriverParams.GROUP_CODE), value(0, driver.DriverParams.MESSAGE_NUMBER),
            value(0, driver.DriverParams.MANUFACTURED_DATE)))
        assertEquals("Fruit", value(1, driver.DriverParams.CATEGORY_NAME))
        // The message's newline is queued as the two characters backslash and n.
        assertEquals("Sweet\\nripe", value(2, driver.DriverParams.MESSAGE_STRING_UTF8))
        assertEquals("25 01 02", value(3, driver.DriverParams.MANUFACTURED_DATE))

        // The tasks section lists the queued commands with their titles inside longer row texts,
        // hence the substring match.
        showTasks.value = true
        rule.settle()
        rule.onNodeWithText(resString.commandAddProductToJsonData, substring = true).assertExists()
        rule.onNodeWithText(resString.commandAddLotOfProductToJsonData, substring = true).assertExists()
    }

    @Test
    fun extraTabGetsAndSetsGroupCodeUseAndPackersDeletesCategoriesAndClearsTheDatabase() {
        val connect = connectedScale()
        // Three categories, with one product in each, so every deletion mode shows its effect on a
        // different product.
        val items = File(testFolder("prod-extra"), "items.json").apply { writeText("""{"categories":[
            {"idCategory":3,"name":"A"},{"idCategory":4,"name":"B"},{"idCategory":5,"name":"C"}],
            "messages":[{"id":1,"value":"m","deleted":false}],
            "products":[{"id":1,"code":1,"name":"p1","price":1,"category":3,"productType":"WEIGHT","deleted":false},
            {"id":2,"code":2,"name":"p2","price":1,"category":4,"productType":"WEIGHT","deleted":false},
            {"id":3,"code":3,"name":"p3","price":1,"category":5,"productType":"WEIGHT","deleted":false}]}""") }
        assertEquals(0, sendFile(ScaleWorkingFileType.JSON_ITEMS, items.path))
        val section = mutableStateOf(ProductSectionInfo(selectedTab = mutableStateOf(ProductSectionTabs.EXTRA)))
        val s = section.value
        rule.setContent { productsSection(testScope, connect, section, mutableStateOf(TasksSectionInfo())) }
        // Clears executableCommand first so that the previous command cannot satisfy the wait.
        // Then opens the menu button of the given row, picks GET or SEND, and waits up to 3 s for
        // that command's title with result code 0.
        fun getSend(row: Int, item: GetSendCommands, command: String) {
            connect.value.executableCommand.value = ""
            rule.onAllNodesWithContentDescription("menu button")[row].click()
            rule.onNodeWithText(item.title).click()
            rule.waitUntil(3000) { connect.value.executableCommand.value == command &&
                    connect.value.commandResults.value == getErrorDescription(0) }
        }

        // Toggling off and then on leaves the on value in useGroupCodeAsProp for SEND to write.
        // After it is zeroed locally, GET must read 1 back from the scale.
        rule.onNodeWithText(resString.off).click()
        rule.onNodeWithText(resString.on).click()
        getSend(0, GetSendCommands.SEND, resString.commandSetUsingGroupCode)
        s.useGroupCodeAsProp.value = 0
        getSend(0, GetSendCommands.GET, resString.commandGetUsingGroupCode)
        rule.waitUntil(3000) { s.useGroupCodeAsProp.value == 1 }

        rule.typeInRow(resString.packerId, "3")
        rule.typeInRow(resString.paramPackerName, "Ivan")
        rule.typeInRow(resString.packerPassword, "12")
        getSend(1, GetSendCommands.SEND, resString.commandSetPacker)
        // Emptied locally so that the name checked next can only come from the GET.
        s.packerName.value = ""
        getSend(1, GetSendCommands.GET, resString.commandGetPacker)
        rule.waitUntil(3000) { s.packerName.value == "Ivan" }
        // With n = 1 this is the second clickable to the right of the password title, counted from
        // the left.
        rule.rightOf(resString.packerPassword, hasClickAction(), 1).click()          // delete the packer
        rule.waitForIdle()
        assertEquals(resString.commandDeletePacker, connect.value.executableCommand.value)
        assertEquals(getErrorDescription(0), connect.value.commandResults.value)

        // Types the category id, opens the delete menu and picks the deletion mode.
        fun deleteCategory(id: String, way: CategoryDeleteType) {
            rule.typeInRow(resString.hintCategoryIdForDelete, id)
            rule.onNodeWithText(resString.delete).click()
            rule.onNodeWithText(way.str).click()
            rule.waitForIdle()
        }
        // Resetting category 3 leaves p1 without a category. Rebinding category 4 to the id 3
        // typed in the rebinding field moves p2 to 3. Deleting category 5 removes p3 as well,
        // leaving p1 and p2.
        deleteCategory("3", CategoryDeleteType.WITH_RESETTING)
        rule.typeInRow(resString.hintCategoryIdForRebinding, "3")
        deleteCategory("4", CategoryDeleteType.WITH_REBINDING)
        deleteCategory("5", CategoryDeleteType.WITH_DELETING)
        assertEquals(0, scaleList("categories").size)
        // Gson prints a missing or JSON-null category as null.
        assertEquals(listOf("p1:null", "p2:3"), scaleList("products").map { "${it.get("name").asString}:${it.get("category")}" })

        // Clicks the products-and-messages option and then the messages option, and presses the
        // second clickable right of the clear-database title. The messages array ends empty while
        // both products stay.
        rule.onNodeWithText(TypeDBClearData.CLEAR_PRODUCTS_AND_MESSAGES.str).click()
        rule.onNodeWithText(TypeDBClearData.CLEAR_MESSAGES.str).click()
        rule.rightOf(resString.clearDataBase, hasClickAction(), 1).click()
        // Reading can throw until the file has the expected shape, so a failure counts as not yet
        // done.
        rule.waitUntil(3000) { runCatching { scaleList("messages").isEmpty() }.getOrDefault(false) }
        assertEquals(2, scaleList("products").size)
    }
}
