package ru.obmenia.main

/**
 * Codes run from 0 to 7 in declaration order, so here each code equals the ordinal.
 * fileName - имя файла на весах, показываемое в списке для всех типов, кроме FILE.
 */
enum class ScaleWorkingFileType(val code: Int, val title: String, val fileName: String = "") {
    FILE(0, "Любой файл"),
    CONFIG(1, "Файл конфигурации", "ScaleServiceConfig.json"),
    APK(2, "Файл обновления", "update.apk"),
    LOG(3, "Файл логов", "log.txt"),
    PRODUCTS(4, "Файл товаров", "products.csv"),
    RETAIL_BACKUP(5, "Backup-модель камеры распознавания", BackupContainerData.RETAIL_BOT.fileName),
    CATEGORIES(6, "Файл категорий товаров", "categories.csv"),
    SCALE_BACKUP(7, "Backup весов", "backup.zip")
}
