/*
 * Tests the settings dialog and its helpers: language, theme, display options and label fonts.
 * Each setting is saved as a program parameter and applied through global state such as language,
 * appColors and the preview font. Tests change that global state and set it back at the end,
 * because other tests read the same values. The dialog body is drawn with an open flag the tests
 * inspect, a connection and a loading flag. The font menu items are drawn on their own over a
 * connection made in the test.
 */
package ru.obmenia.settings

import ru.obmenia.main.click
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ru.obmenia.elements.ConnectInfo
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.connect.await
import ru.obmenia.localization.ResStr
import ru.obmenia.localization.getLocalizationStrings
import ru.obmenia.main.appColors
import ru.obmenia.main.comparisonProductImageBy
import ru.obmenia.main.defaultLabelPreviewFont
import ru.obmenia.main.defaultProductsImageScaleFolder
import ru.obmenia.main.driverWrapper.changeDriverLang
import ru.obmenia.main.driverWrapper.connectToScale
import ru.obmenia.main.driverWrapper.getErrorDescription
import ru.obmenia.main.enums.ComparisonProductImageType
import ru.obmenia.main.enums.Localization
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.getProgramParam
import ru.obmenia.main.language
import ru.obmenia.main.resString
import ru.obmenia.main.setProgramParam
import ru.obmenia.main.settings.CloseDialogUnlessLoading
import ru.obmenia.main.settings.FirstFolderSetter
import ru.obmenia.main.settings.SettingsDialogBody
import ru.obmenia.main.settings.SettingsMenuItems
import ru.obmenia.section.files.labelPreviewFontFolder
import ru.obmenia.section.label.getFont
import ru.obmenia.theme.DarkTheme
import ru.obmenia.theme.LightTheme
import ru.obmenia.theme.themeByName

class SettingsTest {
    @get:Rule
    val rule = createComposeRule()
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Starts true; pressing OK or calling CloseDialogUnlessLoading sets it to false when the
     * dialog closes.
     */
    private val open = mutableStateOf(true)

    private fun showBody(cd: ScaleConnectData = ScaleConnectData(), loading: Boolean = false) =
        rule.setContent { SettingsDialogBody(open, mutableStateOf(cd), scope, mutableStateOf(loading))() }

    @Test
    fun languageIsSavedSwitchesTheDriverAndTellsToRestart() {
        language.value = "rus"
        showBody()
        // The first click opens the language selector with Russian as the current choice; every
        // entry after the first must then be listed.
        rule.onNodeWithText(Localization.RUS.title).click()
        Localization.entries.drop(1).forEach { rule.onNodeWithText(it.title).assertExists() }
        rule.onNodeWithText(Localization.ENG.title).click()
        assertEquals("eng", language.value)
        assertEquals("eng", getProgramParam(ProgramParams.LANG))
        // The driver's error texts follow the language, so code -4 now reads in English.
        assertEquals("Wrong password", getErrorDescription(-4))
        // Language, saved parameter and driver language are all set back to Russian for the other
        // tests.
        language.value = "rus"
        setProgramParam(ProgramParams.LANG, "rus")
        changeDriverLang()
    }

    @Test
    fun everyLanguageHasItsOwnCompleteStringsAndAnUnknownCodeGivesRussian() {
        val russian = getLocalizationStrings("rus")
        val english = getLocalizationStrings("eng")
        // Every public no-argument getter returning String counts as one string of ResStr.
        val fields = ResStr::class.java.methods.filter { it.parameterCount == 0 && it.returnType == String::class.java && it.name.startsWith("get") }
        // a field English translates must be translated in every language but Russian
        val translated = fields.filter { it.invoke(english) != it.invoke(russian) }
        // More than 500 strings must differ between English and Russian, so a near-empty selection
        // cannot pass the test.
        assertTrue(translated.size > 500)
        Localization.entries.filter { it != Localization.RUS }.forEach { lang ->
            val strings = getLocalizationStrings(lang.abb)
            // a word may be the same as the Russian one (Импорт, кг): the language must still set it
            val declared = strings.javaClass.declaredMethods.map { it.name }.toSet()
            val untranslated = translated.map { it.name }.filter { it !in declared }
            assertEquals("${lang.abb} lacks", emptyList<String>(), untranslated)
            // Languages other than English must also differ from English, at least in the settings
            // title.
            if (lang != Localization.ENG) assertNotEquals(lang.abb, english.applicationSettings, strings.applicationSettings)
        }
        // An unknown code returns the very same Russian instance, compared by identity.
        assertTrue(getLocalizationStrings("xx") === russian)
    }

    @Test
    fun themeIsSavedAndReadBackByName() {
        appColors.value = LightTheme
        showBody()
        // Theme entries are shown by their object's class name. The second click picks DarkTheme
        // from the opened list.
        rule.onNodeWithText(LightTheme.javaClass.simpleName).click()
        rule.onNodeWithText(DarkTheme.javaClass.simpleName).click()
        rule.waitForIdle()
        assertEquals(DarkTheme, appColors.value)
        assertEquals(DarkTheme, themeByName(getProgramParam(ProgramParams.THEME)))
        // An unknown theme name falls back to LightTheme.
        assertEquals(LightTheme, themeByName("NoSuchTheme"))
        appColors.value = LightTheme
        setProgramParam(ProgramParams.THEME, "LightTheme")
    }

