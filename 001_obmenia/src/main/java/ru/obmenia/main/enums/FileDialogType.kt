/*
 * Names the three kinds of file dialog: open folder, open file, save file.
 */
package ru.obmenia.main.enums

enum class FileDialogType {
    OPEN_DIR, OPEN_FILE, SAVE_FILE
}
