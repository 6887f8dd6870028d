/*
 * Starts the desktop Compose application for a print scales driver. The file's top-level values
 * read the saved program parameters, the localized strings, the theme and the driver itself.
 * Because main lives in the same file class, all of them are ready before main's body runs. main
 * then prepares an exception log, sets the driver language, reads the connection config and opens
 * one window whose content is MainWindowContent. commandStatusBar shows the state that
 * changeRequestResult writes, and mainWindowItemsVision picks one section to show from the
 * selected SectionList entry. The remaining helpers load icons and a font from classpath
 * resources.
 */
package ru.obmenia.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.platform.Typeface
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import driver.MertechPrintScalesDriver

import java.awt.image.BufferedImage
import java.io.File

import javax.imageio.ImageIO

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.localization.ResStr
import ru.obmenia.localization.getLocalizationStrings
import ru.obmenia.main.driverWrapper.getDBSchemaVersion
import ru.obmenia.main.driverWrapper.changeDriverLang
import ru.obmenia.main.driverWrapper.getErrorDescription
import ru.obmenia.main.driverWrapper.getResultsList
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.ComparisonProductImageType
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.enums.SectionList
import ru.obmenia.main.settings.settingsWindow
import ru.obmenia.section.barcode.barcodeSection
import ru.obmenia.section.configs.configsSection
import ru.obmenia.section.files.filesSection
import ru.obmenia.section.files.logLocation
import ru.obmenia.section.label.labelSection
import ru.obmenia.section.prediction.predictionSection
import ru.obmenia.section.products.productsSection
import ru.obmenia.section.state.stateSection
import ru.obmenia.section.system.systemSection
import ru.obmenia.section.tasks.tasksSection
import ru.obmenia.theme.ThemeColors
import ru.obmenia.theme.themeByName

/**
 * Held as observable state and seeded from the saved LANG parameter.
 */
val language: MutableState<String> = mutableStateOf(getProgramParam(ProgramParams.LANG))
/**
 * Strings are resolved once from the initial language. Later changes to language do not rebuild
 * resString.
 */
val resString: ResStr = getLocalizationStrings(language.value)
/**
 * Seeded once from the saved parameters; as MutableState it can be replaced at runtime and
 * observing composables recompose.
 */
val defaultProductsImageScaleFolder = mutableStateOf(getProgramParam(ProgramParams.DEFAULT_PRODUCTS_IMAGE_FOLDER))
val defaultLabelPreviewFont = mutableStateOf(getProgramParam(ProgramParams.LABEL_PREVIEW_FONT))
// Тема ищется по простому имени класса, сохраненному в ProgramParams.THEME
val appColors: MutableState<ThemeColors> = mutableStateOf(themeByName(getProgramParam(ProgramParams.THEME)))
/**
 * The saved parameter is a name, so it is mapped back to its ComparisonProductImageType entry
 * through findByName.
 */
val comparisonProductImageBy = mutableStateOf(
    ComparisonProductImageType.findByName(
        getProgramParam(
            ProgramParams.COMPARISON_PRODUCT_IMAGE_BY)))
/**
 * Starts false; nothing in this file sets it.
 */
val driverInWork = mutableStateOf(false)
/**
 * Built when this file's top-level values are first initialized. If the driver cannot be created,
 * the stack trace is printed and the process exits with status 1 before any window opens.
 */
val driver: MertechPrintScalesDriver = try {
    MertechPrintScalesDriver()
} catch (e: Throwable) {
    e.printStackTrace()
    exitProcess(1)
}
/**
 * Top-level values initialize in declaration order, so driver has already been created (or the
 * process has exited) by the time this is read.
 */
val dbSchemaVersion = mutableStateOf(getDBSchemaVersion())

