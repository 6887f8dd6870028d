/*
 * Draws a to-scale preview of a printer label with Compose for Desktop, where one label unit is 8
 * preview pixels and items sit 2 units in from the label origin to clear a gray frame. Two sets of
 * same-named composables do this. One draws editable items from editedLabel (texts, rectangles,
 * images, barcodes) in boxes that react to hover, press, double-click and drag. The other draws
 * fixed parameter positions from mainLabelParameters and extraLabelParameters, with texts taken
 * from a list. Both size text by calibrating a Skia font so the digits' cap height is 7 px,
 * keeping the result in the shared top-level fontSize, and both render barcodes through ZXing into
 * ALPHA_8 Skia images; closeLabelPreview widens or restores the window as the preview opens and
 * closes.
 */
package ru.obmenia.section.label

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.ui.ExperimentalComposeUiApi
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

import com.google.zxing.oned.EAN13Writer
import java.util.EnumMap
import java.util.HashMap
import kotlin.math.round

import javax.imageio.ImageIO

import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Data
import org.jetbrains.skia.Font
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.Image as SkiaImage
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Paint
import org.jetbrains.skia.TextLine
import org.jetbrains.skia.Typeface

import ru.obmenia.main.resString
import ru.obmenia.main.defaultLabelPreviewFont
import ru.obmenia.section.files.labelPreviewFontFolder
import java.io.File
import ru.obmenia.main.AlignType
import ru.obmenia.main.LabelFormatType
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

/**
 * Lays out the editable preview: a white row holding one Box that takes all spare width and aligns
 * children at its top-left, so every item places itself by offsets. Items are emitted in the order
 * background, rectangles, texts, images, barcodes, so later ones paint over earlier ones where
 * they overlap.
 */
