/*
 * Lists the groups into which driver commands are sorted, each with a localized section title read
 * from resString.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class DriverCommandGroups(val title: String) {
    BARCODE(resString.sectionBarcode),
    FILES(resString.sectionFiles),
    LABELS(resString.sectionLabel),
    PRODUCTS(resString.sectionProducts),
    DRIVER(resString.sectionDriver),
    SYSTEM(resString.sectionSystem),
    STATES(resString.sectionScaleState),
    PREDICTION(resString.sectionPrediction)
}
