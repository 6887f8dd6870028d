/*
 * Lists the entries a backup can hold. Each entry has an integer code, the file name it uses
 * inside the backup and a localized description. A lookup by code returns null for unknown codes.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class BackupContainerData(
    val code: Int,
    val fileName: String,
    val description: String
) {
    /**
     * The config entry takes code -1, which keeps it apart from the content entries numbered from
     * 0.
     */
    BACKUP_CONFIG(-1, "backup_config.json", resString.backupContentConfigFile),
    SETTINGS(0, "settings.json", resString.backupContentSettingsFile),
    OBMENIA_SCALE_FOLDER(1, "files.zip", resString.backupContentObmeniaFolder),
    PRODUCTS(2, "products.json", resString.backupContentProductsFile),
    LABELS(3, "labels.json", resString.backupContentLabelsFile),
    RETAIL_BOT(4, "retailBot.evo", resString.backupContentRetailBotFile),
    RECOGNITION_STATISTIC(5, "statistic.zip", resString.fileTypeArchivePredictionStatistic),;

    companion object {
        fun getByCodeOrNull(code: Int): BackupContainerData? = BackupContainerData.values().run {
            firstOrNull { it.code == code }
        }
    }
}
