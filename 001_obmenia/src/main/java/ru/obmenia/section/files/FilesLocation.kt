/*
 * Builds the app's local storage paths. All of them sit under one per-user ScaleDriver folder.
 * Each folder path ends with a separator, so file names can be appended directly. The getters
 * recompute the path on every access.
 */
package ru.obmenia.section.files

import java.io.File
import java.util.Locale

val appDataLocation: String get() {
    // Any OS name containing WIN selects the AppData environment folder. Any other system uses a
    // hidden folder in the user's home.
    return if (System.getProperty("os.name").uppercase(Locale.ROOT).contains("WIN")) {
        System.getenv("AppData") + File.separator + "ScaleDriver" + File.separator
    } else {
        System.getProperty("user.home") + File.separator + ".ScaleDriver" + File.separator
    }
}

val logLocation: String get() = appDataLocation + "log" + File.separator

val productsDataLocation: String get() = appDataLocation + "ProductsData" + File.separator

val productImagesLocation: String get() = appDataLocation + "ProductImages" + File.separator

val predictionStatisticLocation: String get() = appDataLocation + "PredictionStatistic" + File.separator

val configTemplatesLocation: String get() = appDataLocation + "ConfigTemplates" + File.separator

/**
 * The import temp folder sits inside the templates folder.
 */
val configImportDataLocation: String get() = configTemplatesLocation + "temp" + File.separator

/**
 * This is a file path, not a folder, so it has no trailing separator.
 */
val configTemplatesSavedJsonLocation: String get() = configTemplatesLocation + "savedTemplatesInfo.json"

/**
 * Local folder of the label preview fonts (loaded from and sent to the scale's font folder).
 */
val labelPreviewFontFolder: String get() = appDataLocation + "LabelPreviewFonts" + File.separator
