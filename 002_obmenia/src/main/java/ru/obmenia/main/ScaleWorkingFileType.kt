package ru.obmenia.main

/**
 * Codes run from 0 to 7 in declaration order, so here each code equals the ordinal.
 */
enum class ScaleWorkingFileType(val code: Int, val title: String) {
    FILE(0, "Любой файл"),
    CONFIG(1, "Файл конфигурации"),
    APK(2, "Файл обновления"),
    LOG(3, "Файл логов"),
    PRODUCTS(4, "Файл товаров"),
    RETAIL_BACKUP(5, "Backup-модель камеры распознавания"),
    CATEGORIES(6, "Файл категорий товаров"),
    SCALE_BACKUP(7, "Backup весов")
}
