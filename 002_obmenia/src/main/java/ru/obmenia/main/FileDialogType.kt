/*
 * Names the three file-dialog kinds, each with a numeric code, and has no lookup by code.
 */
package ru.obmenia.main

enum class FileDialogType(val code: Int) {
    OPEN_DIR(0x00),
    OPEN_FILE(0x01),
    SAVE_FILE(0x02);
}
