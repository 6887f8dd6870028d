package ru.obmenia.main.enums

import ru.obmenia.main.resString

/**
 * code - code type of ScaleWorkingFileType
 * title - display title of ScaleWorkingFileType
 * getting - the ability to get this type from the scale
 * sending - the ability to send this type
 *
 */
enum class ScaleWorkingFileType(val code: Int, val title: String, val getting: Boolean = true, val sending: Boolean = true) {
    /**
     * Code -1 sits outside the other codes; this type can only be sent.
     */
    ALL_FOLDER(-1, resString.fileTypeAllFolder, false, true),
    FILE(0, resString.fileTypeAnyFile,true, true),
    CONFIG(1, resString.fileTypeConfigFile,true, true),
    APK(2, resString.fileTypeAPKFile, false, true),

    LOG(3, resString.fileTypeLogFile,true, false),

    PRODUCTS(4, resString.fileTypeCSVProductsFile,true, true),
    CATEGORIES(6, resString.fileTypeCSVCategoriesFile, true, true),
    MESSAGES(8, resString.fileTypeCSVMessagesFile, true, true),
    /**
     * Codes do not follow declaration order (4, 6, 8, then 5, 7), so an ordinal never stands in
     * for a code.
     */
    RETAIL_BACKUP(5, resString.fileTypeRetailBackupFile,true, true),
    SCALE_BACKUP(7, resString.fileTypeScaleBackupFile, true, true),
    MARKING_CODES(9, resString.fileTypeMarkingCodes, false, true),
    JSON_ITEMS(10, resString.fileTypeJSONItems,true, true),

    PRODUCTS_QLOAD_DIGI(11, resString.fileTypeCSVProductsQLoadDigiFile, false, true),

    /**
     * Both flags are false, so this type can be neither got nor sent.
     */
    JSON_PREDICTION_STATISTIC(12, resString.fileTypeJSONPredictionStatistic, false, false),
    ARCHIVE_PREDICTION_STATISTIC(13, resString.backupContentPredictionStatistic, true, false);
}
