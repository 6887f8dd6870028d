package ru.obmenia.section.label

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPainter
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowState

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.datamatrix.encoder.SymbolShapeHint

import java.util.HashMap

import javax.imageio.ImageIO

import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Data
import org.jetbrains.skia.Font
import org.jetbrains.skia.Image as SkiaImage
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Paint
import org.jetbrains.skia.TextLine
import org.jetbrains.skia.Typeface

import ru.obmenia.main.resString
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.CurrencyType
import ru.obmenia.main.enums.FontType
import ru.obmenia.main.enums.LabelSectionTabs
import ru.obmenia.main.enums.SectionList
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.section.label.classes.BarcodeItem
import ru.obmenia.section.label.classes.GraphicItem
import ru.obmenia.section.label.classes.ImageItem
import ru.obmenia.section.label.classes.TextItem

@Composable
fun labelPreview(labelSection: MutableState<LabelSectionInfo>) {
    Row(
        modifier = Modifier.fillMaxSize().background(AppColors.WHITE.value),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val dragAmountX = mutableStateOf(0f)
        val dragAmountY = mutableStateOf(0f)
        val clickOffsetX = mutableStateOf(0)
        val clickOffsetY = mutableStateOf(0)
        Box(
            Modifier
                .weight(1f, true)
                .fillMaxHeight()
                .pointerInput(Unit) {
                    detectDragGestures(
                        onDrag = { change, dragAmount ->
                            dragAmountX.value += dragAmount.x
                            dragAmountY.value += dragAmount.y
                            clickOffsetX.value = change.position.x.toInt()
                            clickOffsetY.value = change.position.y.toInt()
                        },
                    )
                },
            contentAlignment = Alignment.TopStart
        ) {
            //Этикетка
            val currencyLen = CurrencyType.getByCodeOrNull(labelSection.value.currencyForPreview.value).title.length
            // Non-numeric sizes fall back to 58 by 30 units.
            val width = labelSection.value.editedLabel.value.width.value.toFloatOrNull() ?: 58f
            val height = labelSection.value.editedLabel.value.height.value.toFloatOrNull() ?: 30f
            drawLabelBackground(width, height)

            // Remembered so the resource load and size calibration in getFont run once, not on
            // every recomposition.
            val font = remember { getFont() }

            //Rect
            labelSection.value.editedLabel.value.graphicItems.forEach {
                rectDraw(it)
            }
            // Drawable text
            labelSection.value.editedLabel.value.textItems.forEach {
                drawString(it, font, currencyLen)
            }

            //Drawable Image
            labelSection.value.editedLabel.value.imageItems.forEach {
                drawImage(it)
            }

            // Barcodes are not drawn while default values are being loaded.
            if (!labelSection.value.defaultValuesIsGetting.value) {
                //Barcode
                labelSection.value.editedLabel.value.barcodeItems.forEach {
                    barcodeDraw(it, font)
                }
            }
        }
    }
}

//Этикетка
@Composable
fun drawLabelBackground(width: Float, height: Float) {
    Canvas(
        modifier = Modifier
    ) {
        // Frame bars are 16 px (2 units) thick; the bottom and right ones start 2 units in so the
        // frame stays within the label.
        drawRect(color = AppColors.GRAY.value, Offset(0f, 0f), Size(width * pixels, 16f))
        drawRect(color = AppColors.GRAY.value, Offset(0f, 0f), Size(16f, height * pixels))
        drawRect(color = AppColors.GRAY.value, Offset(0f, (height - 2f) * pixels), Size(width * pixels, 16f))
        drawRect(color = AppColors.GRAY.value, Offset((width - 2f) * pixels, 0f), Size(16f, height * pixels))

        // One grid line per unit, including both edges, so a 30-unit height gives 31 lines.
        for (i in 0..height.toInt()) {
            drawLine(AppColors.LIGHT_GRAY.value, start = Offset(0f, i.toFloat() * pixels), end = Offset(width * pixels, i.toFloat() * pixels))
        }
        for (i in 0..width.toInt()) {
            drawLine(AppColors.LIGHT_GRAY.value, start = Offset(i.toFloat() * pixels, 0f), end = Offset(i.toFloat() * pixels, height * pixels))
        }
    }
}

