package ru.obmenia.section.products.parsers

import ru.obmenia.section.products.classes.CsvEnabled

/**
 * Разбор CSV в объекты T: строки делятся по getLineEnding, столбцы — по delimiter; поле T с
 * аннотацией CsvEnabled(number = n) получает значение n-го столбца (с 1). T должен иметь
 * конструктор без параметров (все параметры data-класса со значениями по умолчанию).
 */
class CsvParser<T>(
    private val file: String,
    private val delimiter: String,
    private val getLineEnding: String,
    private val classOfT: Class<T>
) {
    /**
     * При createCategories = true строки, которые не удаётся разобрать (например, строка
     * заголовков), пропускаются; иначе ошибка разбора пробрасывается.
     */
    fun parseAllData(createCategories: Boolean): List<T> {
        val fields = classOfT.declaredFields.mapNotNull { f ->
            f.getAnnotation(CsvEnabled::class.java)?.let { f.isAccessible = true; it.number to f }
        }
        val result = mutableListOf<T>()
        file.split(getLineEnding).map { it.trimEnd('\r') }.filter { it.isNotBlank() }.forEach { line ->
            val columns = line.split(delimiter)
            try {
                val item = classOfT.getDeclaredConstructor().newInstance()
                fields.forEach { (number, field) ->
                    val v = columns.getOrNull(number - 1)?.trim()?.removeSurrounding("\"")
                    if (v != null) {
                        field.set(
                            item, when (field.type) {
                                Int::class.javaPrimitiveType -> v.toInt()
                                Integer::class.java -> if (v == "") null else v.toInt()
                                Double::class.javaPrimitiveType -> v.toDouble()
                                java.lang.Double::class.java -> if (v == "") null else v.toDouble()
                                else -> v
                            }
                        )
                    }
                }
                result.add(item)
            } catch (ex: Exception) {
                if (!createCategories) throw ex
            }
        }
        return result
    }
}
