package ru.obmenia.section.files

/**
 * Разбор строк результатов команд ("...Этикетка № #12#\n...###текст").
 */
object TextUtil {
    // текст между from и to (без них); если from нет - вся строка до to
    fun splitBetween(s: String, from: String, to: String): String = s.substringAfter(from).substringBefore(to)

    // текст после delim; если delim нет - вся строка
    fun splitAfter(s: String, delim: String): String = s.substringAfter(delim)
}