@Composable
fun drawString(item: TextItem, font: Font, currencyLen: Int) {
    // Text is drawn only when x and y parse as integers.
    if (item.x.value.toIntOrNull() != null && item.y.value.toIntOrNull() != null) {
        // Unknown font codes fall back to TYPE0.
        val paramFont = mutableStateOf(FontType.getByCodeOrNull(item.font.value.toInt()) ?: FontType.TYPE0)
        val partStr = item.defText.value.split("\n")
        // Box length in characters is maxLen, plus the currency title length when withCurrency is
        // set; with no maxLen it is the current text length.
        val length = (item.type.maxLen?.toInt()?.plus(if (item.type.withCurrency) currencyLen else 0) ?: item.defText.value.length).toFloat()
        // Writes the size back in label units, so canvasModifier below sizes the box from it.
        item.width.value = (paramFont.value.width * length / pixels).toString()
        item.height.value = (paramFont.value.height * partStr.size / pixels).toString()
        Canvas(
            canvasModifier(item.x, item.y, item.width, item.height, item.align, item.orientation, item.isPressed, item.isHover)
        ) {
            font.size = fontSize * (paramFont.value.height / 8)
            partStr.forEachIndexed { i, el ->
                val pText = TextLine.make(el, font)
                // Horizontal stretch so that the average glyph advance equals the FontType width.
                // For example, FontType width 12 with a 10-char line 60 wide gives 6 per glyph, so
                // scX is 2.
                val scX = paramFont.value.width / (pText.width / el.length)
                val y = paramFont.value.height.toFloat() * (i + 1)
                val offsetX = when (item.align.value) {
                    // Divided by scX because the canvas is already stretched by scX when the line
                    // is drawn.
                    1 -> (paramFont.value.width * length - pText.width.toInt() * scX) / 2 / scX
                    2 -> (paramFont.value.width * length - pText.width.toInt() * scX) / scX
                    else -> 0f
                }
                val paint = Paint()
                paint.color = if (item.isHover.value || item.isPressed.value)  AppColors.LIGHT_GRAY.value.toArgb() else AppColors.BLACK.value.toArgb()
                // The native canvas scale accumulates within one Canvas, so it is applied only
                // before the first line. Scaling on every line would compound scX.
                if (i<1) drawContext.canvas.nativeCanvas.scale(scX, 1f)
                drawContext.canvas.nativeCanvas.drawTextLine(pText, offsetX, y, paint)
            }
        }
    }
}

