package ru.obmenia.section

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import ru.obmenia.main.AppColors
import ru.obmenia.main.ButtonTypeIcon

/**
 * Holding these lambdas as single instances lets every recomposition reuse the same object instead
 * of allocating a new one.
 */
// Не ComposableSingletons: это имя класса, который компилятор Compose создаёт для System.kt
internal object SystemComposables {
    internal object SystemKt {
        internal val lambda_1: @Composable () -> Unit = { Text(text = "Системные настройки") }

        internal val lambda_2: @Composable RowScope.() -> Unit = { Text(text = "Обновить данные") }

        internal val lambda_3: @Composable RowScope.() -> Unit = { Text(text = "Получить дату и время с весов") }

        internal val lambda_4: @Composable RowScope.() -> Unit = { Text(text = "Записать дату в весы") }

        internal val lambda_5: @Composable RowScope.() -> Unit = { Text(text = "Записать время в весы") }

        internal val lambda_6: @Composable RowScope.() -> Unit = { Text(text = "Записать формат даты в весы") }

        /**
         * A null content description marks the arrow as decorative, so accessibility services skip
         * it.
         */
        internal val lambda_7: @Composable () -> Unit = {
            Icon(
                imageVector = ButtonTypeIcon.DROP_DOWN_ARROW.icon,
                contentDescription = null,
                tint = AppColors.DARK_GRAY.value
            )
        }
    }
}
