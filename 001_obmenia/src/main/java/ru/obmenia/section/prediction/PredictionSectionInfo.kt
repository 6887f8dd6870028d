/*
 * Keeps the state of the recognition section as Compose state. This covers the selected tab, a
 * progress flag, the settings and last result of the demonstration tab, and the filters and table
 * rows of the statistics tab. The demonstration result holds its values as strings inside
 * MutableState, so the table redraws when any one of them changes. Separate plain classes, with
 * nullable or defaulted fields, match the Gson form of a recognition reply and of the per-product
 * statistics file. Both statistics tables reuse one six-counter type: all-products rows are keyed
 * by product, and single-product rows are keyed by date.
 */
package ru.obmenia.section.prediction

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Job
import ru.obmenia.main.enums.PredictionConfirmType
import ru.obmenia.main.enums.PredictionRequestType
import ru.obmenia.main.enums.PredictionSectionTabs
import ru.obmenia.section.products.classes.Product

// Данные раздела распознавания: вкладка демонстрации и вкладка статистики
data class PredictionSectionInfo(
    val selectedTab: MutableState<PredictionSectionTabs> = mutableStateOf(PredictionSectionTabs.DEMONSTRATION),
    val inProgress: MutableState<Boolean> = mutableStateOf(false),
    // Демонстрация
    val predictionCount: MutableState<String> = mutableStateOf("5"),
    val confirmType: MutableState<PredictionConfirmType> = mutableStateOf(PredictionConfirmType.WITHOUT_CONFIRM),
    val confirmTimeout: MutableState<String> = mutableStateOf("10"),
    val confirmIsWait: MutableState<Boolean> = mutableStateOf(false),
    val confirmWaitJob: MutableState<Job?> = mutableStateOf(null),
    val productCodeConfirmed: MutableState<Boolean?> = mutableStateOf(null),
    val productCodeForConfirm: MutableState<String> = mutableStateOf(""),
    val predictionData: MutableState<PredictionResultData> = mutableStateOf(PredictionResultData()),
    // Статистика
    val productCode: MutableState<String> = mutableStateOf(""),
    val dateFrom: MutableState<String> = mutableStateOf(""),
    val dateTo: MutableState<String> = mutableStateOf(""),
    val scaleType: MutableState<PredictionRequestType> = mutableStateOf(PredictionRequestType.DAYS),
    val selectedPage: MutableState<Int> = mutableStateOf(1),
    val statisticsFromAllProducts: SnapshotStateList<PredictionStatisticsFromAllProducts> = mutableStateListOf(),
    val statisticsFromConcreteProduct: SnapshotStateList<PredictionStatisticsFromConcreteProduct> = mutableStateListOf(),
)

// Результат последнего распознавания
data class PredictionResultData(
    val sessionId: MutableState<String> = mutableStateOf(""),
    val error: MutableState<String> = mutableStateOf(""),
    val weight: MutableState<String> = mutableStateOf(""),
    val tare: MutableState<String> = mutableStateOf(""),
    val items: SnapshotStateList<PredictionItemData> = mutableStateListOf(),
)

// Строка таблицы распознавания
data class PredictionItemData(
    val itemCode: MutableState<String>,
    val product: MutableState<Product?>,
    val accuracyPercent: MutableState<String>,
    val confirmed: MutableState<Boolean?>,
)

// JSON_PREDICTION_ITEMS (Gson)
class PredictionJsonData(
    val sessionId: String? = null,
    val error: String? = null,
    val weight: Double? = null,
    val tare: Double? = null,
    val items: List<PredictionJsonItem> = emptyList(),
)

/**
 * One item of a recognition reply as Gson reads it. itemCode and accuracyPercent are numbers here,
 * while PredictionItemData keeps them as strings. Every parameter has a default, so a missing key
 * leaves the field null.
 */
class PredictionJsonItem(
    val itemCode: Int? = null,
    val product: Product? = null,
    val accuracyPercent: Double? = null,
)

// Файл статистики распознавания (Gson)
class ProductPredictionDto(
    val code: Int = 0,
    val name: String = "",
    val predictionDataList: List<PredictionDayDto> = emptyList(),
)

/**
 * One day of statistics for a product: five position counters and the number of weighings. The
 * counters default to 0 and the date defaults to null when the key is absent.
 */
class PredictionDayDto(
    val date: String? = null,
    val position1Count: Int = 0,
    val position2Count: Int = 0,
    val position3Count: Int = 0,
    val position4Count: Int = 0,
    val position5Count: Int = 0,
    val weightingsCount: Int = 0,
)

/**
 * Code and title of a product as shown in the all-products statistics table, both kept as strings.
 */
data class PredictionProductData(val code: String, val title: String)

/**
 * Holds the same six counters as PredictionDayDto but without the date. This lets one type serve
 * both the product-keyed rows and the date-keyed rows below.
 */
data class ProductWeightingStatistic(
    val position1Count: Int,
    val position2Count: Int,
    val position3Count: Int,
    val position4Count: Int,
    val position5Count: Int,
    val weightingsCount: Int,
)

/**
 * Row of the all-products table: one product with its counters.
 */
data class PredictionStatisticsFromAllProducts(
    val product: PredictionProductData,
    val statistics: ProductWeightingStatistic,
)

/**
 * Row of the single-product table: counters for one date, with the date kept as a string.
 */
data class PredictionStatisticsFromConcreteProduct(
    val date: String,
    val statistics: ProductWeightingStatistic,
)
