/*
 * Checks the cascading filters of thingsBoardTab, whose four string states hold the chosen region,
 * format, store and department names, with "" meaning none. The expected lists come from
 * ThingsBoardStandIn.assets, the same source the tab reads. Each pick opens a row by its label and
 * then clicks an item in it.
 */
package ru.obmenia.connect

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.connect.tabs.thingsBoardTab
import ru.obmenia.main.resString
import thingsboard.ThingsBoardStandIn

class ThingsBoardTabTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun listsComeFromTheDataFileAndARegionNarrowsStoresAndClearsTheNarrowerFilters() {
        val region = mutableStateOf("")
        val format = mutableStateOf("")
        val store = mutableStateOf("")
        val department = mutableStateOf("")
        rule.setContent { thingsBoardTab(region, format, store, department) }
        val regions = ThingsBoardStandIn.assets("REGION")
        val stores = ThingsBoardStandIn.assets("STORE")
        // Destructuring needs at least two regions in the data.
        val (first, second) = regions
        fun pick(row: String, item: String) {
            rule.onNodeWithText(row).click()
            rule.onNodeWithText(item).click()
            rule.waitForIdle()
        }
        pick(resString.region, first.name)
        rule.onNodeWithText(resString.store).click()
        // Once a region is chosen, the store list holds only the stores whose region equals that
        // name.
        stores.forEach {
            if (it.region == first.name) rule.onNodeWithText(it.name).assertExists()
            else rule.onNodeWithText(it.name).assertDoesNotExist()
        }
        rule.onNodeWithText(stores.first { it.region == first.name }.name).click()
        pick(resString.storeFormat, ThingsBoardStandIn.assets("STORE_FORMAT").first().name)
        assertEquals("a new format clears the store", "", store.value)
        pick(resString.store, stores.first { it.region == first.name }.name)
        pick(resString.storeDepartment, ThingsBoardStandIn.assets("DEPARTMENT").first().name)
        pick(resString.store, stores.last { it.region == first.name }.name)
        assertEquals("a new store clears the department", "", department.value)
        pick(resString.storeDepartment, ThingsBoardStandIn.assets("DEPARTMENT").last().name)

        // Once chosen, the region row shows the region's name instead of its label, so it is
        // opened by first.name.
        pick(first.name, second.name)
        // A new region clears all three narrower filters and re-filters the store list.
        assertEquals(listOf(second.name, "", "", ""), listOf(region.value, format.value, store.value, department.value))
        rule.onNodeWithText(resString.store).click()
        rule.onNodeWithText(stores.first { it.region == second.name }.name).assertExists()
        rule.onNodeWithText(stores.first { it.region == first.name }.name).assertDoesNotExist()
    }
}
