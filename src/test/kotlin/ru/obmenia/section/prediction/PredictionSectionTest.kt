/*
 * Tests the prediction section's recognition, confirmation, product card and statistics screens
 * against a connected scale. Each test loads the scale's products through sendProducts, which
 * queues each product with the driver and sends them together as one file, then builds the screen
 * through show. recognize starts a recognition from the screen and polls the section state from
 * the test thread until a new session id arrives and progress ends. Statistics are made either by
 * confirming weighings through driver commands or by passing JSON straight to
 * parsePredictionStatisticJSON, so the tables can be checked with no scale involved.
 */
package ru.obmenia.section.prediction

import ru.obmenia.main.click
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonParser
import driver.DriverCommands
import driver.DriverParams
import java.awt.Dialog
import java.awt.Window
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import ru.obmenia.main.driverWrapper.driverExecuteCommand
import ru.obmenia.main.driverWrapper.driverGetStringParam
import ru.obmenia.main.driverWrapper.driverSetIntParam
import ru.obmenia.main.driverWrapper.driverSetStringParam
import ru.obmenia.main.driverWrapper.parsePredictionStatisticJSON
import ru.obmenia.main.enums.PredictionConfirmType
import ru.obmenia.main.enums.PredictionRequestType
import ru.obmenia.main.enums.PredictionSectionTabs
import ru.obmenia.main.resString
import ru.obmenia.section.state.buttonBeside
import ru.obmenia.section.state.clickButtonBeside
import ru.obmenia.section.barcode.connectedScale
import ru.obmenia.section.state.typeBeside
import ru.obmenia.section.barcode.waitForStatus

/**
 * JUnit4 creates a new instance per test, so the section state starts fresh each time.
 */
class PredictionSectionTest {
    @get:Rule
    val rule = createComposeRule()

    private val scope = CoroutineScope(Dispatchers.IO)
    private val section = mutableStateOf(PredictionSectionInfo())
    /**
     * A getter, so each use reads the items of whatever predictionData currently holds.
     */
    private val items get() = section.value.predictionData.value.items

    /** The scale's products: only these (sent with clearing). */
    private fun sendProducts(vararg products: Pair<Int, String>) {
        // Each code and name pair is queued with ADD_PRODUCT_TO_JSON_DATA; nothing reaches the
        // scale until SEND_FILE.
        products.forEach { (code, name) ->
            driverSetIntParam(DriverParams.ITEM_CODE, code)
            driverSetStringParam(DriverParams.NAME_FIRST_UTF8, name)
            driverExecuteCommand(DriverCommands.ADD_PRODUCT_TO_JSON_DATA)
        }
        driverSetIntParam(DriverParams.FILE_TYPE, 10)
        driverSetIntParam(DriverParams.ITEMS_ADDING_TYPE, 0)
        val result = mutableStateOf(0)
        // The send's result is written into result, and anything other than 0 fails the test here,
        // before any screen step.
        driverExecuteCommand(DriverCommands.SEND_FILE, result)
        assertEquals(0, result.value)
    }

    private fun show() = connectedScale().also { connectData ->
        rule.setContent { predictionSection(scope, connectData, section) }
    }

    private fun recognize() {
        // The session id before the click lets the loop tell a new result from the previous one.
        val before = section.value.predictionData.value.sessionId.value
        // The button on the row showing the current confirm type starts the recognition.
        rule.clickButtonBeside(section.value.confirmType.value.text)
        // polled off the UI thread: the progress bar shown meanwhile animates without end
        val deadline = System.currentTimeMillis() + 5000
        // The loop ends only when progress is off and the session id has changed; after 5 seconds
        // check throws an IllegalStateException naming the missing result.
        while (section.value.inProgress.value || section.value.predictionData.value.sessionId.value == before) {
            check(System.currentTimeMillis() < deadline) { "no recognition result" }
            Thread.sleep(50)
        }
        // Lets the screen recompose with the new items before any assertion.
        rule.waitForIdle()
    }