    @Test
    fun displaySettingsAreAppliedTogetherOnOkAndSaved() {
        File(labelPreviewFontFolder).mkdirs()
        // A font is copied from the test resources into the label font folder so it can be chosen
        // in the dialog.
        File(labelPreviewFontFolder, "Local.ttf").writeBytes(javaClass.classLoader.getResource("font/MerriweatherSans-Light.ttf")!!.readBytes())
        comparisonProductImageBy.value = ComparisonProductImageType.PLU
        defaultProductsImageScaleFolder.value = "Products"
        defaultLabelPreviewFont.value = "ArameMono.ttf"
        // with no such file in the label font folder, the preview draws with the built-in font
        assertEquals("DejaVu Sans Mono", getFont().typeface!!.familyName)
        showBody()
        rule.onNodeWithText(ComparisonProductImageType.PLU.title).click()
        rule.onNodeWithText(ComparisonProductImageType.CODE.title).click()
        // Only one text field is on screen, the products image folder, since onNode fails when
        // several match.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("Img\\Prod")
        rule.onNodeWithText("ArameMono.ttf").click()
        rule.onNodeWithText("Local.ttf").click()
        rule.waitForIdle()
        assertEquals("nothing is applied before OK", ComparisonProductImageType.PLU, comparisonProductImageBy.value)
        rule.onNodeWithText(resString.buttonOK).click()
        rule.waitForIdle()
        assertFalse(open.value)
        // The backslash typed into the folder field is dropped, so Img\Prod is saved as ImgProd.
        assertEquals(listOf("CODE", "ImgProd", "Local.ttf"), listOf(comparisonProductImageBy.value.name,
            defaultProductsImageScaleFolder.value, defaultLabelPreviewFont.value))
        assertEquals(listOf("CODE", "ImgProd", "Local.ttf"), listOf(ProgramParams.COMPARISON_PRODUCT_IMAGE_BY,
            ProgramParams.DEFAULT_PRODUCTS_IMAGE_FOLDER, ProgramParams.LABEL_PREVIEW_FONT).map { getProgramParam(it) })
        // the label preview draws with the chosen font
        assertEquals("DejaVu Sans", getFont().typeface!!.familyName)
        // Puts the saved font parameter back for later tests.
        setProgramParam(ProgramParams.LABEL_PREVIEW_FONT, "ArameMono.ttf")
        // a folder picked from the scale's list: the first path, an empty pick keeps the folder
        FirstFolderSetter(defaultProductsImageScaleFolder)(listOf("Pictures", "Other"))
        FirstFolderSetter(defaultProductsImageScaleFolder)(emptyList())
        assertEquals("Pictures", defaultProductsImageScaleFolder.value)
    }

    @Test
    fun labelFontsLoadFromAndSendToTheScaleAndReportInTheStatusBar() {
        // The scale's files live under the folder named by the obmenia.scale.dir property, and a
        // font placed there is what import should fetch.
        val onScale = File(System.getProperty("obmenia.scale.dir"), "ObmeniaScale/Fonts").apply { mkdirs() }
        File(onScale, "Scale.ttf").writeText("scale font")
        File(labelPreviewFontFolder).mkdirs()
        File(labelPreviewFontFolder, "Local.ttf").writeText("font")
        // One address is added by hand without connecting, so both buttons start disabled until
        // connectToScale runs.
        val cd = mutableStateOf(ScaleConnectData()).apply { value.ipList.add(ConnectInfo("127.0.0.1", "1111")) }
        val loading = mutableStateOf(false)
        val fonts = mutableStateListOf<String>()
        // SettingsMenuItems returns a function of a column scope and an open flag, called here
        // inside a Column.
        rule.setContent { Column { SettingsMenuItems(cd, loading, scope, fonts)(this, mutableStateOf(true)) } }
        rule.onNodeWithText(resString.importFromScale).assertIsNotEnabled()
        rule.onNodeWithText(resString.exportToDevice).assertIsNotEnabled()
        connectToScale(cd, scope)
        rule.onNodeWithText(resString.importFromScale).click()
        // await polls until loading ends and the scale font is listed. After that the file is also
        // in the local folder, and the status shows the folder listing command with result 0.
        await(5000) { !loading.value && "Scale.ttf" in fonts }
        assertTrue(File(labelPreviewFontFolder, "Scale.ttf").isFile)
        assertEquals(resString.commandExtGetContentListFromFolder, cd.value.executableCommand.value)
        assertEquals(getErrorDescription(0), cd.value.commandResults.value)

        rule.onNodeWithText(resString.exportToDevice).click()
        // Export waits for the send-file command to finish with result 0. The local font must then
        // exist in the scale's folder.
        await(5000) { !loading.value && cd.value.executableCommand.value == resString.commandSendFile &&
                cd.value.commandResults.value == getErrorDescription(0) }
        assertTrue(File(onScale, "Local.ttf").isFile)

        // broadcast mode: two addresses in use, none single: loading is not offered
        cd.value.ipList.add(ConnectInfo("127.0.0.2", "1111"))
        // Reconnecting applies the new address list: import becomes disabled while export stays
        // enabled.
        connectToScale(cd, scope)
        rule.onNodeWithText(resString.importFromScale).assertIsNotEnabled()
        rule.onNodeWithText(resString.exportToDevice).assertIsEnabled()
    }

    @Test
    fun closingIsRefusedWhileLoading() {
        showBody(loading = true)
        // While loading, both dialog buttons are disabled.
        rule.onNodeWithText(resString.buttonOK).assertIsNotEnabled()
        rule.onNodeWithText(resString.buttonForCancel).assertIsNotEnabled()
        val loading = mutableStateOf(true)
        // Called directly with loading true, the dialog stays open; once loading is false, the
        // same call closes it.
        CloseDialogUnlessLoading(loading, open)()
        assertTrue(open.value)
        loading.value = false
        CloseDialogUnlessLoading(loading, open)()
        assertFalse(open.value)
    }
}