@Composable
fun barcodeDraw(item: BarcodeItem, font: Font) {
    if (item.x.value.toIntOrNull() != null && item.y.value.toIntOrNull() != null &&
        item.height.value.toIntOrNull() != null && item.width.value.toIntOrNull() != null
    ) {
        val w = item.width.value.toInt() * pixels
        // Reserves 2 units below the bars for the text and 2 more for the verification line. For
        // example, height 10 with verification gives (10-2-2)*8 = 48 px.
        val h = (item.height.value.toInt() - 2 - (if (item.lineVerification.value) 2 else 0)) * pixels
        // With no room left for bars, nothing is drawn for this item.
        if (h <= 0 || w == 0) return
        // Only the encoded value loses spaces and parentheses; the text printed under the bars
        // keeps defValue as is.
        val defValueForImage = item.previewType.value.defValue.replace(" ", "")
            .replace("(", "").replace(")", "")
        // Maps each RGB channel c to 255-c and keeps alpha, so hovered or pressed codes show light
        // on the green background.
        val alphamatrix= floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f
        )
        font.size = fontSize * 2
        val textFont = TextLine.make(item.previewType.value.defValue, font)
        // Ink colour for lines and text: black normally, white while hovered or pressed against
        // the green background.
        val backgroundColor = if (item.isHover.value || item.isPressed.value) AppColors.WHITE.value else AppColors.BLACK.value

        if (item.previewType.value == SupportedBarcodeType.QR_CODE || item.previewType.value == SupportedBarcodeType.DATA_MATRIX) {
            Column(
                modifier = canvasModifier(item.x, item.y, item.width, item.height, mutableStateOf(0), item.orientation, item.isPressed, item.isHover),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (item.previewType.value == SupportedBarcodeType.QR_CODE) {
                    // QR is shown from a fixed resource image rather than encoded.
                    val image: Painter = ImageIO.read(Thread.currentThread().contextClassLoader.getResourceAsStream("qr.png")).toPainter()
                    Image(
                        painter = image,
                        contentDescription = null,
                        contentScale = ContentScale.Inside,
                        colorFilter = if (item.isHover.value || item.isPressed.value) ColorFilter.colorMatrix(ColorMatrix(alphamatrix)) else null
                    )
                } else if (item.previewType.value == SupportedBarcodeType.DATA_MATRIX) {
                    // Encoded large and shrunk to fit by ContentScale.Inside.
                    val image: ImageBitmap = getBarcodeImage(defValueForImage,
                        item.previewType.value.format!!, 800, 800
                    )
                    Image(
                        bitmap = image,
                        contentDescription = null,
                        contentScale = ContentScale.Inside,
                        colorFilter = if (item.isHover.value || item.isPressed.value) ColorFilter.colorMatrix(ColorMatrix(alphamatrix)) else null,
                    )
                }
            }
        } else {
            Canvas(
                canvasModifier(item.x, item.y, item.width, item.height, mutableStateOf(0), item.orientation, item.isPressed, item.isHover)
            ) {
                if (item.lineVerification.value) drawLine(backgroundColor, Offset(0f, 1f * pixels), Offset(0F + w, 1f * pixels))
                val image = if (item.previewType.value == SupportedBarcodeType.DATABAR_EXPANDED || item.previewType.value == SupportedBarcodeType.DATABAR_EXPANDED_STACKED) {
                    val src = if (item.previewType.value == SupportedBarcodeType.DATABAR_EXPANDED) "databar_exp.png" else "databar_exp_st.png"
                    ImageIO.read(Thread.currentThread().contextClassLoader.getResourceAsStream(src)).toComposeImageBitmap()
                } else {
                    val format = item.previewType.value.format!!
                    // Asks for width 1 so the writer returns the code at its own module width;
                    // ratioX then stretches it to w.
                    getBarcodeImage(defValueForImage, format, 1, h)
                }
                val ratioX = w.toFloat() / image.width.toFloat()
                val ratioY = h.toFloat() / image.height.toFloat()
                // Scales so the image fills w by h; later offsets must be divided by the ratio to
                // stay in pixels.
                drawContext.canvas.nativeCanvas.scale(ratioX, ratioY)
                drawImage(
                    image, Offset(0F, 0f + if (item.lineVerification.value) 2f * pixels else 0f) / ratioY,
                    colorFilter = if (item.isHover.value || item.isPressed.value) ColorFilter.colorMatrix(ColorMatrix(alphamatrix)) else null
                )
                val paint = Paint()
                paint.color = backgroundColor.toArgb()
                // Combined with the earlier scale this gives x scale w/textFont.width and y scale
                // 1, so the text spans the full bar width unstretched in height.
                drawContext.canvas.nativeCanvas.scale(w / textFont.width / ratioX, 1f / ratioY)
                // Baseline sits 2 units below the bars, pushed down 2 more when the verification
                // line is shown.
                drawContext.canvas.nativeCanvas.drawTextLine(textFont, 0f, 2f * pixels + h + (if (item.lineVerification.value) 2f * pixels else 0f), paint)
            }
        }
    }
}

