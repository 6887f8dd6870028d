// Stand-in for the scales driver (driver.MertechPrintScalesDriver): the scales and their driver are
// a device and its outside code, not rebuilt here. This plain stand-in lets the programs run without
// a scale and without any network traffic: it keeps every parameter set, and "the scale" keeps what
// it is sent (in memory, files in a folder). Both call forms are served: the newer one (DriverParams,
// DriverCommands, codes returned, values through out-lists) and the older one (ParamType,
// CommandType, values returned).
//
// Settings (Java system properties):
//   obmenia.scale.dir       the scale's storage folder (default ${user.home}/.obmenia-scale);
//                           its browsable root is the folder ObmeniaScale/ inside it
//   obmenia.scale.password  the scale's password CONNECT checks each address against (default "")
//   obmenia.scale.model, .serial, .driverVersion, .protocolVersion, .frontAppVersion,
//   .serviceVersion, .serviceBuildDate, .dbSchemaVersion, .manufacturer, .androidVersion,
//   .sdkVersion, .revision, .imageExtensionPriority   the device's identity
package driver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import driver.DriverParams.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class MertechPrintScalesDriver {

    /** Result of an older-form wrapper call: a code and the value read. */
    class DriverResult {
        @get:JvmName("getIsErrorValue")
        @set:JvmName("setIsErrorValue")
        var isError: Int = 0
        fun isError(): Int = isError
        var iValue: Int = 0
        var sValue: String = ""
        var boolValue: BooleanArray = BooleanArray(8)
    }

    private class Fail(val code: Int) : Exception()
    private class Address(val ip: String, val port: String, val password: String, val protocol: Int)
    private class Group(vararg val params: Enum<*>, val sel: Enum<*>? = null, val range: IntRange? = null, val key: String? = null)
    private class Weighting(val date: LocalDate, val code: Int, val position: Int)

    private fun prop(name: String, default: String) = System.getProperty("obmenia.scale.$name") ?: default

    // --- what the driver holds ---
    private val params = HashMap<Enum<*>, Any>()          // DriverParams, or ParamType without a counterpart
    private val touched = HashSet<Enum<*>>()              // set since the last scale command
    private val addresses = ArrayList<Address>()
    private var connected = false
    private var lastResults = ""                          // address:code:text; per address of the last command
    private var language = "rus"
    private var pendingItems: JsonObject? = null          // ADD_*_TO_JSON_DATA, sent by SEND_FILE type 10
    private var pendingLabel: JsonObject? = null          // ADD_JSON_LABEL_*, sent by SEND_JSON_LABEL_DATA

    // --- what the scale keeps ---
    private val kept = HashMap<String, Any>()             // "group/param" -> value
    private val labels = HashMap<Int, JsonObject>()        // JSON label templates per LABEL_FORMAT
    private val pictures = HashMap<Int, Triple<Int, Int, ByteArray>>()
    private val plus = HashMap<Int, Map<Enum<*>, Any>>()   // older form: PLU number -> fields
    private val stagedPlus = ArrayList<Map<Enum<*>, Any>>()
    private val messages = HashMap<Int, Array<String>>()   // older form: message number -> lines
    private val stagedMessages = ArrayList<Triple<Int?, Int?, String>>()
    private val statistics = ArrayList<Weighting>()
    private var password = prop("password", "")
    private var clockShift = Duration.ZERO
    private var tare = 0
    private var printedLabels = 0
    private var productUpdate = ""
    private var backupPolls = -1                           // -1 none asked, >0 still preparing
    private var prediction: JsonObject? = null             // last prediction; null = not started
    private var predictionReady = false

    private val root = File(System.getProperty("obmenia.scale.dir") ?: "${System.getProperty("user.home")}/.obmenia-scale")
    private val browse get() = File(root, "ObmeniaScale").apply { mkdirs() }
    private val itemsFile get() = File(root, "items.json")
    private val logFile get() = File(root, "scale.log")
    private val typeFolders = mapOf(
        1 to "config", 2 to "apk", 4 to "products-csv", 5 to "retail-backup", 6 to "categories-csv",
        7 to "scale-backup", 8 to "messages-csv", 9 to "marking-codes", 11 to "qload-digi"
    )

    private val labelPositions = DriverParams.entries.filter { it.name.endsWith("_POS") } +
            listOf(LABEL_LENGTH, BC_HEIGHT, BC_TEST_LINE, DATAMATRIX_WIDTH, DATAMATRIX_HEIGHT)
    private val prefixes = listOf(PREFIX_BC_WEIGHT_GOODS, PREFIX_BC_PIECE_GOODS, PREFIX_BC_TOTAL_LABEL)
    private val pluFields = listOf<Enum<*>>(
        PLU_NUMBER, ITEM_CODE, NAME_FIRST_UTF8, ParamType.NameSecond, PRICE, SHELF_LIFE_IN_DAYS, TARE, GROUP_CODE,
        MESSAGE_NUMBER, ROSTEST_UTF8, LABEL_FORMAT, BC_FORMAT, MANUFACTURED_DATE, SHELF_LIFE_DATE, USE_GROUP_CODE_AS_PROP
    )

    /** Values kept by GET_x / SET_x (also EXT_GET_x / EXT_SET_x) commands, by x without _UTF8. */
    private val groups = mapOf(
        "PREFIX_BARCODE_TYPE" to Group(PREFIX_BC_TYPE),
        "BARCODE_STRUCTURE" to Group(BC_FORMAT),
        "CURRENCY" to Group(CURRENCY_CODE),
        "SHOP_ADDRESS" to Group(SHOP_ADDRESS),
        "JSON_BARCODE_STRUCTURES" to Group(JSON_BARCODE_STRUCTURE),
        "USING_GROUP_CODE" to Group(USE_GROUP_CODE_AS_PROP),
        "FORMAT_LABEL" to Group(LABEL_FORMAT),
        "FORMAT_TOTAL_LABEL" to Group(LABEL_FORMAT),
        "SCENARIO" to Group(SCENARIOS),
        "SCALE_NUMBER" to Group(SCALE_NUMBER),
        "DATE_FORMAT" to Group(DATE_FORMAT),
        "LOGGING" to Group(LOGGING_TYPE),
        "NAME_SHOP" to Group(SHOP_NAME, SHOP_NAME_UTF8, sel = STRING_NUMBER, range = 1..2),
        "USER_TEXT" to Group(STATIC_TEXT_PROP, STATIC_TEXT_PROP_UTF8, sel = STRING_NUMBER, range = 1..5),
        "PACKER" to Group(PACKER_NAME, PACKER_PASSWORD, sel = PACKER_LEVEL),
        "PARAMS_LABEL" to Group(*labelPositions.toTypedArray(), sel = LABEL_FORMAT, key = "LABEL"),
        "ADDING_PARAMS_LABEL" to Group(*labelPositions.toTypedArray(), sel = LABEL_FORMAT, key = "LABEL"),
        "DATAMATRIX_LABEL_ITEM" to Group(*labelPositions.toTypedArray(), sel = LABEL_FORMAT, key = "LABEL"),
        "FONTS_ITEMS_LABEL" to Group(*DriverParams.entries.filter { it.name.startsWith("FONT_") }.toTypedArray(), sel = LABEL_FORMAT, key = "LABEL"),
        "ALIGN_PARAMS_LABEL" to Group(*DriverParams.entries.filter { it.name.startsWith("ALIGN_") }.toTypedArray(), sel = LABEL_FORMAT, key = "LABEL"),
    )

    /** Commands the driver answers itself, also while not connected (they leave the result list as it is). */
    private val local = setOf(
        "CLEAR_IP_LIST", "ADD_IP_TO_LIST", "CHANGE_DRIVER_LANG", "GET_ERROR_DESCRIPTION", "GET_RESULT_LIST", "GET_DRIVER_VERSION"
    )

    // ===================== newer call form =====================

    @Synchronized fun getIntParam(param: DriverParams, out: ArrayList<Int>): Int =
        value(param).asInt()?.let { out.add(it); 0 } ?: ERR_VALUE

    @Synchronized fun getStringParam(param: DriverParams, out: ArrayList<String>): Int { out.add(value(param).asText()); return 0 }
    @Synchronized fun getBytesArrayParam(param: DriverParams, out: ArrayList<Byte>): Int { out.addAll(value(param).asBytes().toList()); return 0 }
    @Synchronized fun setIntParam(param: DriverParams, value: Int): Int = set(param, value)
    @Synchronized fun setStringParam(param: DriverParams, value: String): Int = set(param, value)
    @Synchronized fun setUTF8StringParam(param: DriverParams, value: String): Int = set(param, value)
    @Synchronized fun setBytesArrayParam(param: DriverParams, value: ByteArray): Int = set(param, value)
    /** Dates as typed: up to 6 digits ddMMyy. */
    @Synchronized fun setDateParam(param: DriverParams, value: String): Int = set(param, value)
    @Synchronized fun executeCommand(command: DriverCommands): Int = execute(command.name)

    // ===================== older call form =====================

    private fun key(p: ParamType): Enum<*> = p.p ?: p
    @Synchronized fun executeCommand(command: CommandType): Int = execute(command.name)
    @Synchronized fun setIntParam(param: ParamType, value: Int): Int = set(key(param), value)
    @Synchronized fun setStringParam(param: ParamType, value: String): Int = set(key(param), value)
    @Synchronized fun setBytesArrayParam(param: ParamType, value: ByteArray): Int = set(key(param), value)
    @Synchronized fun getIntParam(param: ParamType): Int? = value(key(param)).asInt() ?: 0
    @Synchronized fun getStringParam(param: ParamType): String = value(key(param)).asText()
    @Synchronized fun getBytesArrayParam(param: ParamType): ByteArray = value(key(param)).asBytes()

    // ===================== parameters =====================

    private fun set(p: Enum<*>, v: Any): Int { params[p] = v; touched += p; return 0 }
    private fun value(p: Enum<*>): Any = params[p] ?: default(p)
    private fun default(p: Enum<*>): Any = when ((p as? DriverParams)?.type) {
        DriverParamTypes.STRING, DriverParamTypes.STRING_UTF8 -> if (p == JSON_BARCODE_STRUCTURE) "[]" else ""
        DriverParamTypes.BYTE_ARRAY -> ByteArray(3)
        else -> if (p is ParamType && p == ParamType.NameSecond) "" else 0
    }

    private fun Any?.asInt(): Int? = when (this) {
        is Int -> this
        is String -> trim().toIntOrNull()
        else -> null
    }

    private fun Any?.asText(): String = when (this) {
        null -> ""
        is ByteArray -> joinToString(" ")
        else -> toString()
    }

    private fun Any?.asBytes(): ByteArray = when (this) {
        is ByteArray -> this
        is Int -> byteArrayOf(toByte())
        is String -> split(' ', '.', ':', '-', '/').mapNotNull { it.toIntOrNull()?.toByte() }.toByteArray()
        else -> ByteArray(3)
    }

    private fun int(p: Enum<*>) = params[p].asInt()
    private fun text(p: Enum<*>) = params[p]?.asText()
    private fun needInt(p: Enum<*>) = int(p) ?: throw Fail(if (params[p] == null) ERR_MISSING else ERR_VALUE)
    private fun needText(p: Enum<*>) = text(p)?.takeIf { it.isNotEmpty() } ?: throw Fail(ERR_MISSING)
    private fun out(p: Enum<*>, v: Any) { params[p] = v }

    // ===================== commands =====================

    private fun execute(name: String): Int {
        if (name in local) return try { runLocal(name) } catch (e: Fail) { e.code }
        var perAddress: List<Int>? = null
        val code = try {
            when {
                name == "CONNECT" -> connect().also { perAddress = it }.firstOrNull { it != 0 } ?: 0
                !connected -> ERR_NOT_CONNECTED
                else -> run(name)
            }
        } catch (e: Fail) {
            e.code
        } catch (e: IOException) {
            ERR_FILE
        } catch (e: RuntimeException) {      // malformed JSON, impossible dates, numbers
            ERR_VALUE
        }
        touched.clear()
        lastResults = addresses.mapIndexed { i, a -> (perAddress?.get(i) ?: code).let { "${a.ip}:$it:${describe(it)};" } }.joinToString("")
        if (connected || name == "CONNECT") runCatching { root.mkdirs(); logFile.appendText("${now().format(STAMP)} $name $code\n") }
        return code
    }

    private fun runLocal(name: String): Int {
        when (name) {
            "CLEAR_IP_LIST" -> { addresses.clear(); connected = false }
            "ADD_IP_TO_LIST" -> addresses += Address(needText(IP), text(PORT) ?: "", text(PASSWORD) ?: "", int(PROTOCOL) ?: 0)
            "CHANGE_DRIVER_LANG" -> language = needText(LOCALIZATION)
            "GET_ERROR_DESCRIPTION" -> out(ERROR_DESCRIPTION, describe(needInt(ERROR_CODE)))
            "GET_RESULT_LIST" -> out(COMMAND_RESULTS, lastResults)
            "GET_DRIVER_VERSION" -> out(DRIVER_VERSION, prop("driverVersion", "1.0.0"))
        }
        return 0
    }

    /** Per-address codes: an address connects when its password is the scale's. */
    private fun connect(): List<Int> {
        if (addresses.isEmpty()) { connected = false; throw Fail(ERR_NO_ADDRESS) }
        val codes = addresses.map { if (it.password == password) 0 else ERR_PASSWORD }
        connected = codes.all { it == 0 }
        return codes
    }

    private fun run(name: String): Int {
        val base = name.removePrefix("EXT_")
        if (base.startsWith("GET_") || base.startsWith("SET_")) {
            val x = base.substring(4).removeSuffix("_UTF8").let { if (it == "SCENARIOS_LIST") "SCENARIO" else it }
            groups[x]?.let { return keep(x, it, base.startsWith("SET_")) }
        }
        when (name) {
            "BEEP", "EXT_RELOAD_FRONT_APPLICATION", "SET_ZERO" -> {}
            "SET_TARE" -> tare = int(TARE) ?: 0
            "PRINT_LABEL" -> printedLabels++
            "GET_DB_SCHEMA_VERSION" -> out(SCALE_DB_SCHEMA_VERSION, prop("dbSchemaVersion", "1.0"))
            "GET_OBMENIA_PROTOCOL_VERSION" -> out(SCALE_PROTOCOL_VERSION, prop("protocolVersion", "1.0"))
            "EXT_GET_VERSION_FRONT_APPLICATION" -> out(FRONT_APP_VERSION, prop("frontAppVersion", "1.0.0"))
            "EXT_GET_MODEL_SCALES" -> out(MODEL_SCALE_VERSION, prop("model", "1"))
            "EXT_GET_SERIAL_NUMBER" -> out(SERIAL_NUMBER, prop("serial", "00000001"))
            "GET_SCALE_INFORMATION" -> out(JSON_SCALE_INFORMATION, scaleInformation())
            "QUERY_STATE_SCALES" -> queryState()
            "EXT_GET_DATE" -> now().let { out(DATE, byteArrayOf(it.dayOfMonth.toByte(), it.monthValue.toByte(), (it.year % 100).toByte())) }
            "EXT_GET_TIME" -> now().let { out(TIME, byteArrayOf(it.hour.toByte(), it.minute.toByte(), it.second.toByte())) }
            "SET_DATE", "EXT_SET_DATE" -> needBytes(DATE).let { setClock(now().withYear(2000 + it[2]).withMonth(it[1].toInt()).withDayOfMonth(it[0].toInt())) }
            "SET_TIME", "EXT_SET_TIME" -> needBytes(TIME).let { setClock(now().withHour(it[0].toInt()).withMinute(it[1].toInt()).withSecond(it[2].toInt())) }
            "EXT_SET_DTFORMAT" -> { kept["DATE_FORMAT/DATE_FORMAT"] = needInt(DATE_FORMAT); int(TIME_FORMAT)?.let { kept["TIME_FORMAT"] = it } }
            "EDIT_ADMIN_PASSWORD" -> { password = needText(NEW_PASSWORD); connected = false }
            "GET_AVAILABLE_FONTS" -> out(AVAILABLE_FONT_PROP, byteArrayOf(0x7F))
            "GET_PARAMS_PREFIXES_BARCODE" -> prefixes.forEach { out(it, kept["PREFIX/${it.name}"] ?: 0) }
            "SET_PARAM_PREFIX_BARCODE" -> (prefixes.getOrNull(needInt(PREFIX_BC)) ?: throw Fail(ERR_VALUE)).let { kept["PREFIX/${it.name}"] = needInt(it) }
            "LOAD_IMAGE" -> pictures[picture()] = Triple(needInt(PICTURE_WIDTH), needInt(PICTURE_HEIGHT), needBytes(LINE_DATA))
            "GET_PICTURE_SIZE" -> (pictures[picture()] ?: throw Fail(ERR_NOT_FOUND)).let { out(PICTURE_WIDTH, it.first); out(PICTURE_HEIGHT, it.second) }
            "ADD_JSON_LABEL_TEXT_ITEM", "ADD_JSON_LABEL_BARCODE_ITEM", "ADD_JSON_LABEL_IMAGE_ITEM", "ADD_JSON_LABEL_GRAPHIC_ITEM" -> addLabelItem(name)
            "SEND_JSON_LABEL_DATA" -> sendLabel()
            "GET_JSON_LABEL_DATA" -> out(JSON_LABEL_DATA, (labels[needInt(LABEL_FORMAT)] ?: throw Fail(ERR_NOT_FOUND)).toString())
            "ADD_PRODUCT_TO_JSON_DATA", "ADD_CATEGORY_TO_JSON_DATA", "ADD_MESSAGE_TO_JSON_DATA", "ADD_LOT_OF_PRODUCT_TO_JSON_DATA" -> addItem(name)
            "DELETE_CATEGORY" -> deleteCategory()
            "DELETE_PACKER" -> if (kept.keys.removeAll { it.startsWith("PACKER${needInt(PACKER_LEVEL)}/") }.not()) throw Fail(ERR_NOT_FOUND)
            "CLEAR_DB_PRODUCTS_AND_MESSAGES", "CLEAR_DB_PRODUCTS_AND_MESSAGGES" -> clearDatabase(needInt(TYPE_DB_CLEAR_DATA))
            "SEND_FILE" -> sendFile()
            "SEND_ALL_FILES_FROM_FOLDER" -> copyFolder(File(needText(FOLDER_PATH)), onScale(text(FOLDER_ON_SCALE) ?: ""))
            "GET_FILE" -> getFile()
            "EXT_GET_CONTENTS_LIST_FROM_FOLDER" -> listFolder()
            "CREATE_FOLDER" -> onScale(needText(FOLDER_ON_SCALE)).let { if (!it.isDirectory && !it.mkdirs()) throw Fail(ERR_FILE) }
            "DELETE_FILE_OR_FOLDER" -> onScale(needText(FOLDER_ON_SCALE)).let { if (!it.exists()) throw Fail(ERR_NOT_FOUND); it.deleteRecursively() }
            "PRINT_FILE" -> onScale(needText(FILE_ON_SCALE)).let {
                if (!it.isFile) throw Fail(ERR_NOT_FOUND)
                printedLabels++
                if (int(DELETE_FILE_AFTER_PRINT) == 1) it.delete()
            }
            "START_PREDICTION" -> { prediction = predict(); predictionReady = false }
            "GET_PREDICTION_STATUS" -> {
                val p = prediction ?: throw Fail(ERR_NOT_STARTED)
                if (!predictionReady) { predictionReady = true; return ERR_NOT_READY }
                out(JSON_PREDICTION_ITEMS, p.toString())
            }
            "CONFIRM_ITEM_AFTER_PREDICTION" -> confirm()
            "EXT_CREATE_SCALE_BACKUP" -> backupPolls = 1
            "EXT_GET_SCALE_BACKUP_STATUS" -> when {
                backupPolls < 0 -> throw Fail(ERR_NOT_STARTED)
                backupPolls > 0 -> { backupPolls--; return BACKUP_PREPARING }
            }
            // older form: PLUs and messages
            "SET_DATA_ABOUT_PRODUCT" -> pluRecord().let { plus[it[PLU_NUMBER] as Int] = it }
            "ADD_PLU_TO_BLOCK" -> stagedPlus += pluRecord()
            "SET_DATA_EXTENDED_ABOUT_PRODUCT", "SET_BLOCK_DATA_EXTENDED_ABOUT_PRODUCT" -> {
                if (stagedPlus.isEmpty()) stagedPlus += pluRecord()
                stagedPlus.forEach { plus[it[PLU_NUMBER] as Int] = it }
                stagedPlus.clear()
            }
            "GET_DATA_ABOUT_PRODUCT", "GET_DATA_EXTENDED_ABOUT_PRODUCT" ->
                (plus[needInt(PLU_NUMBER)] ?: throw Fail(ERR_NOT_FOUND)).let { r -> pluFields.forEach { out(it, r[it] ?: default(it)) } }
            "CLEAR_PLU" -> plus.remove(needInt(PLU_NUMBER)) ?: throw Fail(ERR_NOT_FOUND)
            "GET_PLU_BY_CODE" -> needInt(ITEM_CODE).let { c -> out(PLU_NUMBER, plus.values.firstOrNull { it[ITEM_CODE] == c }?.get(PLU_NUMBER) ?: throw Fail(ERR_NOT_FOUND)) }
            "QUERY_MAX_COUNT_PLU" -> out(PLU_COUNT, MAX_PLU)
            "GET_MESSAGES_COUNT" -> out(MESSAGE_COUNT, messages.size)
            "GET_STRINGS_COUNT_IN_MESSAGE" -> { needInt(MESSAGE_NUMBER); out(STRING_COUNT_IN_MESSAGE, MESSAGE_LINES) }
            "GET_MESSAGE_DATA" -> out(MESSAGE_STRING_UTF8, (messages[needInt(MESSAGE_NUMBER)] ?: throw Fail(ERR_NOT_FOUND))[line()])
            "SET_MESSAGE_DATA" -> {
                stagedMessages += Triple(needInt(MESSAGE_NUMBER), needInt(STRING_NUMBER), text(MESSAGE_STRING_UTF8) ?: "")
                commitMessages()
            }
            "ADD_MESSAGE_TO_BLOCK" -> stagedMessages += Triple(int(MESSAGE_NUMBER), int(STRING_NUMBER), text(MESSAGE_STRING_UTF8) ?: "")
            "SET_MESSAGE_BLOCK_DATA" -> commitMessages()
            else -> throw Fail(ERR_UNKNOWN_COMMAND)
        }
        return 0
    }

    /** GET_x loads a group's values into the parameters, SET_x keeps the ones set since the last command. */
    private fun keep(x: String, g: Group, isSet: Boolean): Int {
        val sel = g.sel?.let { needInt(it).also { n -> if (g.range != null && n !in g.range) throw Fail(ERR_VALUE) } }
        val prefix = "${g.key ?: x}${sel ?: ""}/"
        if (isSet) {
            val set = g.params.filter { it in touched }
            if (set.isEmpty()) throw Fail(ERR_MISSING)
            set.forEach { kept[prefix + it.name.removeSuffix("_UTF8")] = params.getValue(it) }
        } else g.params.forEach { out(it, kept[prefix + it.name.removeSuffix("_UTF8")] ?: default(it)) }
        return 0
    }

    private fun needBytes(p: Enum<*>) = params[p].asBytes().takeIf { params[p] != null && it.size >= 3 } ?: throw Fail(ERR_MISSING)
    private fun picture() = needInt(PICTURE_NUMBER).also { if (it !in 1..4) throw Fail(ERR_VALUE) }
    private fun line() = needInt(STRING_NUMBER).also { if (it !in 1..MESSAGE_LINES) throw Fail(ERR_VALUE) } - 1

    // ===================== clock and state =====================

    private fun now(): LocalDateTime = LocalDateTime.now().plus(clockShift)
    private fun setClock(to: LocalDateTime) { clockShift = Duration.between(LocalDateTime.now(), to) }

    private fun queryState() {
        val t = now()
        // In this stub, WEIGHT, COST and PRICE are fixed at 0 and WEIGHT_LIMIT at 15000, whatever
        // the scale is sent, unlike a real scale, which reports the weight it measures. Only the
        // clock, tare, PLU and message counts, scale number, date and time formats and
        // printed-label count follow the stub's own state, and WEIGHT_DEVICE_MODE changes from 0b1
        // to 0b1001 once a non-zero tare is set.
        val state = mapOf<Enum<*>, Any>(
            SERVICE_VERSION to prop("serviceVersion", "1.0.0"), S_SUM to ByteArray(4),
            SERVICE_DATE to byteArrayOf(1, 1, 24), DISCRETENESS to byteArrayOf(0b0110),
            DATE to byteArrayOf(t.dayOfMonth.toByte(), t.monthValue.toByte(), (t.year % 100).toByte()),
            TIME to byteArrayOf(t.hour.toByte(), t.minute.toByte(), t.second.toByte()),
            EMBODIMENT to 0, PLU_COUNT to plus.size + items().getAsJsonArray("products").size(),
            MESSAGE_COUNT to messages.size + items().getAsJsonArray("messages").size(),
            STRING_COUNT_IN_MESSAGE to MESSAGE_LINES, WEIGHT_LIMIT to 15000,
            SCALE_NUMBER to (kept["SCALE_NUMBER/SCALE_NUMBER"] ?: 0), LABEL_NUMBER to printedLabels,
            MODE to 0, ADVANCED_MODE to 0, KEYBOARD_MODE to 0, POINT_POSITION to 3, AUTO_PRINT_WEIGHT to 0,
            WEIGHT to 0, TARE to tare, COST to 0, PRICE to 0, CURRENT_PLU to 0, CURRENCY_COURSE to 0, CURRENT_EQUIV to 0,
            ETHERNET_STATUS to 1, DISPLAY_TYPE to 0, DATE_FORMAT to (kept["DATE_FORMAT/DATE_FORMAT"] ?: 0),
            TIME_FORMAT to (kept["TIME_FORMAT"] ?: 1), PACKING_ON to 0, SOUND_ON to 1, PRINT_MODE to 0, GOODS_TYPE to 0,
            CURRENT_EQUIV_ON to 0, PRINTER_MODE to byteArrayOf(0b10001),
            WEIGHT_DEVICE_MODE to byteArrayOf((if (tare != 0) 0b1001 else 0b1).toByte()),
        )
        state.forEach { (k, v) -> out(k, v) }
    }

    private fun scaleInformation() = JsonObject().apply {
        addProperty("serviceAppVersion", prop("serviceVersion", "1.0.0"))
        addProperty("serviceAppBuildDate", prop("serviceBuildDate", "2024-01-01"))
        addProperty("scaleAppVersion", prop("frontAppVersion", "1.0.0"))
        addProperty("scaleModel", prop("model", "1"))
        addProperty("serialNumber", prop("serial", "00000001"))
        addProperty("manufacturer", prop("manufacturer", "Stand-in"))
        addProperty("androidVersion", prop("androidVersion", "11"))
        addProperty("sdkVersion", prop("sdkVersion", "30"))
        addProperty("protocolVersion", prop("protocolVersion", "1.0"))
        addProperty("productUpdateDateTime", productUpdate)
        addProperty("revision", prop("revision", "1"))
        addProperty("imageExtensionPriority", prop("imageExtensionPriority", "png,jpg"))
        add("networkInfo", JsonArray().apply {
            addresses.forEach { a -> add(JsonObject().apply { addProperty("ip", a.ip); addProperty("port", a.port) }) }
        })
    }.toString()

    // ===================== label templates =====================

    private fun addLabelItem(name: String) {
        val label = pendingLabel ?: JsonObject().also { pendingLabel = it }
        val item = JsonObject()
        fun put(key: String, p: DriverParams) = int(p)?.let { item.addProperty(key, it) }
        val list = when (name) {
            "ADD_JSON_LABEL_TEXT_ITEM" -> {
                item.addProperty("type", needText(LABEL_ITEM_TYPE))
                put("font", FONT); put("align", ALIGN); "textItems"
            }
            "ADD_JSON_LABEL_BARCODE_ITEM" -> {
                item.addProperty("type", needText(LABEL_ITEM_TYPE))
                put("number", NUMBER); put("width", WIDTH); put("height", HEIGHT)
                item.addProperty("lineVerification", int(BC_TEST_LINE) == 1); "barcodeItems"
            }
            "ADD_JSON_LABEL_IMAGE_ITEM" -> {
                val n = picture()
                item.addProperty("imageNumber", n)
                pictures[n]?.let { item.addProperty("width", it.first); item.addProperty("height", it.second) }
                "imageItems"
            }
            else -> { put("xEnd", X2_COORDINATE); put("yEnd", Y2_COORDINATE); "graphicItems" }
        }
        put("x", X_COORDINATE); put("y", Y_COORDINATE)
        if (name != "ADD_JSON_LABEL_GRAPHIC_ITEM") put("orientation", ROTATE)
        (label.getAsJsonArray(list) ?: JsonArray().also { label.add(list, it) }).add(item)
    }

    private fun sendLabel() {
        val format = needInt(LABEL_FORMAT)
        val label = pendingLabel ?: JsonObject()
        label.addProperty("labelFormatType", format)
        label.addProperty("width", needInt(LABEL_WIDTH).toString())
        label.addProperty("height", needInt(LABEL_LENGTH).toString())
        labels[format] = label
        pendingLabel = null
    }

    // ===================== products (JSON items) =====================

    private val arrays = listOf("categories", "labelTemplates", "messages", "productRates", "products", "lotsOfProduct")
    private val itemKeys = mapOf("categories" to "idCategory", "messages" to "id", "products" to "code", "lotsOfProduct" to "id")

    /** The JSON items the scale keeps (file type 10), with every list present. */
    private fun items(): JsonObject {
        val o = if (itemsFile.isFile) JsonParser.parseString(itemsFile.readText()).asJsonObject else JsonObject()
        arrays.forEach { if (!o.has(it)) o.add(it, JsonArray()) }
        return o
    }

    private fun saveItems(o: JsonObject) {
        root.mkdirs()
        itemsFile.writeText(o.toString())
        productUpdate = now().format(STAMP)
    }

    private fun date(p: DriverParams): String? = params[p]?.asBytes()?.takeIf { it.size >= 2 && it.any { b -> b != 0.toByte() } }
        ?.joinToString("-") { "%02d".format(it) }

    private fun addItem(name: String) {
        val pending = pendingItems ?: JsonObject().also { pendingItems = it }
        val o = JsonObject()
        fun num(key: String, p: DriverParams, div: Double = 0.0) = int(p)?.let { if (div == 0.0) o.addProperty(key, it) else o.addProperty(key, it / div) }
        fun str(key: String, p: DriverParams) = text(p)?.takeIf { it.isNotEmpty() }?.let { o.addProperty(key, it) }
        val list = when (name) {
            "ADD_CATEGORY_TO_JSON_DATA" -> { o.addProperty("idCategory", needInt(GROUP_CODE)); o.addProperty("name", text(CATEGORY_NAME) ?: ""); "categories" }
            "ADD_MESSAGE_TO_JSON_DATA" -> {
                o.addProperty("id", needInt(MESSAGE_NUMBER))
                o.addProperty("value", (text(MESSAGE_STRING_UTF8) ?: "").replace("\\n", "\n"))
                o.addProperty("deleted", false); "messages"
            }
            "ADD_LOT_OF_PRODUCT_TO_JSON_DATA" -> {
                o.addProperty("id", (pending.getAsJsonArray("lotsOfProduct")?.size() ?: 0) + 1)
                o.addProperty("productCode", needInt(ITEM_CODE))
                date(MANUFACTURED_DATE)?.let { o.addProperty("manufactureDate", it) }
                date(SHELF_LIFE_DATE)?.let { d -> o.addProperty("shelfLifeDateTime", date(SHELF_LIFE_TIME)?.let { "$d $it" } ?: d) }
                "lotsOfProduct"
            }
            else -> {
                val code = needInt(ITEM_CODE)
                o.addProperty("id", code); o.addProperty("code", code); num("pluNumber", PLU_NUMBER)
                o.addProperty("name", text(NAME_FIRST_UTF8) ?: "")
                o.addProperty("price", (int(PRICE) ?: 0) / 100.0); num("discountPrice", DISCOUNT_PRICE, 100.0)
                num("tare", TARE, 1000.0); num("pieceWeight", PIECE_WEIGHT, 1000.0)
                num("minWeight", MIN_WEIGHT, 1000.0); num("maxWeight", MAX_WEIGHT, 1000.0)
                num("labelTemplate", LABEL_FORMAT); num("labelDiscountTemplate", LABEL_FORMAT_FOR_DISCOUNT)
                str("barcodeStructure", JSON_BARCODE_STRUCTURE)
                int(PREFIX_BC_TYPE)?.let { PREFIX_TYPES.getOrNull(it) }?.let { o.addProperty("barcodePrefixType", it) }
                num("shelfLife", SHELF_LIFE_IN_DAYS); date(MANUFACTURED_DATE)?.let { o.addProperty("manufactureDate", it) }
                date(SHELF_LIFE_DATE)?.let { o.addProperty("sellByDate", it) }
                str("rostestCode", ROSTEST_UTF8)
                // 0 = no category / no message
                int(GROUP_CODE)?.takeIf { it != 0 }?.let { o.addProperty("category", it) }
                int(MESSAGE_NUMBER)?.takeIf { it != 0 }?.let { o.addProperty("message", it) }
                o.addProperty("productType", if (int(GOODS_TYPE) == 1) "PIECE" else "WEIGHT")
                num("wrappingType", WRAPPING_TYPE); str("gtin", GTIN); num("buttonNumber", BUTTON_NUMBER)
                int(LEARNING_MODE_ENABLED)?.let { o.addProperty("learningModeEnabled", it == 1) }
                str("shelfLifeType", SHELF_LIFE_TYPE); o.addProperty("deleted", false)
                "products"
            }
        }
        (pending.getAsJsonArray(list) ?: JsonArray().also { pending.add(list, it) }).add(o)
    }

    /** Sends JSON items: the ones added since the last send, or else the file at FILE_PATH. */
    private fun sendItems(clearFirst: Boolean) {
        val sent = pendingItems ?: File(needText(FILE_PATH)).let {
            if (!it.isFile) throw Fail(ERR_NOT_FOUND)
            JsonParser.parseString(it.readText()).asJsonObject
        }
        val stored = if (clearFirst) JsonObject() else items()
        arrays.forEach { list ->
            val into = stored.getAsJsonArray(list) ?: JsonArray().also { stored.add(list, it) }
            sent.getAsJsonArray(list)?.forEach { e ->
                val k = itemKeys[list]
                if (k != null) into.removeAll { it.asJsonObject.get(k) == e.asJsonObject.get(k) }
                into.add(e)
            }
        }
        saveItems(stored)
        pendingItems = null
    }

    private fun deleteCategory() {
        val group = needInt(GROUP_CODE)
        val type = needInt(CATEGORY_DELETE_TYPE)
        val newGroup = if (type == 2) needInt(NEW_GROUP_CODE) else null
        val o = items()
        if (!o.getAsJsonArray("categories").removeAll { it.asJsonObject.get("idCategory")?.asInt == group }) throw Fail(ERR_NOT_FOUND)
        val products = o.getAsJsonArray("products")
        products.filter { it.asJsonObject.get("category")?.asInt == group }.forEach {
            when (type) {
                0 -> it.asJsonObject.remove("category")
                1 -> products.remove(it)
                2 -> it.asJsonObject.addProperty("category", newGroup)
                else -> throw Fail(ERR_VALUE)
            }
        }
        saveItems(o)
    }

    private fun clearDatabase(type: Int) {
        if (type !in 0..3) throw Fail(ERR_VALUE)
        if (type == 3) { File(root, "types/marking-codes").deleteRecursively(); return }
        val o = items()
        if (type != 2) { plus.clear(); o.add("products", JsonArray()); o.add("lotsOfProduct", JsonArray()) }
        if (type != 1) { messages.clear(); o.add("messages", JsonArray()) }
        saveItems(o)
    }

    private fun pluRecord(): Map<Enum<*>, Any> {
        needInt(PLU_NUMBER)
        return pluFields.mapNotNull { f -> params[f]?.let { f to it } }.toMap()
    }

    private fun commitMessages() {
        stagedMessages.forEach { (n, s, t) ->
            val number = n ?: throw Fail(ERR_MISSING)
            val lines = messages.getOrPut(number) { Array(MESSAGE_LINES) { "" } }
            if (s == null) lines[lines.indexOfFirst { it.isEmpty() }.coerceAtLeast(0)] = t
            else lines[(s - 1).coerceIn(0, MESSAGE_LINES - 1)] = t
        }
        stagedMessages.clear()
    }

    // ===================== prediction =====================

    private fun predict(): JsonObject {
        val count = int(PREDICTION_COUNT) ?: 5
        val weighed = statistics.groupingBy { it.code }.eachCount()
        val products = items().getAsJsonArray("products").map { it.asJsonObject }
            .sortedWith(compareByDescending<JsonObject> { weighed[it.get("code").asInt] ?: 0 }.thenBy { it.get("code").asInt })
            .take(count)
        return JsonObject().apply {
            addProperty("sessionId", UUID.randomUUID().toString())
            addProperty("weight", 0.0)
            addProperty("tare", tare / 1000.0)
            add("items", JsonArray().apply {
                products.forEachIndexed { rank, p ->
                    add(JsonObject().apply {
                        addProperty("itemCode", p.get("code").asInt)
                        add("product", p)
                        addProperty("accuracyPercent", 1.0 / (rank + 2))
                    })
                }
            })
        }
    }

    private fun confirm() {
        val code = needInt(ITEM_CODE)
        val p = prediction?.takeIf { predictionReady && it.get("sessionId").asString == needText(PREDICTION_SESSION_ID) } ?: throw Fail(ERR_VALUE)
        val position = p.getAsJsonArray("items").indexOfFirst { it.asJsonObject.get("itemCode").asInt == code } + 1
        statistics += Weighting(now().toLocalDate(), code, position)
    }

    /** Statistics JSON: [{code, name, predictionDataList: [{date, position1Count…position5Count, weightingsCount}]}]. */
    private fun statisticsJson(): String {
        val code = int(ITEM_CODE) ?: 0
        fun day(p: DriverParams) = text(p)?.filter { it.isDigit() }?.takeIf { it.length == 6 }
            ?.let { LocalDate.of(2000 + it.substring(4).toInt(), it.substring(2, 4).toInt(), it.substring(0, 2).toInt()) }
        val from = day(START_DATE)
        val to = day(END_DATE)
        val period: (LocalDate) -> String = when (text(PREDICTION_REQUEST_TYPE)) {
            "MONTHS" -> { d -> d.toString().take(7) }
            "YEARS" -> { d -> d.year.toString() }
            else -> { d -> d.toString() }
        }
        val names = items().getAsJsonArray("products").associate { it.asJsonObject.get("code").asInt to it.asJsonObject.get("name")?.asString }
        val result = JsonArray()
        statistics.filter { (code == 0 || it.code == code) && (from == null || it.date >= from) && (to == null || it.date <= to) }
            .groupBy { it.code }.forEach { (c, list) ->
                result.add(JsonObject().apply {
                    addProperty("code", c)
                    addProperty("name", names[c] ?: "")
                    add("predictionDataList", JsonArray().apply {
                        list.groupBy { period(it.date) }.forEach { (date, w) ->
                            add(JsonObject().apply {
                                addProperty("date", date)
                                (1..5).forEach { n -> addProperty("position${n}Count", w.count { it.position == n }) }
                                addProperty("weightingsCount", w.size)
                            })
                        }
                    })
                })
            }
        return result.toString()
    }

    // ===================== files =====================

    /** A path inside the scale's browsable root; nothing outside it. */
    private fun onScale(path: String): File {
        val base = browse.canonicalFile
        val f = File(base, path).canonicalFile
        if (f != base && !f.path.startsWith(base.path + File.separator)) throw Fail(ERR_VALUE)
        return f
    }

    private fun copyFolder(from: File, to: File) {
        if (!from.isDirectory) throw Fail(ERR_NOT_FOUND)
        from.copyRecursively(to, overwrite = true)
    }

    private fun sendFile() {
        val type = needInt(FILE_TYPE)
        when (type) {
            10 -> return sendItems(int(ITEMS_ADDING_TYPE) != 1)
            -1 -> return copyFolder(File(needText(FILE_PATH)), onScale(text(FOLDER_ON_SCALE) ?: ""))
        }
        val file = File(needText(FILE_PATH)).takeIf { it.isFile } ?: throw Fail(ERR_NOT_FOUND)
        when (type) {
            0 -> file.copyTo(File(onScale(text(FOLDER_ON_SCALE) ?: ""), file.name), overwrite = true)
            7 -> restoreBackup(file)
            else -> {
                val dir = File(root, "types/" + (typeFolders[type] ?: throw Fail(ERR_VALUE)))
                dir.deleteRecursively()
                file.copyTo(File(dir, file.name))
            }
        }
    }

    private fun getFile() {
        val type = needInt(FILE_TYPE)
        // one folder per scale, named "serialNumber-ip" (Obmenia's config import reads the scale from it)
        val dirs = addresses.map { File(needText(FOLDER_FOR_SAVE_FILE), "${prop("serial", "00000001")}-${it.ip}") }
        val dir = dirs.first().apply { mkdirs() }
        val file = when (type) {
            0 -> onScale(needText(FILE_ON_SCALE)).takeIf { it.isFile }?.let { it.copyTo(File(dir, it.name), overwrite = true) }
            3 -> logFile.takeIf { it.isFile }?.let { it.copyTo(File(dir, "scale.log"), overwrite = true) }
            7 -> File(dir, "backup.zip").apply { writeBytes(backup()) }
            10 -> File(dir, "items.json").apply { writeText(GsonBuilder().setPrettyPrinting().create().toJson(items())) }
            12 -> File(dir, "prediction_statistic.json").apply { writeText(statisticsJson()) }
            13 -> File(dir, "prediction_archive.zip").apply {
                writeBytes(zip(mapOf("prediction_statistic.json" to statisticsJson().toByteArray())))
                if (int(PREDICTION_FILE_DELETE_TYPE) == 1) statistics.clear()
            }
            else -> File(root, "types/" + (typeFolders[type] ?: throw Fail(ERR_VALUE))).listFiles()?.firstOrNull()
                ?.let { it.copyTo(File(dir, it.name), overwrite = true) }
        } ?: throw Fail(ERR_NOT_FOUND)
        dirs.drop(1).forEach { file.copyTo(File(it, file.name), overwrite = true) }
        out(FILE_PATH, file.path)
    }

    private fun listFolder() {
        val dir = onScale(text(OBMENIA_FOLDER_CONTENT_PATH) ?: "")
        params.remove(OBMENIA_FOLDER_CONTENT_PATH)
        val content = dir.listFiles() ?: throw Fail(ERR_NOT_FOUND)
        out(FOLDER_CONTENT, content.sortedWith(compareBy({ !it.isDirectory }, { it.name }))
            .joinToString("/") { "${if (it.isDirectory) 1 else 0}:${it.name}" })
    }

    private fun zip(entries: Map<String, ByteArray>): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { z -> entries.forEach { (name, data) -> z.putNextEntry(ZipEntry(name)); z.write(data); z.closeEntry() } }
        return bytes.toByteArray()
    }

    /** Backup zip: the parts BACKUP_PARAMS chooses (settings, files, products, labels, retail backup) + backup_config.json. */
    private fun backup(): ByteArray {
        val chosen = params[BACKUP_PARAMS]?.asBytes()?.takeIf { it.isNotEmpty() } ?: ByteArray(5) { 1 }
        val parts = LinkedHashMap<String, ByteArray>()
        fun on(i: Int) = chosen.getOrNull(i) == 1.toByte()
        if (on(0)) parts["settings.json"] = GsonBuilder().create().toJson(kept.filterValues { it !is ByteArray }).toByteArray()
        if (on(1)) parts["files.zip"] = zip(browse.walkTopDown().filter { it.isFile }.associate { it.relativeTo(browse).invariantSeparatorsPath to it.readBytes() })
        if (on(2)) parts["products.json"] = items().toString().toByteArray()
        if (on(3)) parts["labels.json"] = JsonArray().apply { labels.values.forEach { add(it) } }.toString().toByteArray()
        if (on(4)) File(root, "types/retail-backup").listFiles()?.firstOrNull()?.let { parts["retailBot.evo"] = it.readBytes() }
        parts["backup_config.json"] = JsonObject().apply { addProperty("dbSchemaVersion", prop("dbSchemaVersion", "1.0").toDouble()) }.toString().toByteArray()
        return zip(parts)
    }

    /** Restores the products and labels a backup zip holds. */
    private fun restoreBackup(file: File) {
        ZipInputStream(file.inputStream()).use { z ->
            generateSequence { z.nextEntry }.forEach { e ->
                val text = z.readBytes().toString(Charsets.UTF_8)
                when (e.name) {
                    "products.json" -> saveItems(JsonParser.parseString(text).asJsonObject)
                    "labels.json" -> JsonParser.parseString(text).asJsonArray.forEach { l: JsonElement ->
                        labels[l.asJsonObject.get("labelFormatType").asInt] = l.asJsonObject
                    }
                }
            }
        }
    }

    // ===================== error texts =====================

    private fun describe(code: Int): String {
        val (ru, en) = ERRORS[code] ?: ("Неизвестный код ошибки $code" to "Unknown error code $code")
        return if (language == "rus") ru else en
    }

    private companion object {
        const val ERR_BROADCAST = -1
        const val ERR_NOT_CONNECTED = -2
        const val ERR_NO_ADDRESS = -3
        const val ERR_PASSWORD = -4
        const val ERR_MISSING = -5
        const val ERR_NOT_FOUND = -6
        const val ERR_VALUE = -7
        const val ERR_UNKNOWN_COMMAND = -8
        const val ERR_FILE = -9
        const val ERR_NOT_STARTED = -10
        const val ERR_NOT_READY = -114
        const val BACKUP_PREPARING = 172
        const val MESSAGE_LINES = 8
        const val MAX_PLU = 10000
        val PREFIX_TYPES = listOf("NUMBER_SCALES", "GROUP_CODE", "PRODUCT_TYPE", "GS1")
        val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH.mm.ss")

        // Texts hold no ':' or ';' (the result list separates with them).
        val ERRORS = mapOf(
            0 to ("Успешно" to "OK"),
            ERR_BROADCAST to ("Команда недоступна в широковещательном режиме" to "Command not available in broadcast mode"),
            ERR_NOT_CONNECTED to ("Нет подключения к весам" to "Not connected to the scale"),
            ERR_NO_ADDRESS to ("Список адресов пуст" to "The address list is empty"),
            ERR_PASSWORD to ("Неверный пароль" to "Wrong password"),
            ERR_MISSING to ("Не задан обязательный параметр" to "A required parameter is not set"),
            ERR_NOT_FOUND to ("Файл, папка или запись не найдены" to "File, folder or record not found"),
            ERR_VALUE to ("Недопустимое значение параметра" to "Invalid parameter value"),
            ERR_UNKNOWN_COMMAND to ("Команда не поддерживается" to "Command not supported"),
            ERR_FILE to ("Ошибка чтения или записи файла" to "File read or write error"),
            ERR_NOT_STARTED to ("Операция не запущена" to "The operation was not started"),
            ERR_NOT_READY to ("Результат ещё не готов" to "The result is not ready yet"),
            BACKUP_PREPARING to ("Резервная копия готовится" to "The backup is being prepared"),
        )
    }
}