    @Test
    fun aRecognitionListsTheCandidatesWithAccuracyWeightAndTare() {
        val connectData = show()
        sendProducts(9101 to "Яблоки", 9102 to "Груши", 9103 to "Сливы")
        // A maximum of 2 candidates, so of the three products only the first two are listed.
        rule.typeBeside("${resString.predictsMaxCount}:", "2")
        recognize()
        rule.waitForStatus(connectData, resString.commandStartPrediction)
        assertEquals(listOf("9101", "9102"), items.map { it.itemCode.value })
        rule.onNodeWithText("Яблоки").assertExists()
        rule.onNodeWithText("Груши").assertExists()
        rule.onAllNodesWithText("Сливы").assertCountEquals(0)
        // "50.0" is the accuracy shown for a candidate; weight reads 0.0 kg and tare is whatever
        // value the section holds.
        rule.onNodeWithText("50.0").assertExists()
        rule.onNodeWithText("${resString.weight}: 0.0 ${resString.kg}").assertExists()
        rule.onNodeWithText("${resString.paramTare}: ${section.value.predictionData.value.tare.value} ${resString.kg}").assertExists()
    }

    /**
     * Opens the confirm-type selector, still showing WITHOUT_CONFIRM, and picks confirmation with
     * retraining.
     */
    private fun chooseConfirmType() {
        rule.onNodeWithText(PredictionConfirmType.WITHOUT_CONFIRM.text).click()
        rule.onNodeWithText(PredictionConfirmType.CONFIRM_WITH_RETRAINING.text).click()
        rule.waitForIdle()
    }

    @Test
    fun aCandidateRowIsConfirmedAndTheScaleLearnsIt() {
        val connectData = show()
        sendProducts(9201 to "Абрикос", 9202 to "Банан")
        chooseConfirmType()
        recognize()
        // The button on Банан's row confirms that candidate, the second in items.
        rule.clickButtonBeside("Банан")
        rule.waitForStatus(connectData, resString.commandConfirmItemAfterPrediction)
        rule.waitUntil(2000) { items[1].confirmed.value == true }
        // the scale learnt it: its next recognition puts it first
        driverExecuteCommand(DriverCommands.START_PREDICTION)
        driverExecuteCommand(DriverCommands.GET_PREDICTION_STATUS)
        driverExecuteCommand(DriverCommands.GET_PREDICTION_STATUS)
        // The itemCode of the first entry in the items array is the top candidate.
        val first = JsonParser.parseString(driverGetStringParam(DriverParams.JSON_PREDICTION_ITEMS)).asJsonObject
            .getAsJsonArray("items")[0].asJsonObject.get("itemCode").asInt
        assertEquals(9202, first)
    }

    @Test
    fun aTypedProductCodeIsConfirmed() {
        val connectData = show()
        sendProducts(9251 to "Киви")
        chooseConfirmType()
        recognize()
        rule.typeBeside("${resString.paramItemCode}:", "9251")
        rule.onNodeWithText(resString.confirmButton).click()
        rule.waitForStatus(connectData, resString.commandConfirmItemAfterPrediction)
        // The typed code's confirmation is reported through productCodeConfirmed, waited for up to
        // 5 seconds.
        rule.waitUntil(5000) { section.value.productCodeConfirmed.value == true }
    }

    @Test
    fun aCandidateOpensItsProductCard() {
        show()
        sendProducts(9301 to "Персик")
        recognize()
        rule.onNodeWithText("Персик").click()
        // The product card opens as a separate AWT window, found by its editItem title.
        rule.waitUntil(5000) { Window.getWindows().any { it is Dialog && it.isShowing && it.title == resString.editItem } }
    }

