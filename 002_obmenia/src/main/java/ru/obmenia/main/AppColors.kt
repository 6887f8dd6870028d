/*
 * Names a fixed palette of opaque Compose colors, each built from red, green and blue components
 * in the 0–255 range.
 */
package ru.obmenia.main

import androidx.compose.ui.graphics.Color

enum class AppColors(
    val value: Color
){
    BLACK(Color(0, 0, 0)),
    WHITE(Color(255, 255, 255)),
    LIGHT_GRAY(Color(224, 224, 224)),
    GRAY(Color(204, 204, 204)),
    DARK_GRAY(Color(140, 140, 140)),
    RED(Color(176, 0, 32)),
    DARK_LILAC(Color(111, 0, 238)),
    GREEN(Color(46, 164, 33))
}
