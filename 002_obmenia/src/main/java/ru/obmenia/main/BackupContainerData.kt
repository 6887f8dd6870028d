/*
 * Lists the entries of a backup archive, each with an integer code, the file name it is stored
 * under and a display description.
 */
package ru.obmenia.main

enum class BackupContainerData(val code: Int, val fileName: String, val description: String){
    SETTINGS(0, "settings.json", "Файл конфигурации"),
    OBMENIA_SCALE_FOLDER(1, "files.zip", "Папка ObmeniaScale"),
    PRODUCTS(2, "products.json", "Товары, категории, сообщения"),
    LABELS(3, "labels.json", "Этикетки"),
    RETAIL_BOT(4, "retailBot.evo", "Retail Bot"),
    BACKUP_CONFIG(5, "backup_config.json", "Параметры архива");
    companion object{
        /**
         * Linear scan over the values; returns null for any code outside 0–5.
         */
        fun getByCodeOrNull(code: Int): BackupContainerData? {
            BackupContainerData.values().forEach {
                if (it.code == code){
                    return it
                }
            }
            return null
        }
    }
}