fun main() {
    // The folder is created along with the file so that the handler below has a directory to write
    // into. logLocation is used as a plain prefix, so it has to end with a path separator.
    if (!File("${logLocation}LastExceptionLog.txt").exists()) {
        File(logLocation).mkdirs()
        File("${logLocation}LastExceptionLog.txt").createNewFile()
    }

    // writeText overwrites, so the log only ever holds the stack trace of the most recent uncaught
    // exception.
    Thread.setDefaultUncaughtExceptionHandler { _, e ->
        File("${logLocation}LastExceptionLog.txt").writeText(e.stackTraceToString())
    }
    changeDriverLang()
    // Read once before the UI starts; the result becomes the initial value of connectData, which
    // is shared by every section.
    val connect = getConfigData()

    application {
        val windowState = rememberWindowState(
            placement = WindowPlacement.Floating,
            isMinimized = false,
            position = WindowPosition(Alignment.Center),
            size = DpSize(850.dp, 800.dp)
        )
        // Matches the 850 dp width given to the window state above.
        val originalWindowWidth = remember { mutableStateOf(850f) }
        val scope = rememberCoroutineScope()
        // FILES is shown first. The type is nullable because a null selection falls through to the
        // empty else branch in mainWindowItemsVision.
        val selectedSection = remember { mutableStateOf<SectionList?>(SectionList.FILES) }
        val connectData = remember { mutableStateOf(connect) }
        // Remembered at application level, so per-section data outlives switching from one section
        // to another.
        val programData = remember { mutableStateOf(ProgramData()) }
        Window(
            onCloseRequest = ::exitApplication,
            title = resString.programName,
            state = windowState,
            icon = windowIcon
        ) {
            // Builds MainWindowContent from the shared states and calls its invoke inside the
            // window's scope.
            with(MainWindowContent(
                connectData,
                scope,
                selectedSection,
                programData,
                windowState,
                originalWindowWidth
            )) { invoke() }
        }
    }
}

/**
 * Status row: the left cell shows the last command and its result text, and the fixed 56 dp cell
 * on the right opens the settings window.
 */
@Composable
fun commandStatusBar(connectData: MutableState<ScaleConnectData>, scope: CoroutineScope) {
    Row(
        modifier = Modifier.height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val resultsExpanded = remember { mutableStateOf(false) }
        val versionWindow = remember { mutableStateOf(false) }
        // The dropdown is offered only when there is result text, broadcastResults contains at
        // least one ':', more than one ipList entry is in use, and no entry is in single mode. For
        // example, two devices in use and none in single mode gives true, while one device gives
        // false.
        val enableResultsList = connectData.value.commandResults.value.isNotEmpty() &&
                connectData.value.broadcastResults.value.contains(':') && connectData.value.ipList.filter { it.inUsing.value }.size > 1 &&
                connectData.value.ipList.filter { it.usingInSingleMode.value }.isEmpty()
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            customButtonForList(
                text = connectData.value.commandResults.value,
                label = connectData.value.executableCommand.value,
                iconLeft = {if (enableResultsList) Icon(AppButtonsIcon.ARROW_DROP_DOWN.icon, contentDescription = null, tint = AppColors.DARK_GRAY.value) },
                onClick = {
                    resultsExpanded.value = true
                })
            if (enableResultsList) DropdownMenu(
                expanded = resultsExpanded.value,
                onDismissRequest = { resultsExpanded.value = false },
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                // Entries are separated by ';' and only those containing ':' are kept. Each entry
                // needs at least three ':'-separated fields, and the first and third are shown, so
                // "X:Y:Z" becomes "X: Z".
                connectData.value.broadcastResults.value.split(';').filter { it.contains(':') }.forEach { result ->
                    val tmp = result.split(':')
                    largeCustomDropdownMenuItem(text = "${tmp[0]}: ${tmp[2]}", expanded = resultsExpanded)
                }
            }
        }
        // Resets the open flag during composition, so a menu that loses its data does not reappear
        // open when it becomes enabled again.
        if (!enableResultsList) resultsExpanded.value = false
        Column(
            modifier = Modifier.width(56.dp).height(56.dp).background(AppColors.LIGHT_GRAY.value).clickable(!versionWindow.value){
                versionWindow.value = true
            },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = AppButtonsIcon.SETTINGS.icon,
                contentDescription = null,
                modifier = Modifier.width(55.dp).height(55.dp).padding(13.dp),
                tint = AppColors.DARK_LILAC.value
            )
        }

        settingsWindow(versionWindow, scope, connectData)
    }
}

