package ru.obmenia.theme

import androidx.compose.ui.graphics.Color
import ru.obmenia.main.enums.AppColors

/**
 * Цвета оформления окна. Тема сохраняется по простому имени класса (javaClass.simpleName),
 * поэтому каждая тема — объект-наследник.
 */
abstract class ThemeColors {
    abstract val background: Color
    abstract val titleBar: Color
    abstract val text: Color
    abstract val accent: Color
}

object LightTheme : ThemeColors() {
    override val background = AppColors.WHITE.value
    override val titleBar = AppColors.LIGHT_GRAY.value
    override val text = AppColors.BLACK.value
    override val accent = AppColors.DARK_LILAC.value
}

object DarkTheme : ThemeColors() {
    override val background = Color(48, 48, 48)
    override val titleBar = Color(30, 30, 30)
    override val text = AppColors.WHITE.value
    override val accent = Color(187, 134, 252)
}

/** Тема по сохранённому имени; неизвестное имя даёт светлую тему. */
fun themeByName(name: String): ThemeColors =
    listOf(LightTheme, DarkTheme).find { it.javaClass.simpleName == name } ?: LightTheme
