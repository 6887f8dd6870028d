/*
 * Defines five label parameter actions, each carrying a display title taken from resString.
 */
package ru.obmenia.main.enums

import ru.obmenia.main.resString

enum class LabelParametersButton(val title: String) {
    GET(resString.getLabelData),
    SEND(resString.sendLabelData),

    OPEN_FROM_FILE(resString.fromFile),
    SAVE_TO_FILE(resString.toFile),

    TO_TASK(resString.transferToTaskManager)
}
