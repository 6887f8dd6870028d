/*
 * Declares two vector icons as top-level properties. Each getter builds a Compose ImageVector on
 * its first read, keeps it in a private nullable field and returns that same instance on every
 * later read. Each icon is one black-filled path with no stroke, on a 24×24 viewport with a
 * default size of 24 dp, so one path unit is one dp. The JvmName annotation fixes the Java facade
 * class name to IconsKt.
 */
@file:JvmName("IconsKt")

package ru.obmenia.elements.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// Built once on first access, then reused.
private var cachedArrowsRightTop: ImageVector? = null

/**
 * An L-shaped arrow with heads pointing up and right, plus a T shape in the inner corner.
 */
public val ArrowsRightTop: ImageVector
    get() {
        if (cachedArrowsRightTop != null) {
            return cachedArrowsRightTop!!
        }
        cachedArrowsRightTop = Builder(name = "Filled.ArrowsRightTop", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 1.0f,
                    strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f,
                    pathFillType = DefaultFillType) {
                // The outline starts at the upper arrow tip (6,3); 2-unit-wide shafts run down x
                // 5–7 and along y 17–19 to the right tip at (21,18).
                moveTo(6.0f, 3.0f)
                lineTo(9.0f, 7.0f)
                lineTo(7.0f, 7.0f)
                lineTo(7.0f, 17.0f)
                lineTo(17.0f, 17.0f)
                lineTo(17.0f, 17.0f)
                lineTo(17.0f, 15.0f)
                lineTo(21.0f, 18.0f)
                lineTo(17.0f, 21.0f)
                lineTo(17.0f, 19.0f)
                lineTo(5.0f, 19.0f)
                lineTo(5.0f, 7.0f)
                lineTo(3.0f, 7.0f)
                close()
                // A separate T subpath has its bar from x 10 to 16 at y 8–10 and its stem at x
                // 12–14 down to y 15; it never overlaps the arrow, so the fill rule leaves it
                // unchanged.
                moveTo(10.0f, 8.0f)
                lineTo(16.0f, 8.0f)
                lineTo(16.0f, 10.0f)
                lineTo(14.0f, 10.0f)
                lineTo(14.0f, 15.0f)
                lineTo(12.0f, 15.0f)
                lineTo(12.0f, 10.0f)
                lineTo(10.0f, 10.0f)
                close()
            }
        }.build()
        return cachedArrowsRightTop!!
    }

private var cachedAddSmall: ImageVector? = null

// Небольшой «плюс» (штрихи 10 из 24 единиц), построенный так же, как ArrowsRightTop.
public val AddSmall: ImageVector
    get() {
        if (cachedAddSmall != null) {
            return cachedAddSmall!!
        }
        cachedAddSmall = Builder(name = "Filled.AddSmall", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 1.0f,
                    strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f,
                    pathFillType = DefaultFillType) {
                // Twelve corners around the centre (12,12), with each arm 2 units thick.
                moveTo(11.0f, 7.0f)
                lineTo(13.0f, 7.0f)
                lineTo(13.0f, 11.0f)
                lineTo(17.0f, 11.0f)
                lineTo(17.0f, 13.0f)
                lineTo(13.0f, 13.0f)
                lineTo(13.0f, 17.0f)
                lineTo(11.0f, 17.0f)
                lineTo(11.0f, 13.0f)
                lineTo(7.0f, 13.0f)
                lineTo(7.0f, 11.0f)
                lineTo(11.0f, 11.0f)
                close()
            }
        }.build()
        return cachedAddSmall!!
    }
