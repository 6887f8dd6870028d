/*
 * File names for the program's stored parameters and connection data.
 */
package ru.obmenia.main.enums

enum class ProgramAppDataFiles(val title: String) {
    PARAMS("params.properties"),
    CONNECTION_DATA("config.json")
    ;
}
