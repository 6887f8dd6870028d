package ru.obmenia.section.products

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import ru.obmenia.main.AppColors
import ru.obmenia.main.ProductWindowType
import ru.obmenia.main.getWindowIcon

// Message edit dialog: a code field, a text area whose content is shown split
// into lines of at most 50 characters, and the save and cancel buttons.
@Composable
fun messageEditWindow(
    windowState: MutableState<Boolean>,
    windowType: ProductWindowType,
    message: MessageData = MessageData(),
    codeList: List<String> = emptyList(),
    saveClick: (MessageData)->Unit = {},
    cancelClick: (MessageData)->Unit = {}, ) {

    // Filled while the preview rows below are composed, so it holds the displayed lines; Save
    // joins it back into the message text.
    val messageList = mutableStateListOf<String>()

    if (windowState.value) {

        // New state holders seeded from message, so typing changes only this copy; save and cancel
        // callbacks receive the copy.
        val tempMessage = MessageData(
            value = mutableStateOf(message.value.value),
            id = mutableStateOf(message.id.value),
        )

        // Closing the window behaves like Cancel: the callback gets the current copy and the flag
        // is cleared.
        Dialog(
            title = windowType.title,
            icon = getWindowIcon(),
            onCloseRequest = {
                cancelClick(tempMessage)
                windowState.value = false },
            state = DialogState(size = DpSize(520.dp, 570.dp)),
            resizable = false,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                Row(
                    modifier = Modifier
                        .weight(1f)

                ) {
                    // Shared with the scrollbar so both track the same scroll position.
                    val scrollState = rememberScrollState()

                    Column(
                        modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp)
                            .weight(1f)
                            .verticalScroll(scrollState)) {

                        // The second argument is true when the code is empty.
                        productDataRow("Код", tempMessage.id.value=="") {
                            TextField(
                                value = tempMessage.id.value,
                                onValueChange = { tempMessage.id.value = it },
                                isError = tempMessage.id.value == "" || codeList.contains(tempMessage.id.value),
                                singleLine = true,
                                shape = RoundedCornerShape(0.dp),
                                modifier = Modifier.weight(1f))
                        }
                        Row (Modifier.padding(bottom = 10.dp).fillMaxWidth().height(200.dp)) {
                            // The label shows the length of the whole text, newlines included.
                            TextField(
                                value = tempMessage.value.value,
                                onValueChange = { tempMessage.value.value = it },
                                label = { Text(tempMessage.value.value.length.toString()) },
                                isError = tempMessage.value.value=="",
                                keyboardOptions = KeyboardOptions(
                                    capitalization = KeyboardCapitalization.None,
                                    autoCorrect = false,
                                    keyboardType = KeyboardType.Ascii),
                                shape = RoundedCornerShape(0.dp),
                                modifier = Modifier.weight(1f).fillMaxHeight())
                        }

                        // Numbers the preview rows. It is read for the background before being
                        // incremented, so rows 1–255 are gray and row 256 onward is red.
                        val cnt = mutableStateOf(0)
                        // Cleared before refilling so a repeated composition does not append the
                        // same rows twice.
                        messageList.clear()

                        // Each text line becomes one or more preview rows. A 120-character line
                        // gives three rows of 50, 50 and 20 characters. An empty line still gives
                        // one empty row, so blank lines and a trailing newline survive the join on
                        // save ("abc\n" splits to "abc" and "", and joins back to "abc\n").
                        tempMessage.value.value.split('\n').forEach {  stroke->
                            if(stroke!="") {
                                stroke.chunked(50).forEach { str ->
                                    Box(
                                        modifier = Modifier.padding(bottom = 5.dp).fillMaxWidth().height(25.dp)
                                            .background( if (cnt.value < 255) AppColors.LIGHT_GRAY.value else AppColors.RED.value ),
                                        contentAlignment = Alignment.CenterStart,
                                    ) {
                                        // Incremented inside the row content, after the background
                                        // colour was chosen from the previous count.
                                        cnt.value += 1
                                        messageList.add(str)
                                        Text(
                                            text = "${cnt.value} строка: $str",
                                            color = AppColors.BLACK.value,
                                            fontSize = 11.sp,
                                            textAlign = TextAlign.Justify,
                                            maxLines = 1,
                                            modifier = Modifier.padding(start = 10.dp, top = 5.dp).fillMaxSize(),
                                        )
                                    }
                                }
                            } else {
                                // Same row layout as above, for an empty line.
                                Box(
                                    modifier = Modifier.padding(bottom = 5.dp).fillMaxWidth().height(25.dp)
                                        .background( if (cnt.value < 255) AppColors.LIGHT_GRAY.value else AppColors.RED.value ),
                                    contentAlignment = Alignment.CenterStart,
                                ) {
                                    cnt.value += 1
                                    messageList.add(stroke)
                                    Text(
                                        text = "${cnt.value} строка: $stroke",
                                        color = AppColors.BLACK.value,
                                        fontSize = 11.sp,
                                        textAlign = TextAlign.Justify,
                                        maxLines = 1,
                                        modifier = Modifier.padding(start = 10.dp, top = 5.dp).fillMaxSize(),
                                    )
                                }
                            }
                        }
                    }
                    VerticalScrollbar(
                        modifier = Modifier.width(5.dp),
                        adapter = rememberScrollbarAdapter(scrollState = scrollState)
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(1f).height(50.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    val colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppColors.DARK_LILAC.value,
                    )

                    // Enabled only when text and code are non-empty and the code is not in
                    // codeList. On click, the text is replaced by the preview rows joined with
                    // newlines, so any line over 50 characters is saved as several lines.
                    Button(enabled = (!(tempMessage.value.value == "" || tempMessage.id.value == "" || (codeList.contains(tempMessage.id.value)))),
                        modifier = Modifier
                            .padding(end = 10.dp)
                            .width(130.dp),
                        onClick = {
                            tempMessage.value.value = messageList.joinToString("\n")
                            saveClick(tempMessage)
                            windowState.value = false },
                        shape = RoundedCornerShape(0.dp),
                        colors = colors){
                        // Tells the user why Save is disabled when the code is already taken.
                        Text(if (codeList.contains(tempMessage.id.value)) "Код занят" else "Сохранить")
                    }
                    // The dialog is shown only while the flag is true, so this toggle always
                    // closes it.
                    Button(
                        modifier = Modifier.padding(end = 15.dp).width(130.dp),
                        onClick = { cancelClick(tempMessage)
                            windowState.value = !windowState.value},
                        shape = RoundedCornerShape(0.dp),
                        colors = colors
                    ) { Text("Отмена") }
                }
            }
        }
    }
}
