package ru.obmenia.main

/**
 * Only messageString is required; the numbers and error may be null.
 */
data class MessageData(val messageNumber: Int?, val stringNumber: Int?, val messageString: String, val error: Int? = null)