//Drawable Image
@Composable
fun drawImage(item: ImageItem) {
    if (item.x.value.isNotEmpty() && item.y.value.isNotEmpty() &&
        item.width.value.isNotEmpty() && item.height.value.isNotEmpty()
    ) {
        val w = (item.width.value.toFloatOrNull() ?: 0f) * pixels
        val h = (item.height.value.toFloatOrNull() ?: 0f) * pixels
        Canvas (
            canvasModifier(item.x, item.y, item.width, item.height, mutableStateOf(0), item.orientation, item.isPressed, item.isHover)
        ) {
            // In both branches sizeX ends as w/8 and sizeY as h/8, the size in label units.
            val sizeX = (if (w >= h) w.coerceAtLeast(h) else w.coerceAtMost(h)) / 8f
            val sizeY = (if (w >= h) w.coerceAtMost(h) else w.coerceAtLeast(h)) / 8f
            // Hatches lines along x+y = i, clipped to the box. For example, with sizeX 4 and sizeY
            // 2, i = 3 runs from (3,0) to (1,2).
            for (i in 1..sizeX.toInt() + sizeY.toInt()) {
                drawLine(
                    AppColors.WHITE.value, start = Offset(
                        (if (i <= sizeX) i.toFloat() else sizeX) * pixels,
                        (if (i <= sizeX) 0f else i - sizeX) * pixels
                    ), end = Offset(
                        (if (i <= sizeY) 0f else i - sizeY) * pixels,
                        (if (i <= sizeY) i.toFloat() else sizeY) * pixels
                    )
                )
            }
            // Outline inset by 1 px so it stays inside the canvas bounds.
            drawLine(AppColors.WHITE.value, start = Offset(1f, 1f), end = Offset(w - 1, 1f))
            drawLine(AppColors.WHITE.value, start = Offset(1f, h - 1), end = Offset(w - 1, h - 1))
            drawLine(AppColors.WHITE.value, start = Offset(1f, 1f), end = Offset(1f, h - 1))
            drawLine(AppColors.WHITE.value, start = Offset(w - 1, 1f), end = Offset(w - 1, h - 1))
        }
    }
}

//Drawable Rect
@Composable
fun rectDraw(item: GraphicItem) {
    if (item.x.value.isNotEmpty() && item.y.value.isNotEmpty() && item.xEnd.value.isNotEmpty() && item.yEnd.value.isNotEmpty()) {
        // Width counts both end columns and height does not. For example, x 5 to 9 gives width 5,
        // and y 2 to 6 gives height 4.
        item.width.value = (item.xEnd.value.toInt() - item.x.value.toInt() + 1).toString()
        item.height.value = (item.yEnd.value.toInt() - item.y.value.toInt()).toString()
        val backgroundColor = if (item.isHover.value|| item.isPressed.value) AppColors.WHITE.value else AppColors.BLACK.value
        // Four thin canvases give left, bottom, right and top edges their own hover and press
        // areas; the last also draws the lines.
        Canvas(canvasModifier(
            item.x, item.y, mutableStateOf("1"), mutableStateOf(
                (item.height.value.toIntOrNull()?.minus(1) ?: 0).toString()
            ), mutableStateOf(0), mutableStateOf(0), item.isPressed, item.isHover),
            {}
        )
        Canvas(canvasModifier(item.x, mutableStateOf((item.yEnd.value.toInt() - 1).toString()), item.width, mutableStateOf("1"), mutableStateOf(0), mutableStateOf(0), item.isPressed, item.isHover),
            {}
        )
        Canvas(canvasModifier(item.xEnd, item.y, mutableStateOf("1"), mutableStateOf(
            (item.height.value.toIntOrNull()?.minus(1) ?: 0).toString()
        ), mutableStateOf(0), mutableStateOf(0), item.isPressed, item.isHover),
            {}
        )
        Canvas(
            canvasModifier(item.x, item.y, item.width, mutableStateOf("1"), mutableStateOf(0), mutableStateOf(0), item.isPressed, item.isHover)
        ) {
            rectDrawHorizontalTop(backgroundColor, item)
            // With zero or unparsable height only the top line is drawn.
            if ((item.height.value.toIntOrNull() ?: 0) > 0) {
                rectDrawHorizontalBottom(backgroundColor, item)
                rectDrawVerticalLeft(backgroundColor, item)
                rectDrawVerticalRight(item)
            }
        }
    }
}

