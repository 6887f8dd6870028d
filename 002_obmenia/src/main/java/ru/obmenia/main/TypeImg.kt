/*
 * Image types keyed by an integer code; findByValue returns null when no code matches.
 */
package ru.obmenia.main

enum class TypeImg(val code: Int, val title : String) {
    JPG(1, ".jpg");

    companion object {
        fun findByValue(value: Int): TypeImg? = values().find {it.code == value}
    }
}
