package ru.obmenia.main

// Версия схемы базы данных для backup_config.json по версии схемы из project.properties
object DBSchemaVersionMatching {
    fun getDBbySchemaVersion(schemaVersion: Double): Double = schemaVersion
}