//Получение изображения штрихкода
private fun getBarcodeImage(barcodeValue: String, format: BarcodeFormat, width: Int, height: Int): ImageBitmap {
    try {
        val writer = MultiFormatWriter()
        val hints = HashMap<EncodeHintType, Any>()
        // No quiet zone, so the code fills its box edge to edge.
        hints[EncodeHintType.MARGIN] = 0
        hints[EncodeHintType.GS1_FORMAT] = true
        hints[EncodeHintType.DATA_MATRIX_COMPACT] = true
        hints[EncodeHintType.DATA_MATRIX_FNC1_SYMBOL] = 28
        hints[EncodeHintType.CHARACTER_SET] = "ISO-8859-1"
        hints[EncodeHintType.DATA_MATRIX_SHAPE] = SymbolShapeHint.FORCE_SQUARE
        hints[EncodeHintType.QR_COMPACT] = true
        val bitMatrix: BitMatrix = writer.encode(barcodeValue, format, width, height, hints)
        val pixelData = ByteArray(bitMatrix.width * bitMatrix.height)
        for (y in 0..<bitMatrix.height) {
            val offset = y * bitMatrix.width
            for (x in 0..<bitMatrix.width) {
                // A set module becomes alpha 0xFF and an unset one stays transparent; the row
                // stride is one byte per pixel.
                pixelData[offset + x] = if (bitMatrix[x, y]) (-1).toByte() else 0
            }
        }
        // ALPHA_8 keeps only coverage, so the drawn colour comes from the paint or colour filter,
        // not the bitmap.
        val imageInfo = ImageInfo(bitMatrix.width, bitMatrix.height, ColorType.ALPHA_8, ColorAlphaType.PREMUL)
        val skiaImg = SkiaImage.makeRaster(imageInfo, pixelData, bitMatrix.width)
        return skiaImg.toComposeImageBitmap()
    } catch (e: Throwable) {
        return ImageBitmap(width, height)
    }
}

fun closeLabelPreview(labelSection: MutableState<LabelSectionInfo>, windowState: WindowState, selectedSection: SectionList = SectionList.LABEL_FORMAT, originalWindowWidth: MutableState<Float>) {
    val width = labelSection.value.editedLabel.value.width.value.toIntOrNull() ?: 58
    // Preview is forced closed outside the label format section's parameters tab.
    if (selectedSection != SectionList.LABEL_FORMAT || labelSection.value.selectedTab.value != LabelSectionTabs.PARAMETERS) {
        labelSection.value.previewWindowState.value = false
    }
    if (labelSection.value.previewWindowState.value) {
        // Widens the window only once, by the label width in pixels plus 10, remembering the width
        // to restore. For example, 58 units adds 474 dp.
        if (!labelSection.value.windowSizeIsChanged.value) {
            originalWindowWidth.value = windowState.size.width.value
            windowState.size = DpSize((originalWindowWidth.value + (width * pixels + 10)).dp, windowState.size.height)
            labelSection.value.windowSizeIsChanged.value = true
        }
        // Extra area is applied once and then reset to 0, so it does not grow the window again on
        // the next call.
        if (labelSection.value.addLabelArea.value.toFloat() != 0f) {
            windowState.size = DpSize(windowState.size.width + (labelSection.value.addLabelArea.value.toFloat() * pixels).dp, windowState.size.height)
            labelSection.value.addLabelArea.value = 0f
        }
    } else {
        // Restores the saved width only if this code widened the window.
        if (labelSection.value.windowSizeIsChanged.value) {
            windowState.size = DpSize(originalWindowWidth.value.dp, windowState.size.height)
            labelSection.value.windowSizeIsChanged.value = false
        }
    }
}

/**
 * Dots per label unit. Every stored coordinate and size is multiplied by it, so 58 units become
 * 464.
 */
const val pixels = 8

var fontSize = 11.17f

fun getFont(): Font {
    val typeFace: Typeface = Typeface.makeFromData((Thread.currentThread().contextClassLoader
        .getResourceAsStream(resString.labelFont)!!.readAllBytes().let { Data.makeFromBytes(it) }))
    val font = Font(typeFace)
    font.size = fontSize
    val pText = mutableStateOf(TextLine.make("0123456789", font))

    // Steps fontSize by 0.001 until the cap height of the digit line, rounded to three decimals,
    // is exactly 7.0. This rewrites the global fontSize, which drawString and barcodeDraw later
    // scale from.
    while (Math.rint((pText.value.capHeight * 1000).toDouble()).toFloat() != 7000f) {
        if (Math.rint((pText.value.capHeight * 1000).toDouble()).toFloat() > 7000) {
            fontSize -= 0.001f
        } else {
            fontSize += 0.001f
        }
        font.size = fontSize
        pText.value = TextLine.make("0123456789", font)
    }

    return font
}

