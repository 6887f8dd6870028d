/*
 * Provides two Compose input fields for product editing tables: a digit-only date field and a text
 * field with a suggestion dropdown. Both read and write caller-owned MutableState values, so the
 * caller sees each accepted edit immediately. The date field clamps day and month while digits are
 * typed. The suggest field rebuilds a key/value map from the current text on every composition and
 * uses it for both the button label and the dropdown entries. Choosing an entry reports it through
 * onSelected.
 */
package ru.obmenia.section.products

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.elements.DateOrTimeTransformation
import ru.obmenia.main.AppColors

/**
 * Shows up to six digits on a light gray background, with the display formatting done by
 * DateOrTimeTransformation.
 */
@Composable
fun tableBasicDateField(
    str: MutableState<String>,
    enabled: MutableState<Boolean> = mutableStateOf(true)
) {
    Column(
        modifier =
        Modifier
            .background(color = AppColors.LIGHT_GRAY)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    )
    {
        // Input that is not all digits, or that is longer than six characters, is dropped, so the
        // field keeps its previous value.
        BasicTextField(
            value = str.value,
            onValueChange = { it ->
                // digits only (ddMMyy); day and month are clamped to valid ranges
                if (it.toIntOrNull() != null && it.all { ch -> ch in '0'..'9' } && it.length < 7) {
                    str.value = it
                    // Day clamping reads the raw input. For example, "450013" becomes "310013",
                    // and the month check below then turns it into "310113".
                    if (it.length >= 2 && it.substring(0, 2).toInt() > 31)
                        str.value = "31" + it.substring(2)
                    if (it.length >= 2 && it.substring(0, 2).toInt() < 1)
                        str.value = "01" + it.substring(2)
                    if (it.length >= 4 && it.substring(2, 4).toInt() > 12)
                        // Month clamping rebuilds from str.value rather than from the raw input,
                        // so any day correction made just above is kept.
                        str.value = str.value.substring(0, 2) + "12" + str.value.substring(4)
                    if (it.length >= 4 && it.substring(2, 4).toInt() < 1)
                        str.value = str.value.substring(0, 2) + "01" + str.value.substring(4)
                }
                if (it == "") {
                    // The empty string fails toIntOrNull, so it needs its own branch to let the
                    // user clear the field.
                    str.value = it
                }
            },
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 4.dp)
                .fillMaxWidth(),
            enabled = enabled.value,
            textStyle = TextStyle(
                color = if (enabled.value) AppColors.BLACK else AppColors.DARK_GRAY,
                fontSize = 16.sp,
                textAlign = TextAlign.Start
            ),
            singleLine = true,
            maxLines = 1,
            visualTransformation = DateOrTimeTransformation()
        )
    }
}

/**
 * The button shows the entry under "item2" as the current choice. The dropdown lists the other
 * entries, and the delete icon either clears the selection or signals an error.
 */
@Composable
fun ColumnScope.tableAutoSuggestTextField(
    str: MutableState<String>,
    listItems: List<LabelItem>,
    listItems2: List<LabelItem>? = null,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    readOnly: MutableState<Boolean> = mutableStateOf(false),
    startExpanded: MutableState<Boolean> = mutableStateOf(false),
    isError: MutableState<Boolean?> = mutableStateOf(null),
    onSelected: (LabelItem?, LabelItem?) -> Unit = { _, _ -> },
    onSetError: () -> Unit = {}
) {

    // This is a plain local, not remembered state, so it is recomputed from str.value on each
    // recomposition.
    var listItem = mutableMapOf<String, String>()
    // Only the state object passed on the first composition is kept. The caller's startExpanded is
    // shared and mutated by the button, the text field and the menu.
    val expanded = remember { startExpanded }
    when {
        listItems2 == null -> listItem = sep2doub(listItems, str.value)
        else -> listItem = sep2doubSub(listItems, listItems2, str.value)
    }
    // A single-entry map whose "item1" does not match the text is rebuilt with sep2doub, even when
    // listItems2 was supplied.
    if (listItem.size == 1 && listItem["item1"] != str.value) {
        listItem = sep2doub(listItems, str.value)
    }

    Column(
        modifier = Modifier
            .background(color = AppColors.LIGHT_GRAY)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null isError is treated as true, so the field shows its error styling until the caller
        // sets false.
        OutlinedTextField(
            readOnly = readOnly.value,
            value = str.value,
            onValueChange = {
                // обновлення даних при відкритому меню
                expanded.value = false
                // при відкритому меню змінюємо стрічку, listItem фільтрується для селекту
                str.value = it
            },
            modifier = Modifier
                .background(color = AppColors.WHITE)
                .fillMaxWidth()
                .padding(10.dp, 0.dp),
            enabled = enabled.value,
            textStyle = TextStyle(
                color = if (true) AppColors.BLACK else AppColors.DARK_GRAY,
                fontSize = 13.sp,
                textAlign = TextAlign.Start,
                fontWeight = FontWeight.Bold
            ),
            singleLine = true,
            maxLines = 1,
            isError = isError.value ?: true
        )

        // Stays clickable while the field is read-only, so the list can still be opened.
        OutlinedButton(
            onClick = {
                expanded.value = true
            },
            colors = ButtonDefaults.outlinedButtonColors(
                disabledBackgroundColor = AppColors.RED,
                backgroundColor = AppColors.DARK_GREEN,
                contentColor = AppColors.WHITE,
            ),
            modifier = Modifier
                .padding(15.dp, 0.dp, 15.dp, 10.dp)
                .fillMaxWidth()
                .defaultMinSize(1.dp, 15.dp),
            enabled = enabled.value || readOnly.value,
        ) {
            // An empty "item2" shows a placeholder, and a missing "item2" shows a not-found
            // message.
            Text(if (listItem["item2"] == "") " ........ "
            else listItem["item2"]?.let { it + " (Обрано)" } ?: "Обрано не знайдено !!!")
        }

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With empty text the selection is cleared through onSelected(null, null). Otherwise
            // only onSetError is called.
            IconButton(onClick = {
                if (str.value == "")
                    onSelected(null, null)
                else
                    onSetError()
            }
            ) {
                Icon(
                    painterResource("res/x_square-2.png"),
                    "Delete",
                    modifier = Modifier.size(55.dp),
                    tint = AppColors.RED
                )
            }
        }

        // A fixed 200dp bordered row anchors the dropdown menu.
        Row(
            modifier = Modifier
                .height(200.dp)
                .fillMaxWidth()
                .border(width = 1.dp, color = AppColors.Dimentions.BRAND, shape = RoundedCornerShape(5.dp))
        ) {
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
            ) {
                // Entries with key "" or "item2" are skipped, because "item2" holds the current
                // choice rather than an option.
                listItem.forEach { (item, value) ->
                    if (!(item == "" || item == "item2"))
                        DropdownMenuItem(onClick = {
                            if (listItem["item2"] == "" && listItems2 != null) {
                                // When no choice exists and a second list was given, the clicked
                                // entry's value is used to rebuild listItem through sep2doubSub,
                                // and the menu stays open.
                                listItem = sep2doubSub(listItems, listItems2, listItem[item])
                            } else {
                                // The key and value are reported as the first LabelItem, the
                                // second argument is always null, and the text is cleared
                                // afterwards.
                                onSelected(LabelItem(item, value), null)
                                expanded.value = false
                                str.value = ""
                            }
                        }) {
                            Text(value)
                        }
                }
            }
        }
    }
}
