/*
 * Composable building blocks for a product editing form: a labelled data row, a fixed-size add
 * button and a row that pairs that button with a close button. productDataRow splits each row into
 * a 185 dp label column, with an optional red required-field icon, and a content area that takes
 * the remaining width. buttonsAddClose reuses buttonsAdd, which in turn renders customButton. Each
 * click callback is passed straight through to the button that triggers it.
 */
package ru.obmenia.section.products

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obmenia.main.AppColors

/**
 * Rows keep a fixed 30 dp height, so every label and content area in the form lines up at the same
 * height no matter what content is passed.
 */
@Composable
fun productDataRow(
    title: String,
    isError: Boolean = false,
    content: @Composable RowScope.() -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 5.dp)
            .height(30.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Левая колонка с названием и красным предупреждением
        Row(
            modifier = Modifier
                .width(185.dp)
                .fillMaxHeight()
                .background(AppColors.DARK_LILAC.value),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Inside the 185 dp label column, weight(1f) gives the title whatever space the icon
            // leaves. This pins the icon to the right edge of the column, and a long title wraps
            // or clips instead of pushing the icon out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
                    color = AppColors.WHITE.value,
                    fontSize = 11.sp
                )
            }
            // Красная иконка предупреждения
            if (isError) {
                // Drawn only when isError is true; when false, the title gets the full 185 dp.
                Icon(
                    imageVector = Icons.Default.ErrorOutline,
                    contentDescription = "Обязательное поле",
                    modifier = Modifier
                        .background(AppColors.RED.value)
                        .padding(5.dp),
                    tint = AppColors.WHITE.value
                )
            }
        }
        // weight(1f) gives this box all the row width left after the 185 dp label column. The 5 dp
        // start padding separates it from the label.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            // content is invoked inside this Row's lambda, so its RowScope receiver is this inner
            // Row. Modifiers such as weight used by the caller therefore act within the content
            // area, not the outer row.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) { content() }
        }
    }
}

/**
 * The caller's modifier goes only to the wrapping Box. The button itself always stays 200 by 30
 * dp.
 */
@Composable
fun buttonsAdd(
    buttonText: String = "Добавить",
    modifier: Modifier = Modifier,
    action: () -> Unit
) {
    Box(
        modifier = modifier
    ) {
        customButton(
            text = buttonText,
            height = 30.dp,
            width = 200.dp,
            backgroundColor = AppColors.LILAC.value,
            textColor = AppColors.WHITE.value,
            fontSize = 12.sp
        ) {
            action()
        }
    }
}

@Composable
fun buttonsAddClose(
    actionAdd: () -> Unit,
    actionClose: () -> Unit,
    buttonText: String = "Добавить"
) {
    // spacedBy(50.dp) places exactly 50 dp between the add button and the close button.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(50.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Кнопка "Добавить"
        buttonsAdd(buttonText = buttonText, modifier = Modifier) {
            actionAdd()
        }
        // Кнопка с крестиком
        CloseButton {
            actionClose()
        }
    }
}
