/*
 * Builds a fixed-size, non-resizable dialog for adding, viewing or editing a product card, with
 * caller-supplied content in a scrollable area above a row of buttons. The caller owns two states:
 * windowState controls visibility and selectedId chooses the caption. The close request, Save and
 * Cancel each set windowState to false and reset selectedId to null, running the matching callback
 * before or after that reset.
 */
package ru.obmenia.section.products.cards

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.elements.confirmButton
import ru.obmenia.elements.replaceToTaskButton
import ru.obmenia.main.resString
import ru.obmenia.main.windowIcon

@Composable
fun cardWindowTemplate(
    windowState: MutableState<Boolean>,
    dialogHeight: Dp,
    selectedId: MutableState<Int?>,
    previewMode: Boolean = false,
    withoutTaskButton: Boolean = false,
    saveEnabled: () -> Boolean = { true },
    saveClick: () -> Unit = {},
    cancelClick: () -> Unit = {},
    toTaskClick: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // A null selectedId means a new item and -1 means viewing only; any other value, such as 7,
    // means editing.
    val windowCaption = when {
        selectedId.value == null -> resString.addNewItem
        selectedId.value == -1 -> resString.viewItem
        else -> resString.editItem
    }
    // DialogState is created again on every recomposition rather than remembered. Its width comes
    // from resString and its height from the caller.
    val dialogState = DialogState(
        size = DpSize(resString.editProductWindowWidth, dialogHeight)
    )

    // Remembered so the same lambda is kept until one of its keys changes. Here cancelClick runs
    // after the state reset, which is the reverse of the Cancel button's order.
    val closeRequest = remember(windowState, selectedId, cancelClick) {
        { windowState.value = false; selectedId.value = null; cancelClick() }
    }
    Dialog(
        onCloseRequest = closeRequest,
        state = dialogState,
        title = windowCaption,
        icon = windowIcon,
        resizable = false,
    ) {

        // The content row takes weight(1f), so it gets all the height left after the 40 dp button
        // row, which stays pinned at the bottom.
        Column(modifier = Modifier.fillMaxSize()) {

            //Основное содержимое окна
            Row(modifier = Modifier.weight(1f)) {

                // The content column and the scrollbar share one scroll state, so the scrollbar
                // tracks the content's scroll position.
                val scrollState = rememberScrollState()

                Column(
                    Modifier.padding(10.dp, 10.dp, 10.dp, 0.dp).weight(1f).verticalScroll(scrollState)
                ) {
                    content()
                }

                VerticalScrollbar(
                    adapter = rememberScrollbarAdapter(scrollState),
                    modifier = Modifier.width(5.dp)
                )

            }
            //--------------------------------------------------------------------------------

            //Кнопки окна
            Row(
                modifier = Modifier.fillMaxWidth().height(40.dp).padding(5.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {

                // In preview mode there is no Save button, and the Cancel button's label becomes
                // "OK".
                if (!previewMode) {
                    confirmButton(
                        text = resString.buttonForSave,
                        enabled = saveEnabled(),
                        onClick = remember(saveClick, windowState, selectedId) {
                            {
                                // saveClick runs before the reset, so it still sees the current
                                // selectedId.
                                saveClick()
                                windowState.value = false
                                selectedId.value = null
                            }
                        }
                    )
                }

                // saveEnabled() is evaluated during composition for both Save and the task button.
                confirmButton(
                    text = if (!previewMode) resString.buttonForCancel else "OK",
                    onClick = remember(cancelClick, windowState, selectedId) {
                        {
                            // cancelClick also runs before the reset, so selectedId is still set
                            // when it is called.
                            cancelClick()
                            windowState.value = false
                            selectedId.value = null
                        }
                    },
                )

                // The task button never closes the window or clears selectedId itself. Anything
                // beyond toTaskClick is left to the caller.
                if (!withoutTaskButton)
                    replaceToTaskButton(
                        enabled = saveEnabled(),
                        click = remember(toTaskClick) {
                            {
                                toTaskClick()
                            }
                        }
                    )

            }
            //----------------------------------------------------------------------------------------

        }

    }

}
