/*
 * Exercises the products section's tables with no scale connected. It covers paging, filtering,
 * adding, editing, deleting and clearing products, then the same operations on categories,
 * messages and lots. Each test builds a ProductTableData in Compose state and drives the UI
 * through the shared helpers that hover icon buttons, type into card rows and press card buttons.
 * It then asserts on the same lists the UI changes, so every check reads the state the section
 * itself mutated.
 */
package ru.obmenia.section.products

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.enums.ProductSectionTabs
import ru.obmenia.main.enums.ProductType
import ru.obmenia.main.resString
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.classes.ProductTableData
import ru.obmenia.section.tasks.TasksSectionInfo

class ProductsTablesTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun productsTabBrowsesFiltersPagesAddsEditsDeletesAndClears() {
        // 61 products, with the last one set to piece goods so that the type filter matches
        // exactly one row.
        val products = (1..60).map { product("$it", "Item $it") } +
                product("61", "Pear").apply { productType.value = ProductType.PIECE_GOOD }
        val section = mutableStateOf(ProductSectionInfo(productTable = mutableStateOf(
            ProductTableData(products = mutableStateListOf(*products.toTypedArray())))))
        val list = section.value.productTable.value.products
        rule.setContent { productsSection(testScope, mutableStateOf(ScaleConnectData()), section, mutableStateOf(TasksSectionInfo())) }

        // Pages hold 50 rows, and the counter shows first-last/total.
        rule.onNodeWithText("1-50/61").assertExists()
        // The third clickable to the right of the counter is the next-page button.
        rule.rightOf("1-50/61", hasClickAction(), 2).click()          // next page
        rule.onNodeWithText("51-61/61").assertExists()
        rule.onNodeWithText("61.Pear").assertExists()
        // The first text field is the search. "item 1" matches Item 1 and Item 10 to 19, which
        // makes 11 rows, so the match ignores case.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("item 1")
        rule.onNodeWithText("1-11/11").assertExists()                        // Item 1, Item 10..19
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("")
        rule.onNodeWithText(resString.productType).click()
        rule.onNodeWithText(ProductType.PIECE_GOOD.title).click()
        rule.onNodeWithText("1-1/1").assertExists()
        // Reopens the type filter through its now-shown title and resets it.
        rule.onAllNodesWithText(ProductType.PIECE_GOOD.title).onFirst().click()
        rule.onNodeWithText(resString.withoutFilter).click()

        // a new product: the code and PLU are proposed, the price is required
        rule.clickMenuButton(resString.addNewProduct)
        rule.typeInRow(resString.productTitle, "Plum")
        // Save stays disabled while the price is empty.
        rule.settle(); rule.onNodeWithText(resString.buttonForSave).assertIsNotEnabled()
        rule.typeInRow(resString.paramPrice, "3.5")
        rule.typeInRow(resString.productManufacturingDate, "0102")
        rule.settle(); rule.onNodeWithText(resString.buttonForSave).assertIsNotEnabled()     // a date needs six digits
        rule.typeInRow(resString.productManufacturingDate, "010225")
        rule.press(resString.buttonForSave)
        rule.settle()
        val plum = list.last()
        // With codes up to 61 in use, the code and PLU proposed for the new product are both 62,
        // and the date keeps the typed digits.
        assertEquals(listOf("62", "62", "Plum", "3.5", "010225"),
            listOf(plum.code.value, plum.pluNumber.value, plum.name.value, plum.price.value, plum.manufactureDate.value))

        // edit it in its card
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Plum")
        rule.onNodeWithText("62.Plum").click(); rule.settle()
        rule.typeInRow(resString.productTitle, "Red plum")
        rule.press(resString.buttonForSave)
        rule.settle()
        // The card edits the same object in place, so the list still holds 62 items.
        assertEquals(listOf("Red plum", 62), listOf(list.last().name.value, list.size))

