/*
 * Navigation sections, each pairing a title from resString with a Painter icon loaded by file name
 * through getIconImage.
 */
package ru.obmenia.main.enums

import androidx.compose.ui.graphics.painter.Painter
import ru.obmenia.main.getIconImage
import ru.obmenia.main.resString

/**
 * Constructor arguments run once, when the enum class is first initialized, so all nine
 * getIconImage calls happen together on the first use of any section.
 */
enum class SectionList(val title: String, val icon: Painter) {
    FILES(resString.sectionFiles, getIconImage("draft.png")),

    CONFIGS(resString.sectionConfigs, getIconImage("folder_managed.png")),
    STATE(resString.sectionScaleState, getIconImage("analytics.png")),

    PRODUCT_MESSAGE(resString.sectionProducts, getIconImage("receipt_long.png")),
    SYSTEM(resString.sectionSystem, getIconImage("engineering.png")),
    BARCODE(resString.sectionBarcode, getIconImage("barcode.png")),
    /**
     * Reuses the paramLabelFormat string rather than a dedicated section title.
     */
    LABEL_FORMAT(resString.paramLabelFormat, getIconImage("aod_tablet.png")),

    TASKS(resString.sectionTasks, getIconImage("order_approve.png")),

    PREDICTION(resString.sectionPrediction, getIconImage("camera.png")),
}
