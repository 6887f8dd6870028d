/*
 * Lists the tabs of the file section, each with its localized title.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class FileSectionTabs(val title: String) {
    GET_FILE(resString.fileSectionGetFileTab),
    SEND_FILE(resString.fileSectionSendFileTab),
    PRINT_FILE(resString.commandPrintFile);
}