    @Test
    fun statisticsAreDownloadedAndShownForAllProductsAndPerPeriod() {
        val connectData = show()
        sendProducts(9401 to "Дыня", 9402 to "Арбуз")
        // weighings confirmed on the scale: 9402 twice, 9401 once
        driverSetIntParam(DriverParams.PREDICTION_COUNT, 5)
        driverExecuteCommand(DriverCommands.START_PREDICTION)
        driverExecuteCommand(DriverCommands.GET_PREDICTION_STATUS)
        driverExecuteCommand(DriverCommands.GET_PREDICTION_STATUS)
        val session = JsonParser.parseString(driverGetStringParam(DriverParams.JSON_PREDICTION_ITEMS)).asJsonObject.get("sessionId").asString
        // Each confirmation sets the item code and the session id again before the command.
        listOf(9402, 9402, 9401).forEach {
            driverSetIntParam(DriverParams.ITEM_CODE, it)
            driverSetStringParam(DriverParams.PREDICTION_SESSION_ID, session)
            driverExecuteCommand(DriverCommands.CONFIRM_ITEM_AFTER_PREDICTION)
        }
        // The tab is switched through state rather than by clicking.
        section.value.selectedTab.value = PredictionSectionTabs.STATISTIC
        rule.waitForIdle()
        val today = LocalDate.now()
        // Among the text fields, index 1 and index 2 are the two date fields, each given today as
        // six ddMMyy digits.
        val fields = rule.onAllNodes(hasSetTextAction())
        rule.typeBeside("${resString.paramItemCode}:", "0")
        fields[1].performTextReplacement(today.format(DateTimeFormatter.ofPattern("ddMMyy")))
        // a date not typed in full: nothing to download
        rule.buttonBeside("${resString.paramItemCode}:").assertIsNotEnabled()
        fields[2].performTextReplacement(today.format(DateTimeFormatter.ofPattern("ddMMyy")))
        // the scale button (its text shows only on hover): left of the two date fields and the download button
        rule.clickButtonBeside("${resString.paramItemCode}:", fromRight = 3)
        rule.waitForIdle()
        rule.onNodeWithText(PredictionRequestType.MONTHS.text).click()
        rule.clickButtonBeside("${resString.paramItemCode}:")
        rule.waitForStatus(connectData, resString.commandGetFile)
        rule.waitUntil(5000) { section.value.statisticsFromAllProducts.isNotEmpty() }
        rule.waitForIdle()
        // Counts per product code: 9402 confirmed twice and 9401 once.
        val all = section.value.statisticsFromAllProducts.associate { it.product.code to it.statistics.weightingsCount }
        assertEquals(2, all["9402"]); assertEquals(1, all["9401"])
        rule.onNodeWithText("9402. Арбуз").assertExists()
        // take(7) of an ISO date gives year and month; that label appears once per row of the
        // period table.
        rule.onAllNodesWithText(today.toString().take(7)).assertCountEquals(section.value.statisticsFromConcreteProduct.size)
        // one product
        rule.typeBeside("${resString.paramItemCode}:", "9401")
        rule.clickButtonBeside("${resString.paramItemCode}:")
        rule.waitUntil(5000) { runCatching { section.value.statisticsFromAllProducts.map { it.product.code } == listOf("9401") }.getOrDefault(false) }
        assertEquals(listOf(1), section.value.statisticsFromConcreteProduct.map { it.statistics.weightingsCount })
    }

    @Test
    fun theTwoStatisticTablesAreFilteredAndPagedApart() {
        // 60 periods of one product, three products: the period table has two pages, the other one
        val days = (1..60).joinToString(",") { """{"date":"d$it","weightingsCount":1}""" }
        parsePredictionStatisticJSON(
            """[{"code":1,"name":"Дыня","predictionDataList":[$days]},{"code":2,"name":"Арбуз"},{"code":3,"name":"Тыква"}]""",
            section.value.statisticsFromAllProducts, section.value.statisticsFromConcreteProduct
        )
        // Setting the tab before show makes the first composition open on statistics.
        section.value.selectedTab.value = PredictionSectionTabs.STATISTIC
        show()
        // "1-50/60" is the period table's page label, 50 rows per page; its button moves to the
        // page showing 51 to 60, including d60.
        rule.clickButtonBeside("1-50/60")
        rule.waitForIdle()
        rule.onNodeWithText("51-60/60").assertExists()
        rule.onNodeWithText("d60").assertExists()
        // The filter "арб" matches "Арбуз" despite the capital letter, so the product table
        // ignores case, and Дыня is hidden.
        rule.typeBeside(resString.filter, "арб")
        rule.waitForIdle()
        rule.onNodeWithText("2. Арбуз").assertExists()
        rule.onAllNodesWithText("1. Дыня").assertCountEquals(0)
    }
}