//Модификатор для Canvas
private fun canvasModifier(x: MutableState<String>, y: MutableState<String>, width: MutableState<String>, height: MutableState<String>,
                           align: MutableState<Int>, orientation: MutableState<Int>, isPressed: MutableState<Boolean>, isHover: MutableState<Boolean>
): Modifier {
    // width and height must parse as numbers here, or toFloat throws.
    val w = width.value.toFloat() * pixels
    val h = height.value.toFloat() * pixels
    // Adds 2 units so that position 0 lands just inside the 16 px (2-unit) frame from
    // drawLabelBackground.
    val xOffset = (x.value.toIntOrNull()?.plus(2) ?: 2).dp * pixels
    val yOffset = (y.value.toIntOrNull()?.plus(2) ?: 2).dp * pixels
    val alignment = when (align.value) {
        // Align 1 centres the box on x; align 2 puts its right edge one unit past x.
        1 -> -(w / 2).dp
        2 -> -(w - pixels).dp
        else -> 0.dp
    }
    return Modifier.offset(xOffset, yOffset)
        .width(w.dp)
        .height(h.dp)
        .rotate(orientation.value.toFloat() * 90f)
        .offset(alignment, 0.dp)
        .offset(
            when (orientation.value) {
                // Extra shift per quarter-turn, paired with the rotate above. The 90° and 270°
                // cases depend on both w and h.
                1 -> (w / 2f - h / 2f).dp
                2 -> w.dp
                3 -> (w / 2f + h / 2f).dp
                else -> 0.dp
            },
            when (orientation.value) {
                1 -> (w / 2f + h / 2f).dp
                2 -> h.dp
                3 -> -(w / 2f - h / 2f).dp
                else -> 0.dp
            })
        .background(
            if(!isHover.value && !isPressed.value) AppColors.GRAY.value
            else AppColors.GREEN.value)
        .onPointerEvent(PointerEventType.Press) {
            // Only the first pointer change decides the pressed state.
            isPressed.value = it.changes.first().pressed
        }
        .onPointerEvent(PointerEventType.Release) {
            isPressed.value = false
        }
        .combinedClickable(
            onClick = {},
            onLongClick = {},
            onDoubleClick = {
                if (orientation.value == 3) orientation.value = 0
                else orientation.value += 1
            }
        ).onPointerEvent(PointerEventType.Enter) {
            isHover.value = true
        }
        .onPointerEvent(PointerEventType.Exit) {
            isHover.value = false
        }
}

private fun DrawScope.rectDrawHorizontalTop(backgroundColor: Color, item: GraphicItem) {
    drawLine(backgroundColor, Offset(0f, 0f), Offset(item.width.value.toFloat() * pixels, 0f))
}

private fun DrawScope.rectDrawHorizontalBottom(backgroundColor: Color, item: GraphicItem) {
    drawLine(backgroundColor, Offset(0f, item.height.value.toFloat() * pixels), Offset(item.width.value.toFloat() * pixels, item.height.value.toFloat() * pixels))
}

private fun DrawScope.rectDrawVerticalLeft(backgroundColor: Color, item: GraphicItem) {
    drawLine(backgroundColor, Offset(0f, 0f), Offset(0f, item.height.value.toFloat() * pixels))
}

private fun DrawScope.rectDrawVerticalRight(item: GraphicItem) {
    drawLine(
        if (!item.isHover.value && !item.isPressed.value) AppColors.BLACK.value else AppColors.WHITE.value,
        Offset(item.width.value.toFloat() * pixels, 0f),
        Offset(item.width.value.toFloat() * pixels, item.height.value.toFloat() * pixels)
    )
}