/**
 * Does nothing when both resultCode and resultText are null. A code takes precedence over text and
 * is turned into its description through getErrorDescription.
 */
fun changeRequestResult(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, command: String, resultCode: Int? = null, resultText: String? = null) {
    if (resultCode != null || resultText != null) {
        connectData.value.executableCommand.value = command
        connectData.value.broadcastResults.value = getResultsList()
        connectData.value.commandResults.value = if (resultCode != null) getErrorDescription(resultCode) else resultText ?: ""
        // Only code 0 schedules clearing; any other code or plain text stays on screen until the
        // next call replaces it.
        if (resultCode != null && resultCode == 0) scope.launch(Dispatchers.IO) {
            delay(5000)
            // Clears only if no other command has been recorded in the meantime, so a newer result
            // is not wiped by an older timer.
            if (connectData.value.executableCommand.value == command) {
                connectData.value.executableCommand.value = ""
                connectData.value.commandResults.value = ""
                connectData.value.broadcastResults.value = ""
            }
        }
    }
}

@Composable
fun mainWindowItemsVision(scope: CoroutineScope, selectedSection: SectionList?, connectData: MutableState<ScaleConnectData>, programData: MutableState<ProgramData>) {
    // Each section receives its own slice of ProgramData. The label and product sections also
    // receive tasksTabInfo, so they share that state with the tasks section.
    when (selectedSection) {
        SectionList.FILES -> filesSection(scope, connectData, programData.value.filesSection)
        SectionList.LABEL_FORMAT -> labelSection(scope, connectData, programData.value.labelTabInfo, programData.value.tasksTabInfo)
        SectionList.SYSTEM -> systemSection(scope, connectData, programData.value.systemSection)
        SectionList.BARCODE -> barcodeSection(scope, connectData,  programData.value.barcodeSection)
        SectionList.PRODUCT_MESSAGE -> productsSection(scope, connectData, programData.value.productSection, programData.value.tasksTabInfo)
        SectionList.TASKS -> tasksSection(scope, connectData, programData.value.tasksTabInfo)
        SectionList.STATE -> stateSection(scope, connectData, programData.value.stateSection)
        SectionList.CONFIGS -> configsSection(scope, connectData, programData.value.configsSection)
        SectionList.PREDICTION -> predictionSection(scope, connectData, programData.value.predictionTabInfo)
        else -> {}
    }
}

/**
 * The getter reads and decodes icon.png again on every access. Any exception while loading or
 * converting yields a 1×1 RGB image instead of failing.
 */
val windowIcon: Painter
    get() {
        return try {
            val path = Thread.currentThread().contextClassLoader!!.getResourceAsStream("icon.png")
            val image = path.use { ImageIO.read(it) }
            image.toPainter()
        } catch (e: Exception) {
            BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).toPainter()
        }
    }

/**
 * true selects "eye.png" and false selects "eye-sleepy.png".
 */
fun labelPreviewIcon(status: Boolean = false): Painter
    = getIconImage("eye${if (status) ".png" else "-sleepy.png"}")

/**
 * Loads like windowIcon but takes the resource name as a parameter, with the same 1×1 fallback.
 */
fun getIconImage(fileName: String): Painter {
    return try {
        val path = Thread.currentThread().contextClassLoader!!.getResourceAsStream(fileName)
        val image = path.use { ImageIO.read(it) }
        image.toPainter()
    } catch (e: Exception) {
        BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).toPainter()
    }
}

/**
 * The font is read and parsed again on every access. There is no catch, so a missing resource or
 * an unparsable font throws at the caller.
 */
val fontFamily: FontFamily
    get() {
        val bytes = Thread.currentThread().contextClassLoader!!.getResourceAsStream("font/MerriweatherSans-Light.ttf").use { it.readAllBytes() }
        return FontFamily(
            Typeface(
                FontMgr.default.makeFromData(Data.makeFromBytes(bytes))!!
            )
        )
    }