@Composable
fun labelPreview(labelSection: MutableState<LabelSectionInfo>) {
    Row(
        modifier = Modifier.fillMaxSize().background(AppColors.WHITE.value),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Drag totals and click offsets, handed together with labelSection to LabelDragHandler,
        // which receives each drag event.
        val dragAmountX = mutableStateOf(0f)
        val dragAmountY = mutableStateOf(0f)
        val clickOffsetX = mutableStateOf(0)
        val clickOffsetY = mutableStateOf(0)
        Box(
            Modifier
                .weight(1f, true)
                .fillMaxHeight()
                .pointerInput(Unit) {
                    // Keyed on Unit, this block starts once for the Box's lifetime and is not
                    // restarted on recomposition, so the handler built on the first run is the one
                    // that gets the drags.
                    detectDragGestures(
                        onDrag = LabelDragHandler(dragAmountX, dragAmountY, clickOffsetX, clickOffsetY, labelSection),
                    )
                },
            contentAlignment = Alignment.TopStart
        ) {
            //Этикетка
            val currencyLen = CurrencyType.getByCodeOrNull(labelSection.value.currencyForPreview.value).title.length
            // Label size in units from the edited label; a blank or non-numeric field falls back
            // to 58 wide by 30 high.
            val width = labelSection.value.editedLabel.value.width.value.toFloatOrNull() ?: 58f
            val height = labelSection.value.editedLabel.value.height.value.toFloatOrNull() ?: 30f
            // Drawn first so the frame and grid sit under every item.
            drawLabelBackground(width, height)

            // Remembered so the font load and size calibration in getFont run once per chosen font,
            // not on every recomposition.
            val font = remember(defaultLabelPreviewFont.value) { getFont() }

            //Rect
            labelSection.value.editedLabel.value.graphicItems.forEach {
                // Each rectangle also writes its width and height back into the item; see
                // rectDraw.
                rectDraw(it)
            }
            // Drawable text
            labelSection.value.editedLabel.value.textItems.forEach {
                // currencyLen is the title length of the currency chosen for the preview, and
                // drawString adds it to the field width only for text types flagged withCurrency.
                drawString(it, font, currencyLen)
            }

            //Drawable Image
            labelSection.value.editedLabel.value.imageItems.forEach {
                drawImage(it)
            }

            // Barcodes are left out while defaultValuesIsGetting is true and appear again once it
            // turns false.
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
        // Frame: four gray bands, each 16 px (2 units) thick, along the top, left, bottom and
        // right edges. The bottom and right bands start 2 units before the far edge, so with
        // height 30 the bottom band covers y 224 to 240.
        drawRect(color = AppColors.GRAY.value, Offset(0f, 0f), Size(width * pixels, 16f))
        drawRect(color = AppColors.GRAY.value, Offset(0f, 0f), Size(16f, height * pixels))
        drawRect(color = AppColors.GRAY.value, Offset(0f, (height - 2f) * pixels), Size(width * pixels, 16f))
        drawRect(color = AppColors.GRAY.value, Offset((width - 2f) * pixels, 0f), Size(16f, height * pixels))

        // Grid: one light line per whole unit, from 0 to the truncated size inclusive. Height 30
        // gives 31 lines at y = 0, 8, …, 240, and a height of 30.5 still stops at 240.
        for (i in 0..height.toInt()) {
            drawLine(AppColors.LIGHT_GRAY.value, start = Offset(0f, i.toFloat() * pixels), end = Offset(width * pixels, i.toFloat() * pixels))
        }
        for (i in 0..width.toInt()) {
            drawLine(AppColors.LIGHT_GRAY.value, start = Offset(i.toFloat() * pixels, 0f), end = Offset(i.toFloat() * pixels, height * pixels))
        }
    }
}

/**
 * Draws one editable text item in a box from canvasModifier. The item is skipped unless x and y
 * parse as integers. Its width and height are computed here and written back into the item in
 * units, and canvasModifier then sizes the box by them.
 */
@Composable
fun drawString(item: TextItem, font: Font, currencyLen: Int) {
    if (item.x.value.toIntOrNull() != null && item.y.value.toIntOrNull() != null) {
        // The item's font code picks a FontType, and a code with no match falls back to TYPE0. The
        // code string must parse as an Int.
        val paramFont = mutableStateOf(FontType.getByCodeOrNull(item.font.value.toInt()) ?: FontType.TYPE0)
        val partStr = item.defText.value.split("\n")
        // Field length in characters: the type's maxLen plus, for types with currency, the
        // currency title length. A type without maxLen uses the default text's own length.
        // Example: maxLen 10 with a 3-letter currency gives 13.
        val length = (item.type.maxLen?.toInt()?.plus(if (item.type.withCurrency) currencyLen else 0) ?: item.defText.value.length).toFloat()
        // Box width in units is the font's character width times the length, divided by 8. With a
        // character width of 16 px and length 13 that is 208 / 8 = 26 units.
        item.width.value = (paramFont.value.width * length / pixels).toString()
        // Box height in units is the font height times the number of lines, over 8; two lines of a
        // 24 px font give 6 units.
        item.height.value = (paramFont.value.height * partStr.size / pixels).toString()
        Canvas(
            canvasModifier(item.x, item.y, item.width, item.height, item.align, item.orientation, item.isPressed, item.isHover)
        ) {
            // The calibrated fontSize gives a digit cap height of 7 px, and scaling it by the
            // FontType height over 8 sizes the glyphs to that font, so a height of 16 doubles it.
            // This changes the shared Font object, which later draws set again.
            font.size = fontSize * (paramFont.value.height / 8)
            partStr.forEachIndexed { i, el ->
                val pText = TextLine.make(el, font)
                val scX = if (el.isEmpty()) 1f else paramFont.value.width / (pText.width / el.length)
                // The baseline of line i is at the bottom of its row, the font height times i + 1.
                val y = paramFont.value.height.toFloat() * (i + 1)
                // Align 1 centres and align 2 right-aligns the text in a box whose width is
                // character width × length. The gap is divided by scX because the canvas is
                // already stretched by scX, so offsets are given in unstretched units. Example: a
                // 160 px box, 50 px of unstretched text and scX 2 give a centre offset of (160 -
                // 100) / 2 / 2 = 15, which lands 30 px in on screen.
                val offsetX = when (item.align.value) {
                    1 -> (paramFont.value.width * length - pText.width.toInt() * scX) / 2 / scX
                    2 -> (paramFont.value.width * length - pText.width.toInt() * scX) / scX
                    else -> 0f
                }
                val paint = Paint()
                // Text turns light gray while hovered or pressed, when canvasModifier paints the
                // box green.
                paint.color = if (item.isHover.value || item.isPressed.value)  AppColors.LIGHT_GRAY.value.toArgb() else AppColors.BLACK.value.toArgb()
                // Canvas scaling accumulates within one draw, so it is applied once, before the
                // first line, and every later line is drawn with the first line's stretch.
                if (i<1) drawContext.canvas.nativeCanvas.scale(scX, 1f)
                drawContext.canvas.nativeCanvas.drawTextLine(pText, offsetX, y, paint)
            }
        }
    }
}

/**
 * Draws one editable barcode item; x, y, width and height must all parse as integers. QR and
 * DataMatrix are shown as images filling the box. Other formats are drawn on a Canvas as bars
 * stretched to the box, with the sample value as a caption under them.
 */
@Composable
fun barcodeDraw(item: BarcodeItem, font: Font) {
    if (item.x.value.toIntOrNull() != null && item.y.value.toIntOrNull() != null &&
        item.height.value.toIntOrNull() != null && item.width.value.toIntOrNull() != null
    ) {
        // Bar area in px. Two units of the height are kept for the caption, and two more for the
        // verification line when it is on: height 12 with the line gives (12 - 2 - 2) × 8 = 64 px.
        val w = item.width.value.toInt() * pixels
        val h = (item.height.value.toInt() - 2 - (if (item.lineVerification.value) 2 else 0)) * pixels
        // Nothing is drawn when the reserved rows leave no bar height or the width is 0.
        if (h <= 0 || w == 0) return
        // The sample value is encoded with spaces and parentheses removed, while the caption built
        // at textFont shows it as written.
        val defValueForImage = item.previewType.value.defValue.replace(" ", "")
            .replace("(", "").replace(")", "")
        // Colour matrix that maps each RGB channel c to 255 - c and keeps alpha. It is applied to
        // the barcode image while the item is hovered or pressed.
        val alphamatrix= floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f
        )
        // The caption size is twice the calibrated base; this resizes the shared Font.
        font.size = fontSize * 2
        val textFont = TextLine.make(item.previewType.value.defValue, font)
        // Colour of the verification line and caption: black normally, white while hovered or
        // pressed so it shows on the green box.
        val backgroundColor = if (item.isHover.value || item.isPressed.value) AppColors.WHITE.value else AppColors.BLACK.value

        // Two-dimensional types go in a Column that uses the item's modifier with align fixed at
        // 0.
        if (item.previewType.value == SupportedBarcodeType.QR_CODE || item.previewType.value == SupportedBarcodeType.DATA_MATRIX) {
            Column(
                modifier = canvasModifier(item.x, item.y, item.width, item.height, mutableStateOf(0), item.orientation, item.isPressed, item.isHover),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (item.previewType.value == SupportedBarcodeType.QR_CODE) {
                    // The QR preview is a fixed qr.png resource from the classpath, not an
                    // encoding of the sample value.
                    val image: Painter = Thread.currentThread().contextClassLoader.getResourceAsStream("qr.png").use { ImageIO.read(it) }.toPainter()
                    Image(
                        painter = image,
                        contentDescription = null,
                        contentScale = ContentScale.Inside,
                        colorFilter = if (item.isHover.value || item.isPressed.value) ColorFilter.colorMatrix(ColorMatrix(alphamatrix)) else null
                    )
                } else if (item.previewType.value == SupportedBarcodeType.DATA_MATRIX) {
                    // DataMatrix is encoded from the sample value at a requested 800 × 800, and
                    // ContentScale.Inside then shrinks it to fit the box without enlarging it.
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
                // Verification line one unit below the top, across the full bar width.
                if (item.lineVerification.value) drawLine(backgroundColor, Offset(0f, 1f * pixels), Offset(0F + w, 1f * pixels))
                // The two DataBar Expanded types use fixed images from the classpath instead of an
                // encoding.
                val image = if (item.previewType.value == SupportedBarcodeType.DATABAR_EXPANDED || item.previewType.value == SupportedBarcodeType.DATABAR_EXPANDED_STACKED) {
                    val src = if (item.previewType.value == SupportedBarcodeType.DATABAR_EXPANDED) "databar_exp.png" else "databar_exp_st.png"
                    Thread.currentThread().contextClassLoader.getResourceAsStream(src).use { ImageIO.read(it) }.toComposeImageBitmap()
                } else {
                    val format = item.previewType.value.format!!
                    // With a requested width of 1 the matrix is as wide as the symbol itself, and
                    // the scale below stretches it to w; the height is requested as h directly.
                    getBarcodeImage(defValueForImage, format, 1, h)
                }
                // Factors that map the image onto the w × h bar area; a 95 px wide image in a 200
                // px area gives ratioX of about 2.105.
                val ratioX = w.toFloat() / image.width.toFloat()
                val ratioY = h.toFloat() / image.height.toFloat()
                drawContext.canvas.nativeCanvas.scale(ratioX, ratioY)
                // The vertical offset is divided by ratioY because the canvas is scaled. This
                // leaves 2 units above the bars for the verification line when it is on.
                drawImage(
                    image, Offset(0F, 0f + if (item.lineVerification.value) 2f * pixels else 0f) / ratioY,
                    colorFilter = if (item.isHover.value || item.isPressed.value) ColorFilter.colorMatrix(ColorMatrix(alphamatrix)) else null
                )
                val paint = Paint()
                paint.color = backgroundColor.toArgb()
                // This scale multiplies onto the previous one, so the net horizontal factor is w /
                // textFont.width and the net vertical factor is 1. The caption therefore spans
                // exactly the bar width at its normal height.
                drawContext.canvas.nativeCanvas.scale(w / textFont.width / ratioX, 1f / ratioY)
                // The caption baseline sits 2 units below the bars, plus 2 more when the
                // verification line shifts them down.
                drawContext.canvas.nativeCanvas.drawTextLine(textFont, 0f, 2f * pixels + h + (if (item.lineVerification.value) 2f * pixels else 0f), paint)
            }
        }
    }
}

//Drawable Image
@Composable
fun drawImage(item: ImageItem) {
    // Draws a placeholder for an image item: a box from canvasModifier with white diagonal
    // hatching and a white outline. All four fields must be non-empty, and a non-numeric width or
    // height counts as 0 here.
    if (item.x.value.isNotEmpty() && item.y.value.isNotEmpty() &&
        item.width.value.isNotEmpty() && item.height.value.isNotEmpty()
    ) {
        val w = (item.width.value.toFloatOrNull() ?: 0f) * pixels
        val h = (item.height.value.toFloatOrNull() ?: 0f) * pixels
        Canvas (
            canvasModifier(item.x, item.y, item.width, item.height, mutableStateOf(0), item.orientation, item.isPressed, item.isHover)
        ) {
            // Both branches come to sizeX = w / 8 and sizeY = h / 8, the item's width and height
            // in units.
            val sizeX = (if (w >= h) w.coerceAtLeast(h) else w.coerceAtMost(h)) / 8f
            val sizeY = (if (w >= h) w.coerceAtMost(h) else w.coerceAtLeast(h)) / 8f
            // Hatching: line i starts on the top edge at x = i, moving down the right edge once i
            // passes sizeX. It ends on the left edge at y = i, moving along the bottom once i
            // passes sizeY. For a 4 × 3 unit box, i = 5 runs from (4, 1) to (2, 3) in units.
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
            // White outline 1 px inside the box edges.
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
    // Draws an editable rectangle item. Width is xEnd - x + 1 and height is yEnd - y, and both are
    // written back to the item: x 5, xEnd 20, y 3, yEnd 10 give width 16 and height 7. The four
    // fields must be non-empty, and all of them must parse as Int.
    if (item.x.value.isNotEmpty() && item.y.value.isNotEmpty() && item.xEnd.value.isNotEmpty() && item.yEnd.value.isNotEmpty()) {
        item.width.value = (item.xEnd.value.toInt() - item.x.value.toInt() + 1).toString()
        item.height.value = (item.yEnd.value.toInt() - item.y.value.toInt()).toString()
        val backgroundColor = if (item.isHover.value|| item.isPressed.value) AppColors.WHITE.value else AppColors.BLACK.value
        // The next three canvases draw nothing. Their modifiers only give the left, bottom and
        // right edges their gray or green hit areas, one unit thick, with alignment and
        // orientation fixed at 0. The left and right areas are height - 1 units tall, and the
        // bottom area sits at yEnd - 1.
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
        // Top-edge canvas, one unit tall and width units wide. It draws all four border lines,
        // which extend past its own height because Compose does not clip canvas drawing by
        // default.
        Canvas(
            canvasModifier(item.x, item.y, item.width, mutableStateOf("1"), mutableStateOf(0), mutableStateOf(0), item.isPressed, item.isHover)
        ) {
            rectDrawHorizontalTop(backgroundColor, item)
            // With height 0 or less, only the top line is drawn.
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
    // Encodes a value with ZXing's MultiFormatWriter and turns the bit matrix into an ALPHA_8 Skia
    // image. Set modules get alpha 255 and unset ones 0, so bars take the draw colour and spaces
    // stay transparent. The hints ask for no quiet zone, GS1 data, compact symbols, ISO-8859-1
    // text and square DataMatrix shapes.
    try {
        val writer = MultiFormatWriter()
        val hints = HashMap<EncodeHintType, Any>()
        hints[EncodeHintType.MARGIN] = 0
        hints[EncodeHintType.GS1_FORMAT] = true
        hints[EncodeHintType.DATA_MATRIX_COMPACT] = true
        hints[EncodeHintType.CHARACTER_SET] = "ISO-8859-1"
        hints[EncodeHintType.DATA_MATRIX_SHAPE] = SymbolShapeHint.FORCE_SQUARE
        hints[EncodeHintType.QR_COMPACT] = true
        val bitMatrix: BitMatrix = writer.encode(barcodeValue, format, width, height, hints)
        // One byte per module in row-major order; row y starts at y × matrix width.
        val pixelData = ByteArray(bitMatrix.width * bitMatrix.height)
        for (y in 0..<bitMatrix.height) {
            val offset = y * bitMatrix.width
            for (x in 0..<bitMatrix.width) {
                // -1 as a byte is 0xFF, full alpha.
                pixelData[offset + x] = if (bitMatrix[x, y]) (-1).toByte() else 0
            }
        }
        val imageInfo = ImageInfo(bitMatrix.width, bitMatrix.height, ColorType.ALPHA_8, ColorAlphaType.PREMUL)
        // The row stride equals the matrix width, since each row holds one byte per module.
        val skiaImg = SkiaImage.makeRaster(imageInfo, pixelData, bitMatrix.width)
        return skiaImg.toComposeImageBitmap()
    } catch (e: Throwable) {
        // Any failure, such as data the format cannot encode, gives a fully transparent bitmap of
        // the requested size, so the preview shows the box without bars.
        return ImageBitmap(width, height)
    }
}

/**
 * Keeps the window width in step with the preview pane. When the pane opens, the current width is
 * saved once and the window is widened by the label width in px plus 10, and later calls add any
 * pending addLabelArea. When the pane closes, the saved width is restored. windowSizeIsChanged
 * records whether the window is currently widened, so neither step runs twice.
 */
fun closeLabelPreview(labelSection: MutableState<LabelSectionInfo>, windowState: WindowState, selectedSection: SectionList? = SectionList.LABEL_FORMAT, originalWindowWidth: MutableState<Float>) {
    // Label width in units, or 58 when blank or non-numeric; 58 widens the window by 58 × 8 + 10 =
    // 474 dp.
    val width = labelSection.value.editedLabel.value.width.value.toIntOrNull() ?: 58
    // The preview is turned off whenever the section is not LABEL_FORMAT (null included) or the
    // tab is not PARAMETERS.
    if (selectedSection != SectionList.LABEL_FORMAT || labelSection.value.selectedTab.value != LabelSectionTabs.PARAMETERS) {
        labelSection.value.previewWindowState.value = false
    }
    if (labelSection.value.previewWindowState.value) {
        if (!labelSection.value.windowSizeIsChanged.value) {
            // Saved before widening so the close branch can restore it.
            originalWindowWidth.value = windowState.size.width.value
            windowState.size = DpSize((originalWindowWidth.value + (width * pixels + 10)).dp, windowState.size.height)
            labelSection.value.windowSizeIsChanged.value = true
        }
        // Extra width requested through addLabelArea is added in px, once, and then cleared to 0.
        if (labelSection.value.addLabelArea.value.toFloat() != 0f) {
            windowState.size = DpSize(windowState.size.width + (labelSection.value.addLabelArea.value.toFloat() * pixels).dp, windowState.size.height)
            labelSection.value.addLabelArea.value = 0f
        }
    } else {
        if (labelSection.value.windowSizeIsChanged.value) {
            windowState.size = DpSize(originalWindowWidth.value.dp, windowState.size.height)
            labelSection.value.windowSizeIsChanged.value = false
        }
    }
}

/**
 * Preview pixels per label unit; canvasModifier and closeLabelPreview also use it as dp per unit.
 */
const val pixels = 8

/**
 * Base font size that gives a 7 px digit cap height after calibration. getFont and the table
 * preview adjust it in place, and text and barcode drawing set the shared Font to multiples of it.
 */
var fontSize = 11.17f

/**
 * Loads the label font and calibrates fontSize for it, then returns a Font at the calibrated size.
 */
fun getFont(): Font {
    // The font chosen in the settings, when its file is in the label font folder; else the built-in one
    val chosenFont = File(labelPreviewFontFolder + defaultLabelPreviewFont.value)
    // The chosen file is used when it exists as a regular file. Otherwise the bundled resource
    // named by resString.labelFont is read from the classpath. The !! fails when the resource or
    // the typeface cannot be loaded.
    val typeFace: Typeface = FontMgr.default.makeFromData((if (chosenFont.isFile) chosenFont.readBytes() else Thread.currentThread().contextClassLoader
        .getResourceAsStream(resString.labelFont)!!.use { it.readAllBytes() }).let { Data.makeFromBytes(it) })!!
    val font = Font(typeFace)
    font.size = fontSize
    val pText = mutableStateOf(TextLine.make("0123456789", font))

    // Steps fontSize by 0.001 until the cap height of the digits, rounded to thousandths, is
    // exactly 7; a cap height of 7.0123 rounds to 7012 and lowers the size. The search starts from
    // the current fontSize, so once it is calibrated for this font the loop ends at once.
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
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
private fun canvasModifier(x: MutableState<String>, y: MutableState<String>, width: MutableState<String>, height: MutableState<String>,
                           align: MutableState<Int>, orientation: MutableState<Int>, isPressed: MutableState<Boolean>, isHover: MutableState<Boolean>
): Modifier {
    // Builds the box for one item: position, size, rotation, alignment and the hover, press and
    // double-click handlers. width and height are unit strings that must parse as numbers.
    val w = width.value.toFloat() * pixels
    val h = height.value.toFloat() * pixels
    // Items sit 2 units in to clear the frame: x 10 gives (10 + 2) × 8 = 96 dp, and a non-numeric
    // x counts as 0.
    val xOffset = (x.value.toIntOrNull()?.plus(2) ?: 2).dp * pixels
    val yOffset = (y.value.toIntOrNull()?.plus(2) ?: 2).dp * pixels
    // Align 1 shifts the box left by half its width, and align 2 by its width less one unit, so x
    // marks the centre or the last unit.
    val alignment = when (align.value) {
        1 -> -(w / 2).dp
        2 -> -(w - pixels).dp
        else -> 0.dp
    }
    // rotate turns everything after it about the box centre, so the offsets that follow move along
    // the rotated axes. For orientation 1 (90°) with w 80 and h 16, those offsets are 32 and 48
    // dp. A double-click cycles orientation 0, 1, 2, 3 and back to 0.
    return Modifier.offset(xOffset, yOffset)
        .width(w.dp)
        .height(h.dp)
        .rotate(orientation.value.toFloat() * 90f)
        .offset(alignment, 0.dp)
        .offset(
            when (orientation.value) {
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
            // Pressed follows the first pointer change, and release clears it. Together with
            // hover, this picks the gray or green background here and the item's draw colours.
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
            // Hover is set on pointer enter and cleared on exit.
            isHover.value = true
        }
        .onPointerEvent(PointerEventType.Exit) {
            isHover.value = false
        }
}

/**
 * Top border line along y = 0, the item's width in px long.
 */
private fun DrawScope.rectDrawHorizontalTop(backgroundColor: Color, item: GraphicItem) {
    drawLine(backgroundColor, Offset(0f, 0f), Offset(item.width.value.toFloat() * pixels, 0f))
}

/**
 * Bottom border line at the item's height in px.
 */
private fun DrawScope.rectDrawHorizontalBottom(backgroundColor: Color, item: GraphicItem) {
    drawLine(backgroundColor, Offset(0f, item.height.value.toFloat() * pixels), Offset(item.width.value.toFloat() * pixels, item.height.value.toFloat() * pixels))
}

/**
 * Left border line from the top down to the item's height.
 */
private fun DrawScope.rectDrawVerticalLeft(backgroundColor: Color, item: GraphicItem) {
    drawLine(backgroundColor, Offset(0f, 0f), Offset(0f, item.height.value.toFloat() * pixels))
}

/**
 * Right border line at x = width; its colour follows the same hover and press rule as the others,
 * read from the item.
 */
private fun DrawScope.rectDrawVerticalRight(item: GraphicItem) {
    drawLine(
        if (!item.isHover.value && !item.isPressed.value) AppColors.BLACK.value else AppColors.WHITE.value,
        Offset(item.width.value.toFloat() * pixels, 0f),
        Offset(item.width.value.toFloat() * pixels, item.height.value.toFloat() * pixels)
    )
}

// Предпросмотр этикетки программы Scale Driver Test (002): параметры формата в таблицах

/**
 * Создание окна предпросмотра печати этикетки.
 */
@Composable
fun labelPreview(
    labelSection: MutableState<LabelSectionInfo>,
    imageSize: List<Size>,
    textList: List<String>
) {
    // Table-driven preview. textList is read by index 0 to 36 (0–20 for the main text fields,
    // 21–35 for the extra ones, 36 for the barcode value) and imageSize by index 0 to 3, so they
    // need at least 37 and 4 entries. Everything is drawn in a top-left Column with absolute
    // offsets: background, texts, images, rectangle, then barcode.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.WHITE.value),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .weight(1f, true)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // одна единица координат этикетки равна 8 пикселям предпросмотра
            val pixels = 8
            // Reference string whose cap height the calibration below measures.
            val etalonNumbers = "0123456789"

            // The label format is looked up by its second code, and an unknown format gives width
            // 58. Height comes from paperLength, then from the format, then 30.
            val type = LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)
            val weight = type?.labelWidth?.toFloat() ?: 58f
            //Если значение высоты этикетки не указано, установить значение для выбранного типа.
            val height = labelSection.value.paperLength.value.toFloatOrNull()
                ?: LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)?.labelHight?.toFloat() ?: 30f

            //создание прямоугольника
            drawLabelBackground(weight, height, pixels)

            // The font is read from the classpath once and remembered. If there is no context
            // class loader, or the resource is missing, this throws.
            val font = remember {
                val fileBytes = Thread.currentThread().contextClassLoader!!.getResourceAsStream("font/ArameMono.ttf")
                    .use { it.readAllBytes() }
                val typeFace = FontMgr.default.makeFromData(Data.makeFromBytes(fileBytes))!!
                Font(typeFace)
            }
            // The remembered Font is reset to the shared base size on every composition, before
            // calibration.
            font.size = fontSize

            // Same calibration as getFont, run on this font in each composition; when fontSize
            // already gives 7.000 for it, the loop does not step.
            var line = TextLine.make(etalonNumbers, font)
            //подбор размера шрифта, при котором высота заглавных цифр равна 7
            while (round(line.capHeight * 1000) != 7000.0f) {
                if (round(line.capHeight * 1000) > 7000.0f) {
                    fontSize -= 0.001f
                    font.size = fontSize
                } else {
                    fontSize += 0.001f
                    font.size = fontSize
                }
                line = TextLine.make(etalonNumbers, font)
            }

            //рисуем основные параметры печати этикетки
            labelSection.value.mainLabelParameters.value.apply {
                // maxLen sets only the gray backdrop width, the font width times maxLen; the item
                // name gets room for 28 characters.
                drawString(
                    itemNamePosition.value,
                    mutableStateOf(textList[0]),
                    font,
                    28,
                    pixels
                )

                drawString(
                    storeNamePosition.value,
                    mutableStateOf(textList[1]),
                    font,
                    28,
                    pixels
                )

                drawString(
                    datePosition.value,
                    mutableStateOf(textList[2]),
                    font,
                    8,
                    pixels
                )

                drawString(
                    timePosition.value,
                    mutableStateOf(textList[3]),
                    font,
                    8,
                    pixels
                )

                drawString(
                    expirationDatePosition.value,
                    mutableStateOf(textList[4]),
                    font,
                    8,
                    pixels
                )

                drawString(
                    massPosition.value,
                    mutableStateOf(textList[5]),
                    font,
                    9,
                    pixels
                )

                drawString(
                    tarePosition.value,
                    mutableStateOf(textList[6]),
                    font,
                    11,
                    pixels
                )

                drawString(
                    pricePosition.value,
                    mutableStateOf(textList[7]),
                    font,
                    10,
                    pixels
                )

                drawString(
                    labelNumberPosition.value,
                    mutableStateOf(textList[8]),
                    font,
                    4,
                    pixels
                )

                drawString(
                    scaleNumberPosition.value,
                    mutableStateOf(textList[9]),
                    font,
                    2,
                    pixels
                )

                drawString(
                    groupCodePosition.value,
                    mutableStateOf(textList[10]),
                    font,
                    13,
                    pixels
                )

                drawString(
                    messagePosition.value,
                    mutableStateOf(textList[11]),
                    font,
                    50,
                    pixels
                )

                drawString(
                    costPosition.value,
                    mutableStateOf(textList[12]),
                    font,
                    10,
                    pixels
                )

                drawString(
                    labelPackedPosition.value,
                    mutableStateOf(textList[13]),
                    font,
                    9,
                    pixels
                )

                drawString(
                    labelSellByPosition.value,
                    mutableStateOf(textList[14]),
                    font,
                    8,
                    pixels
                )

                drawString(
                    labelMassPosition.value,
                    mutableStateOf(textList[15]),
                    font,
                    5,
                    pixels
                )

                drawString(
                    labelPricePosition.value,
                    mutableStateOf(textList[16]),
                    font,
                    12,
                    pixels
                )

                drawString(
                    labelCostPosition.value,
                    mutableStateOf(textList[17]),
                    font,
                    5,
                    pixels
                )

                drawString(
                    PLUPosition.value,
                    mutableStateOf(textList[18]),
                    font,
                    5,
                    pixels
                )

                drawString(
                    codePosition.value,
                    mutableStateOf(textList[19]),
                    font,
                    5,
                    pixels
                )

                drawString(
                    sumOperationsAmountPosition.value,
                    mutableStateOf(textList[20]),
                    font,
                    4,
                    pixels
                )
            }

            //рисуем дополнительные параметры печати этикетки
            labelSection.value.extraLabelParameters.value.apply {
                // Extra parameters use indexes 21 to 35, and the text1–text5 fields get
                // 30-character backdrops.
                drawString(
                    expirationDaysPosition.value,
                    mutableStateOf(textList[21]),
                    font,
                    8,
                    pixels
                )

                drawString(
                    manufacturingDatePosition.value,
                    mutableStateOf(textList[22]),
                    font,
                    8,
                    pixels
                )

                drawString(
                    grossWeightPosition.value,
                    mutableStateOf(textList[23]),
                    font,
                    9,
                    pixels
                )

                drawString(
                    netWeightPosition.value,
                    mutableStateOf(textList[24]),
                    font,
                    9,
                    pixels
                )

                drawString(
                    grossEquivalentValuePosition.value,
                    mutableStateOf(textList[25]),
                    font,
                    9,
                    pixels
                )

                drawString(
                    labelExpirationDaysPosition.value,
                    mutableStateOf(textList[26]),
                    font,
                    13,
                    pixels
                )

                drawString(
                    labelManufacturingDatePosition.value,
                    mutableStateOf(textList[27]),
                    font,
                    11,
                    pixels
                )

                drawString(
                    labelGrossWeightPosition.value,
                    mutableStateOf(textList[28]),
                    font,
                    12,
                    pixels
                )

                drawString(
                    text1Position.value,
                    mutableStateOf(textList[29]),
                    font,
                    30,
                    pixels
                )

                drawString(
                    text2Position.value,
                    mutableStateOf(textList[30]),
                    font,
                    30,
                    pixels
                )

                drawString(
                    text3Position.value,
                    mutableStateOf(textList[31]),
                    font,
                    30,
                    pixels
                )

                drawString(
                    text4Position.value,
                    mutableStateOf(textList[32]),
                    font,
                    30,
                    pixels
                )

                drawString(
                    text5Position.value,
                    mutableStateOf(textList[33]),
                    font,
                    30,
                    pixels
                )

                drawString(
                    inscrLabelNumber.value,
                    mutableStateOf(textList[34]),
                    font,
                    2,
                    pixels
                )

                drawString(
                    inscrScalesNumber.value,
                    mutableStateOf(textList[35]),
                    font,
                    2,
                    pixels
                )
            }

            //создание картинок (Картинка 1, 2 в mainLabelParameters)
            drawImage(
                labelSection.value.mainLabelParameters.value.image1Position.value,
                imageSize[0],
                pixels
            )
            // Image 2 uses imageSize[1]; images 3 and 4 come from extraLabelParameters with sizes
            // 2 and 3.
            drawImage(
                labelSection.value.mainLabelParameters.value.image2Position.value,
                imageSize[1],
                pixels
            )
            //(Картинка 3, 4 в extraLabelParameters)
            drawImage(
                labelSection.value.extraLabelParameters.value.image3Position.value,
                imageSize[2],
                pixels
            )
            drawImage(
                labelSection.value.extraLabelParameters.value.image4Position.value,
                imageSize[3],
                pixels
            )

            //рисуем прямоугольник
            rectDraw(
                labelSection.value.mainLabelParameters.value.rectUpperLeftCornerPosition.value,
                labelSection.value.mainLabelParameters.value.rectLowerRightCornerPosition.value,
                pixels
            )

            //рисуем штрих код
            barcodeDraw(
                labelSection.value.mainLabelParameters.value.EAN13Position.value,
                labelSection.value.printingEAN13,
                mutableStateOf(textList[36]),
                font,
                pixels,
            )
        }
    }
}

//картинка
@Composable
fun drawImage(param: LabelParametersValue, size: Size, pixels: Int) {
    // Draws an image placeholder: a light gray box of the given size in units, outlined in black,
    // at x and y offset by 2 units. A y of "0" or any empty field skips it. Example: x 4, y 6 and
    // size 10 × 5 give a box from (48, 64) to (128, 104) px.
    if (
        param.x.value.isNotEmpty() &&
        param.y.value.isNotEmpty() &&
        param.y.value.toInt() != 0
    ) {
        Canvas(modifier = Modifier) {
            drawRect(
                Color.LightGray,
                Offset(
                    (param.x.value.toFloat() + 2) * pixels,
                    (param.y.value.toFloat() + 2) * pixels
                ),
                Size(
                    size.width * pixels,
                    size.height * pixels
                )
            )

            drawLine(
                Color.Black,
                Offset(
                    (param.x.value.toFloat() + 2) * pixels,
                    (param.y.value.toFloat() + 2) * pixels
                ),
                Offset(
                    (param.x.value.toFloat() + 2 + size.width) * pixels,
                    (param.y.value.toFloat() + 2) * pixels
                ),
            )

            drawLine(
                Color.Black,
                Offset(
                    (param.x.value.toFloat() + 2) * pixels,
                    (param.y.value.toFloat() + 2 + size.height) * pixels
                ),
                Offset(
                    (param.x.value.toFloat() + 2 + size.width) * pixels,
                    (param.y.value.toFloat() + 2 + size.height) * pixels
                ),
            )

            drawLine(
                Color.Black,
                Offset(
                    (param.x.value.toFloat() + 2) * pixels,
                    (param.y.value.toFloat() + 2) * pixels
                ),
                Offset(
                    (param.x.value.toFloat() + 2) * pixels,
                    (param.y.value.toFloat() + 2 + size.height) * pixels
                ),
            )

            drawLine(
                Color.Black,
                Offset(
                    (param.x.value.toFloat() + 2 + size.width) * pixels,
                    (param.y.value.toFloat() + 2) * pixels
                ),
                Offset(
                    (param.x.value.toFloat() + 2 + size.width) * pixels,
                    (param.y.value.toFloat() + 2 + size.height) * pixels
                ),
            )
        }
    }
}

//фон этикетки: рамка и сетка
@Composable
fun drawLabelBackground(weight: Float, height: Float, pixels: Int) {
    // Same frame and grid as the other drawLabelBackground, with the band thickness taken from
    // pixels; with 8 the two differ only in colours.
    Canvas(modifier = Modifier) {
        drawRect(Color.LightGray, Offset(0f, 0f), Size(weight * pixels, 2f * pixels))
        drawRect(Color.LightGray, Offset(0f, 0f), Size(2f * pixels, height * pixels))
        drawRect(
            Color.LightGray,
            Offset(0f, (height - 2f) * pixels),
            Size(weight * pixels, 2f * pixels)
        )
        drawRect(
            Color.LightGray,
            Offset((weight - 2f) * pixels, 0f),
            Size(2f * pixels, height * pixels)
        )
        for (i in 0..height.toInt()) {
            drawLine(
                Color(0xffE5E5E5.toInt()),
                Offset(0f * pixels, i.toFloat() * pixels),
                Offset(weight * pixels, i.toFloat() * pixels)
            )
        }
        for (i in 0..weight.toInt()) {
            drawLine(
                Color(0xffE5E5E5.toInt()),
                Offset(i.toFloat() * pixels, 0f * pixels),
                Offset(i.toFloat() * pixels, height * pixels)
            )
        }
    }
}

//вывод строки с подложкой
@Composable
fun drawString(
    param: LabelParametersValue,
    str: MutableState<String>,
    font: Font,
    maxLen: Int,
    pixels: Int
) {
    // Draws one table text field in two passes: gray backdrops for every line, then the text.
    // Nothing is drawn unless x and y are non-empty and the field is enabled.
    if (
        param.x.value.isNotEmpty() && param.y.value.isNotEmpty() &&
        param.enabled.value == true
    ) {
        // An unknown font number falls back to TYPE0.
        val paramFont = mutableStateOf(
            FontType.getByCodeOrNull(param.fontNumber.value)
                ?: FontType.TYPE0
        )

        //преобразование шрифта к шрифту принтера
        font.size = fontSize * (paramFont.value.height / pixels)

        // Default Paint, which is black, used for the text.
        val paint = Paint()
        val paint1 = Paint()
        paint1.color = 0xFFCD853F.toInt()

        val partStr = str.value.split("\n")

        // Backdrop pass: each line gets a box maxLen characters wide, whatever its text length.
        // LEFT starts it at (x + 2) × 8, RIGHT ends it at (x + 3) × 8 and CENTRE centres it on (x
        // + 2) × 8; any other align code puts it at 0. Example: x 10, width 12 and maxLen 5 give a
        // 60 px box starting at 96, 44 or 66.
        partStr.forEachIndexed { index, s ->
            //ширина поля перед началом отрисовки
            val actualXForRect: Float
            val scaleXSize = paramFont.value.width * maxLen
            when (param.align.value) {
                AlignType.LEFT.code -> {
                    actualXForRect = (param.x.value.toInt() + 2) * pixels.toFloat()
                }
                AlignType.RIGHT.code -> {
                    actualXForRect = (param.x.value.toInt() + 3) * pixels.toFloat() - (scaleXSize)
                }
                AlignType.CENTRE.code -> {
                    actualXForRect = (param.x.value.toInt() + 2) * pixels.toFloat() - (scaleXSize / 2)
                }
                else -> actualXForRect = 0f
            }

            // Row top of line index: one font height per line below (y + 2) × 8.
            val actualY = (param.y.value.toInt() + 2) * pixels + (paramFont.value.height * index)

            Canvas(modifier = Modifier) {
                drawRect(
                        Color.LightGray,
                        Offset(
                            actualXForRect,
                            actualY.toFloat()
                        ),
                        Size(
                            scaleXSize.toFloat(),
                            paramFont.value.height.toFloat()
                        )
                    )
            }
        }

        // Text pass, run after all the backdrops so that no later backdrop covers an earlier line.
        partStr.forEachIndexed { index, line ->
            val lineTextLine = TextLine.make(line, font)

            //коэффициент растяжения текста по горизонтали
            val scaleX = paramFont.value.width / (lineTextLine.width / line.length)

            // Positions are divided by scaleX because the canvas is stretched by it. RIGHT and
            // CENTRE subtract the full or half unstretched text width, which after stretching
            // lines the text up with the backdrop edge or centre.
            val actualX: Float
            when (param.align.value) {
                AlignType.LEFT.code -> {
                    actualX = (param.x.value.toInt() + 2) * pixels / scaleX
                }
                AlignType.RIGHT.code -> {
                    actualX = (param.x.value.toInt() + 3) * pixels / scaleX - lineTextLine.width
                }
                AlignType.CENTRE.code -> {
                    actualX = (param.x.value.toInt() + 2) * pixels / scaleX - (lineTextLine.width / 2)
                }
                else -> actualX = 0f
            }

            // Baseline at the bottom of the line's row.
            val actualY = (param.y.value.toInt() + 2) * pixels +
                    (paramFont.value.height * (index + 1))

            // Each line gets its own Canvas, so its scale starts fresh and uses that line's own
            // stretch.
            Canvas(modifier = Modifier) {
                drawContext.canvas.nativeCanvas.scale(scaleX, 1f)
                drawContext.canvas.nativeCanvas.drawTextLine(
                    lineTextLine,
                    actualX,
                    actualY.toFloat(),
                    paint
                )
            }
        }
    }
}

//рисуем прямоугольник, если введены координаты
@Composable
fun rectDraw(
    topLeft: LabelParametersValue,
    bottomRight: LabelParametersValue,
    pixels: Int
) {
    // Draws the table rectangle as four black lines between the two corners, each offset by 2
    // units; both corners must be filled in and enabled. Corners (1, 1) and (10, 5) give lines
    // between (24, 24) and (96, 56) px.
    if (
        topLeft.x.value.isNotEmpty() && topLeft.y.value.isNotEmpty() &&
        bottomRight.x.value.isNotEmpty() && bottomRight.y.value.isNotEmpty() &&
        topLeft.enabled.value == true && bottomRight.enabled.value == true
    ) {
        Canvas(modifier = Modifier) {
            drawLine(
                Color.Black,
                Offset(
                    (topLeft.x.value.toFloat() + 2) * pixels,
                    (topLeft.y.value.toFloat() + 2) * pixels
                ),
                Offset(
                    (bottomRight.x.value.toFloat() + 2) * pixels,
                    (topLeft.y.value.toFloat() + 2) * pixels
                )
            )

            drawLine(
                Color.Black,
                Offset(
                    (topLeft.x.value.toFloat() + 2) * pixels,
                    (bottomRight.y.value.toFloat() + 2) * pixels
                ),
                Offset(
                    (bottomRight.x.value.toFloat() + 2) * pixels,
                    (bottomRight.y.value.toFloat() + 2) * pixels
                )
            )

            drawLine(
                Color.Black,
                Offset(
                    (topLeft.x.value.toFloat() + 2) * pixels,
                    (topLeft.y.value.toFloat() + 2) * pixels
                ),
                Offset(
                    (topLeft.x.value.toFloat() + 2) * pixels,
                    (bottomRight.y.value.toFloat() + 2) * pixels
                )
            )

            drawLine(
                Color.Black,
                Offset(
                    (bottomRight.x.value.toFloat() + 2) * pixels,
                    (topLeft.y.value.toFloat() + 2) * pixels
                ),
                Offset(
                    (bottomRight.x.value.toFloat() + 2) * pixels,
                    (bottomRight.y.value.toFloat() + 2) * pixels
                )
            )
        }
    }
}

//рисуем штрих-код
@Composable
fun barcodeDraw(
    barcodeParam: LabelParametersValue,
    lineParam: MutableState<Boolean>,
    str: MutableState<String>,
    font: Font,
    pixels: Int,
) {
    // Draws the table EAN-13 barcode: a gray backdrop 25 units wide, bars encoded at 37 units and
    // scaled down to 25, an optional verification line, and the value as a caption under the bars.
    // x, y and h must be filled in and the field enabled.
    if (
        barcodeParam.x.value.isNotEmpty() && barcodeParam.y.value.isNotEmpty() &&
        barcodeParam.h.value.isNotEmpty() &&
        barcodeParam.enabled.value == true
    ) {
        //данные для перерасчета
        val barcodeWidthWithOutScale = 37 * pixels
        // Bars are encoded at 296 px and drawn at 200, a horizontal factor of 200 / 296 ≈ 0.676.
        val barcodeWidth = 25 * pixels

        font.size = fontSize * 2

        val barLine = TextLine.make(str.value, font)

        val paint = Paint()

        //перерасчетные данные
        val scaleX = barcodeWidth.toFloat() / barcodeWidthWithOutScale

        //актуальные параметры барлинии
        val actualX = (barcodeParam.x.value.toFloat() + 2) * pixels
        val actualY = (barcodeParam.y.value.toFloat() + 2) * pixels
        // Bar height leaves out one unit, plus two more for the verification line: h 10 with the
        // line gives (10 - 1 - 2) × 8 = 56 px.
        val actualH = (barcodeParam.h.value.toInt() - 1 - (if (lineParam.value) 2 else 0)) * pixels

        Canvas(modifier = Modifier) {
            // The backdrop covers h + 1 units from the top.
            drawRect(
                Color.LightGray,
                Offset(
                    actualX,
                    actualY
                ),
                Size(
                    barcodeWidth.toFloat(),
                    (barcodeParam.h.value.toInt() + 1) * pixels.toFloat()
                )
            )

            // Verification line one unit below the top edge.
            if (lineParam.value) {
                drawLine(
                    Color.Black,
                    Offset(actualX, actualY + pixels),
                    Offset(actualX + barcodeWidth, actualY + pixels),
                )
            }
            // After this scale, the image x is divided by scaleX so it lands at actualX, and the
            // bars shift down 2 units when the line is on.
            drawContext.canvas.nativeCanvas.scale(scaleX, 1f)

            // No bars are drawn when the reserved rows leave no height.
            if (actualH > 0) {
                drawImage(
                    getBarcodeImage(
                        str.value.replace(" ", ""),
                        barcodeWidthWithOutScale,
                        actualH
                    ),
                    Offset(actualX / scaleX, actualY + (if (lineParam.value) 2 * pixels else 0))
                )
            }
        }


        // A separate Canvas, so the caption scale does not stack on the bar scale; it stretches
        // the caption to exactly 200 px.
        Canvas(modifier = Modifier) {
            drawContext.canvas.nativeCanvas.scale(
                barcodeWidth / barLine.width,
                1f
            )

            // The baseline is one unit below the bars' end with the verification line and one unit
            // above it without, plus 24 px. With y 3, h 10 and the line, that is 40 + 56 + 8 + 24
            // = 128.
            drawContext.canvas.nativeCanvas.drawTextLine(
                barLine,
                actualX / (barcodeWidth / barLine.width),
                actualY + actualH + (if (lineParam.value) 1 else -1) * pixels + 24,
                paint
            )
        }
    }
}

/**
 * Возвращает изображение штрих-кода.
 * Параметры [widthPixels] и [heightPixels] задают размер изображения в пикселях.
 * */
private fun getBarcodeImage(barcodeValue: String, widthPixels: Int, heightPixels: Int): ImageBitmap {
    // EAN-13 encoder with no quiet zone. When the requested width is at least the symbol's own
    // width, ZXing returns a matrix of exactly widthPixels × heightPixels, matching the raster
    // built below.
    val multiFormatWriter = EAN13Writer()
    val writeResultHints: MutableMap<EncodeHintType, Any> = EnumMap(EncodeHintType::class.java)
    // бордюры нет
    writeResultHints[EncodeHintType.MARGIN] = 0
    val matrix = multiFormatWriter.encode(
        barcodeValue,
        BarcodeFormat.EAN_13,
        widthPixels,
        heightPixels,
        writeResultHints
    )
    // One byte per module, 0xFF for a bar and 0 for a space, in row-major order with rows
    // matrix.width bytes long.
    val bytes = ByteArray(matrix.width * matrix.height)
    for (y in 0 until matrix.height) {
        val offset = y * matrix.width
        for (x in 0 until matrix.width) {
            bytes[offset + x] = if (matrix[x, y]) 0xFF.toByte() else 0x00.toByte()
        }
    }
    // ALPHA_8 raster, so bars take the draw colour and spaces are transparent.
    return SkiaImage.makeRaster(
        ImageInfo(
            widthPixels,
            heightPixels,
            ColorType.ALPHA_8,
            ColorAlphaType.PREMUL
        ),
        bytes,
        widthPixels
    ).toComposeImageBitmap()
}
