package ru.obmenia.section.products.classes

/**
 * Номер столбца CSV (с 1), из которого CsvParser заполняет поле.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class CsvEnabled(val number: Int)
