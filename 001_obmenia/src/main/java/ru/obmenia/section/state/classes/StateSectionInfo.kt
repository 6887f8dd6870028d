package ru.obmenia.section.state.classes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.obmenia.main.enums.CurrEquivOn
import ru.obmenia.main.enums.DateFormat
import ru.obmenia.main.enums.OnOffState
import ru.obmenia.main.enums.Prefixes
import ru.obmenia.main.enums.PrintMode
import ru.obmenia.main.enums.TimeFormat

// Данные раздела состояния весов: информация о весах (GET_SCALE_INFORMATION) и состояние (QUERY_STATE_SCALES)
data class StateSectionInfo(
    // Информация о весах
    val serviceVersion: MutableState<String> = mutableStateOf(""),
    val serviceBuildDate: MutableState<String> = mutableStateOf(""),
    val frontAppVersion: MutableState<String> = mutableStateOf(""),
    val scaleModel: MutableState<String> = mutableStateOf(""),
    val serialNumber: MutableState<String> = mutableStateOf(""),
    val manufacturer: MutableState<String> = mutableStateOf(""),
    val androidVersion: MutableState<String> = mutableStateOf(""),
    val sdkVersion: MutableState<String> = mutableStateOf(""),
    val scaleProtocolVersion: MutableState<String> = mutableStateOf(""),
    val productUpdateDateTime: MutableState<String> = mutableStateOf(""),
    val revision: MutableState<String> = mutableStateOf(""),
    val imageExtensionPriority: MutableState<String> = mutableStateOf(""),
    val networkInfo: SnapshotStateList<NetworkInfo> = mutableStateListOf(),
    // Состояние весов
    val sSum: MutableState<ByteArray> = mutableStateOf(ByteArray(0)),
    val date: MutableState<String> = mutableStateOf(""),
    val time: MutableState<String> = mutableStateOf(""),
    val embodiment: MutableState<String> = mutableStateOf(""),
    val pLUCount: MutableState<String> = mutableStateOf(""),
    val messagesCount: MutableState<String> = mutableStateOf(""),
    val stringsCountInMessage: MutableState<String> = mutableStateOf(""),
    val weightLimit: MutableState<String> = mutableStateOf(""),
    val scalesNumber: MutableState<String> = mutableStateOf(""),
    val labelNumber: MutableState<String> = mutableStateOf(""),
    val mode: MutableState<String> = mutableStateOf(""),
    val advancedMode: MutableState<String> = mutableStateOf(""),
    val keyboardMode: MutableState<String> = mutableStateOf(""),
    val pointPosition: MutableState<String> = mutableStateOf(""),
    val autoPrintWeight: MutableState<String> = mutableStateOf(""),
    val weight: MutableState<String> = mutableStateOf(""),
    val tare: MutableState<String> = mutableStateOf(""),
    val cost: MutableState<String> = mutableStateOf(""),
    val price: MutableState<String> = mutableStateOf(""),
    val curPLU: MutableState<String> = mutableStateOf(""),
    val currencyCourse: MutableState<String> = mutableStateOf(""),
    val currEquiv: MutableState<String> = mutableStateOf(""),
    val ethernetStatus: MutableState<String> = mutableStateOf(""),
    val displayType: MutableState<String> = mutableStateOf(""),
    val dateFormat: MutableState<DateFormat> = mutableStateOf(DateFormat.DDMMYY),
    val timeFormat: MutableState<TimeFormat> = mutableStateOf(TimeFormat.F24),
    val packagingON: MutableState<OnOffState> = mutableStateOf(OnOffState.OFF),
    val soundON: MutableState<OnOffState> = mutableStateOf(OnOffState.OFF),
    val printMode: MutableState<PrintMode> = mutableStateOf(PrintMode.AUTO),
    val goodsType: MutableState<Prefixes> = mutableStateOf(Prefixes.WEIGHT),
    val currEquivOn: MutableState<CurrEquivOn> = mutableStateOf(CurrEquivOn.NOT_COUNT),
    val discreteness1g: MutableState<Boolean> = mutableStateOf(false),
    val discreteness2g: MutableState<Boolean> = mutableStateOf(false),
    val discreteness5g: MutableState<Boolean> = mutableStateOf(false),
    val discreteness10g: MutableState<Boolean> = mutableStateOf(false),
    val paperPresence: MutableState<Boolean> = mutableStateOf(false),
    val printedLabelPresence: MutableState<Boolean> = mutableStateOf(false),
    val labelPositioning: MutableState<Boolean> = mutableStateOf(false),
    val printHead: MutableState<Boolean> = mutableStateOf(false),
    val printCopyAbility: MutableState<Boolean> = mutableStateOf(false),
    val weightFixationSign: MutableState<Boolean> = mutableStateOf(false),
    val autoZeroingSign: MutableState<Boolean> = mutableStateOf(false),
    val autoZeroInitialInstallationSign: MutableState<Boolean> = mutableStateOf(false),
    val tareSign: MutableState<Boolean> = mutableStateOf(false),
    val calmingWeightSign: MutableState<Boolean> = mutableStateOf(false),
    val autoZeroError: MutableState<Boolean> = mutableStateOf(false),
    val overloadByWeight: MutableState<Boolean> = mutableStateOf(false),
    val receivingMeasurementError: MutableState<Boolean> = mutableStateOf(false),
    // Сценарии весов и значение тары для установки
    val scenariosList: SnapshotStateList<Scenario> = mutableStateListOf(),
    val tareValue: MutableState<String> = mutableStateOf(""),
)

// Сценарий весов: признак использования, название, команды
data class Scenario(
    val state: MutableState<Boolean>,
    val scenario: MutableState<String>,
    val commands: MutableState<String>,
)

// Ответ GET_SCALE_INFORMATION (Gson)
class ScaleInformation(
    val serviceAppVersion: String? = null,
    val serviceAppBuildDate: String? = null,
    val scaleAppVersion: String? = null,
    val scaleModel: String? = null,
    val serialNumber: String? = null,
    val manufacturer: String? = null,
    val androidVersion: String? = null,
    val sdkVersion: String? = null,
    val protocolVersion: String? = null,
    val productUpdateDateTime: String? = null,
    val revision: String? = null,
    val imageExtensionPriority: String? = null,
    val networkInfo: List<NetworkInfo>? = null,
)

// Сетевой интерфейс весов: поля объекта JSON как есть
typealias NetworkInfo = Map<String, Any?>
