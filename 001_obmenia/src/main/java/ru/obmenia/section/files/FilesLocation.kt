package ru.obmenia.section.files

import java.io.File
import java.util.Locale

/**
 * Every path returned here ends with a separator, so callers append names directly. Windows is
 * detected by "WIN" in os.name, case-insensitive.
 */
fun getAppDataLocation(): String {
    return if (System.getProperty("os.name").uppercase(Locale.ROOT).contains("WIN")) {
        System.getenv("AppData") + File.separator + "ScaleDriver" + File.separator
    } else {
        System.getProperty("user.home") + File.separator + ".ScaleDriver" + File.separator
    }
}

fun getLogLocation(): String = getAppDataLocation() + "log" + File.separator

fun getProductsDataLocation(): String = getAppDataLocation() + "ProductsData" + File.separator

fun getProductImagesLocation(): String = getAppDataLocation() + "ProductImages" + File.separator

fun getPredictionStatisticLocation(): String = getAppDataLocation() + "PredictionStatistic" + File.separator

fun getConfigTemplatesLocation(): String = getAppDataLocation() + "ConfigTemplates" + File.separator

/**
 * The import temp folder sits inside the config templates folder.
 */
fun getConfigImportDataLocation(): String =  getConfigTemplatesLocation() + "temp" + File.separator

fun getConfigTemplatesSavedJsonLocation(): String = getConfigTemplatesLocation() + "savedTemplatesInfo.json"
