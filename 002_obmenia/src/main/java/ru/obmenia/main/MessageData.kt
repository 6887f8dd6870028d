package ru.obmenia.main

/**
 * Only MessageString is required; the numbers and Error may be null.
 */
data class MessageData(val MessageNumber: Int?, val StringNumber: Int?, val MessageString: String, val Error: Int? = null)