        rule.clickRowButton("62.Red plum")
        assertEquals(61, list.size)
        // Empties the search before clearing, and the whole list ends empty.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("")
        rule.clickMenuButton(resString.clearTable)
        assertEquals(0, list.size)
    }

    @Test
    fun categoriesMessagesAndLotsAreAddedEditedDeletedAndCleared() {
        // Apple uses category 3 and message 2, which makes deleting those two ask for
        // confirmation.
        val t = ProductTableData(products = mutableStateListOf(product("7", "Apple", category = "3", message = "2")),
            categories = mutableStateListOf(category("3", "Fruit"), category("4", "Veg")),
            messages = mutableStateListOf(message("2", "Sweet"), message("5", "Sour")))
        val section = mutableStateOf(ProductSectionInfo(productTable = mutableStateOf(t)))
        rule.setContent { productsSection(testScope, mutableStateOf(ScaleConnectData()), section, mutableStateOf(TasksSectionInfo())) }

        section.value.selectedTab.value = ProductSectionTabs.CATEGORIES
        rule.clickMenuButton(resString.addNewCategory)
        rule.typeInRow(resString.paramCategoryName, "Nuts")
        rule.press(resString.buttonForSave)
        rule.settle()
        // The new category's id is proposed as 5, one more than the highest id, 4.
        assertEquals("5" to "Nuts", t.categories.last().let { it.idCategory.value to it.name.value })
        rule.onNodeWithText("Nuts").click(); rule.settle()
        rule.typeInRow(resString.categoryCode, "4")                           // taken by Veg
        rule.settle(); rule.onNodeWithText(resString.buttonForSave).assertIsNotEnabled()
        rule.typeInRow(resString.categoryCode, "6")
        rule.typeInRow(resString.paramCategoryName, "Seeds")
        rule.press(resString.buttonForSave)
        rule.settle()
        assertEquals("6" to "Seeds", t.categories.last().let { it.idCategory.value to it.name.value })
        rule.clickRowButton("Veg")                                            // no products: removed at once
        rule.clickRowButton("Fruit")                                          // Apple is in it: asks first
        rule.settle(); rule.onNodeWithText(resString.confirmQuestionForDeleteCategory).assertExists()
        rule.press(resString.buttonYes)
        rule.settle()
        assertEquals(listOf("Seeds"), t.categories.map { it.name.value })
        rule.clickMenuButton(resString.clearTable)
        assertEquals(0, t.categories.size)

        section.value.selectedTab.value = ProductSectionTabs.MESSAGES
        rule.waitForIdle()
        rule.clickMenuButton(resString.addNewMessage)
        rule.typeInRow(resString.text, "Salty")
        rule.press(resString.buttonForSave)
        rule.settle()
        // Existing message ids are 2 and 5, so the new message gets 6.
        assertEquals("6" to "Salty", t.messages.last().let { it.id.value to it.value.value })
        rule.clickRowButton("Sour")
        rule.clickRowButton("Sweet")                                          // bound to Apple: asks, then unbinds
        rule.press(resString.buttonYes)
        rule.settle()
        assertEquals(listOf("Salty"), t.messages.map { it.value.value })
        // Deleting Sweet clears Apple's message reference to an empty string.
        assertEquals("", t.products.single().message.value)
        rule.clickMenuButton(resString.clearTable)
        assertEquals(0, t.messages.size)

        section.value.selectedTab.value = ProductSectionTabs.LOTS_OF_PRODUCT
        rule.waitForIdle()
        // On the lots tab the add button shows the add-category text.
        rule.clickMenuButton(resString.addNewCategory)
        rule.settle(); rule.onNodeWithText(resString.buttonForSave).assertIsNotEnabled()      // no product chosen yet
        // Save is enabled only after a product code is chosen, here Apple's 7.
        rule.pickInRow(resString.productCode, "7")
        rule.press(resString.buttonForSave)
        rule.settle()
        assertEquals(listOf("7"), t.lotsOfProduct.map { it.productCode.value })
        // The lot row shows its product code, and deleting it removes the lot immediately.
        rule.clickRowButton("7")
        assertEquals(0, t.lotsOfProduct.size)
    }
}
