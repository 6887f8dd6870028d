/*
 * Draws a preview of a printed label in Compose: a gridded sheet, gray boxes with stretched text
 * for each enabled field, image placeholders, an optional outline rectangle and an EAN-13 barcode.
 * labelPreview sizes the sheet from the label format and tunes the top-level fontSize until the
 * cap height rounds to 7. It then calls the helpers in a fixed order, so later drawings cover
 * earlier ones. Every helper maps label units to pixels as (coordinate + 2) × pixels, which places
 * content inside the 2-unit border band. All text helpers share one Skia Font and set its size
 * before measuring. textList is read at indices 0 to 36, imageSize at 0 to 3.
 */
package ru.obmenia.section.label

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.oned.EAN13Writer
import java.util.EnumMap
import kotlin.math.round
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Data
import org.jetbrains.skia.Font
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Paint
import org.jetbrains.skia.TextLine
import org.jetbrains.skia.Typeface
import ru.obmenia.main.AlignType
import ru.obmenia.main.AppColors
import ru.obmenia.main.FontType
import ru.obmenia.main.LabelFormatType

/**
 * Базовый размер шрифта предпросмотра.
 * Подбирается так, чтобы высота заглавных цифр была равна 7.
 */
var fontSize = 11.17f

/**
 * Создание окна предпросмотра печати этикетки.
 */
@Composable
fun labelPreview(
    labelSection: MutableState<LabelSectionInfo>,
    imageSize: List<Size>,
    textList: List<String>
) {
    // The Row fills the window with a white background and centres its single Column vertically.
    // The Column takes all remaining width through weight and hosts every Canvas drawn below.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.WHITE.value),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Every Canvas in this Column is created with a bare Modifier and no size, so each takes
        // zero space and they all share the Column's top-left corner as origin. This is why the
        // helpers can use absolute label coordinates, and why composition order decides which
        // drawing lies on top.
        Column(
            modifier = Modifier
                .weight(1f, true)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // одна единица координат этикетки равна 8 пикселям предпросмотра
            val pixels = 8
            // Reference string that the calibration loop below measures.
            val etalonNumbers = "0123456789"

            // The format is looked up by its second code. When no format matches, the width falls
            // back to 58 and the height to 30 label units.
            val type = LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)
            // Label width in units, kept in a value named weight. With 8 px per unit, the default
            // 58 gives a 464 px wide sheet.
            val weight = type?.labelWidth ?: 58f
            //Если значение высоты этикетки не указано, установить значение для выбранного типа.
            val height = labelSection.value.paperLength.value.toFloatOrNull()
                ?: LabelFormatType.findBySecondCode(labelSection.value.labelFormat.value)?.labelHight ?: 30f

            //создание прямоугольника
            drawLabelBackground(weight, height, pixels)

            // The font file is read from the classpath on every composition. The !! throws if
            // there is no context class loader, and use closes the stream once its bytes are read.
            val fileBytes = Thread.currentThread().contextClassLoader!!.getResourceAsStream("font/ArameMono.ttf")
                .use { it.readAllBytes() }
            // Builds a Skia typeface from the raw font bytes so that all text metrics below come
            // from this font file.
            val typeFace = Typeface.makeFromData(Data.makeFromBytes(fileBytes))
            val font = Font(typeFace)
            // Starts from the current value of the top-level fontSize. That value keeps the result
            // of the previous calibration, so on later compositions the loop below usually ends at
            // once or after a few steps.
            font.size = fontSize

            // A TextLine keeps the metrics it was shaped with, so it must be rebuilt after every
            // size change.
            var line = TextLine.make(etalonNumbers, font)
            //подбор размера шрифта, при котором высота заглавных цифр равна 7
            while (round(line.capHeight * 1000) != 7000.0f) {
                // Cap height is compared in thousandths, so the loop stops once round(capHeight ×
                // 1000) equals 7000. Example: a cap height of 7.0012 gives 7001, which is above
                // 7000, so the size shrinks by 0.001.
                if (round(line.capHeight * 1000) > 7000.0f) {
                    // The new value is written to the top-level fontSize, not to a local.
                    // drawString and barcodeDraw scale from fontSize, so they see the calibrated
                    // value.
                    fontSize -= 0.001f
                    font.size = fontSize
                } else {
                    // Same 0.001 step, upward, when the cap height is below 7.
                    fontSize += 0.001f
                    font.size = fontSize
                }
                // Remeasures at the new size, so the loop condition tests the current size.
                line = TextLine.make(etalonNumbers, font)
            }

            //рисуем основные параметры печати этикетки
            labelSection.value.mainLabelParameters.value.apply {
                // A field is drawn only when its position is filled and enabled. The fourth
                // argument is the field width in characters and sizes the gray background box.
                // Example: the item name gets 28 characters, so with a printer character width of
                // 8 px its box is 224 px wide. Each call is tied to one fixed textList index.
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
                // Extra parameters follow the same scheme and continue textList from index 21;
                // text1 to text5 get 30-character boxes.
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
            // Like all four image slots, this one is drawn after the text fields, so its box
            // covers any text it overlaps. Its width and height in label units come from the
            // matching imageSize entry.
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
            // The fourth slot reads imageSize[3], so imageSize must hold at least four entries.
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
    // A slot is shown only when both coordinates are filled and y is not 0; this helper does not
    // read the enabled flag. y must parse as a whole number here, or toInt throws
    // NumberFormatException.
    if (
        param.x.value.isNotEmpty() &&
        param.y.value.isNotEmpty() &&
        param.y.value.toInt() != 0
    ) {
        // The top-left corner is at (x + 2, y + 2) units. Example: x = 5 and y = 10 with pixels =
        // 8 give (56, 96) px.
        Canvas(modifier = Modifier) {
            // Gray fill of size.width × size.height units. The four black lines that follow trace
            // its top, bottom, left and right edges.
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

            // Top edge, running from the corner across size.width units.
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
    // Four gray bands, each 2 units thick, run along the top, left, bottom and right edges of a
    // weight × height sheet; these bands are why every other helper adds 2 to its coordinates.
    // Example: a 58 × 30 label gives a 464 × 240 px sheet with 16 px bands.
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
        // Horizontal grid lines at every whole unit from 0 to height inclusive, so a height of 30
        // gives 31 lines. toInt truncates, so for a height of 30.5 the last line sits at 30.
        for (i in 0..height.toInt()) {
            drawLine(
                Color(0xffE5E5E5.toInt()),
                Offset(0f * pixels, i.toFloat() * pixels),
                Offset(weight * pixels, i.toFloat() * pixels)
            )
        }
        // Vertical grid lines at each whole unit across the width, each spanning the full sheet
        // height.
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
    // Nothing is drawn unless both coordinates are non-empty and enabled is exactly true. x and y
    // must then parse as integers.
    if (
        param.x.value.isNotEmpty() && param.y.value.isNotEmpty() &&
        param.enabled.value == true
    ) {
        // Unknown or missing font numbers fall back to FontType.TYPE0. The type's width and height
        // are used directly as pixel sizes, for both the boxes and the text. The font size is
        // fontSize × height / pixels, so the calibrated cap height of 7 scales with the printer
        // font: a height of 16 doubles the size and gives a cap height near 14 px.
        val paramFont = mutableStateOf(
            FontType.getByCodeOrNull(param.fontNumber.value)
                ?: FontType.TYPE0
        )

        //преобразование шрифта к шрифту принтера
        font.size = fontSize * (paramFont.value.height / pixels)

        // Text is drawn with a default Skia Paint, which is opaque black.
        val paint = Paint()
        val paint1 = Paint()
        paint1.color = 0xFFCD853F.toInt()

        // Each newline-separated part becomes its own row, one font height below the previous one.
        // An empty string still yields one part.
        val partStr = str.value.split("\n")

        // The first pass draws only the gray boxes, one per row, so all of them are painted before
        // any text of this field.
        partStr.forEachIndexed { index, s ->
            //ширина поля перед началом отрисовки
            val actualXForRect: Float
            // The box width is the printer character width × maxLen and does not depend on the
            // actual text length.
            val scaleXSize = paramFont.value.width * maxLen
            // Alignment decides which point of the box sits at the field's x. LEFT puts its left
            // edge at x + 2 units, RIGHT puts its right edge at x + 3 units, and CENTRE puts its
            // middle at x + 2 units. An unknown code puts the box at pixel 0. Example: RIGHT with
            // x = 10, width 8 and maxLen 5 gives 13 × 8 − 40 = 64 px.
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

            // Row tops step down by one font height per line index, starting at y + 2 units.
            val actualY = (param.y.value.toInt() + 2) * pixels + (paramFont.value.height * index)

            // The box gets its own zero-size Canvas, so the horizontal scale applied to the text
            // below does not touch it.
            Canvas(modifier = Modifier) {
                drawRect(
                        Color.LightGray,
                        Offset(
                            actualXForRect,
                            actualY
                        ),
                        Size(
                            scaleXSize,
                            paramFont.value.height
                        )
                    )
            }
        }

        // The second pass draws the text rows over the boxes. Each row is shaped with the shared
        // font and stretched by scaleX, which is the printer character width divided by the
        // average glyph advance, so every character takes the printer font's width. Example: a
        // width of 10 px against an advance of 5 px gives scaleX = 2.
        partStr.forEachIndexed { index, line ->
            val lineTextLine = TextLine.make(line, font)

            //коэффициент растяжения текста по горизонтали
            val scaleX = paramFont.value.width / (lineTextLine.width / line.length)

            // x is divided by scaleX because the canvas is scaled by scaleX before drawing.
            // Example: LEFT with x = 10 and scaleX = 2 gives 96 / 2 = 48, which the scale maps
            // back to 96 px.
            val actualX: Float
            when (param.align.value) {
                AlignType.LEFT.code -> {
                    actualX = (param.x.value.toInt() + 2) * pixels / scaleX
                }
                AlignType.RIGHT.code -> {
                    // The text width is subtracted in unscaled units, so after scaling the right
                    // end of the text lands at x + 3 units, on the right edge of its box.
                    actualX = (param.x.value.toInt() + 3) * pixels / scaleX - lineTextLine.width
                }
                AlignType.CENTRE.code -> {
                    // Half the unscaled width is subtracted, which centres the scaled text on x +
                    // 2 units.
                    actualX = (param.x.value.toInt() + 2) * pixels / scaleX - (lineTextLine.width / 2)
                }
                else -> actualX = 0f
            }

            // The baseline sits one font height below the row top, on the bottom edge of the
            // matching gray box; row 0 uses index + 1 = 1.
            val actualY = (param.y.value.toInt() + 2) * pixels +
                    (paramFont.value.height * (index + 1))

            Canvas(modifier = Modifier) {
                // The scale applies to the rest of this draw block only (saved and restored, so the
                // nodes drawn after it stay unscaled). The background rectangles were drawn in
                // separate Canvases and stay unscaled.
                drawContext.canvas.nativeCanvas.save()
                drawContext.canvas.nativeCanvas.scale(scaleX, 1f)
                // Skia draws the TextLine with its baseline at (actualX, actualY) in the scaled
                // coordinates.
                drawContext.canvas.nativeCanvas.drawTextLine(
                    lineTextLine,
                    actualX,
                    actualY,
                    paint
                )
                drawContext.canvas.nativeCanvas.restore()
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
    // The outline is drawn only when all four corner coordinates are filled and both corner
    // entries are enabled. The values are parsed as floats, so fractional units work here.
    if (
        topLeft.x.value.isNotEmpty() && topLeft.y.value.isNotEmpty() &&
        bottomRight.x.value.isNotEmpty() && bottomRight.y.value.isNotEmpty() &&
        topLeft.enabled.value == true && bottomRight.enabled.value == true
    ) {
        // Four black lines join the corners, each shifted 2 units inside the border: top and
        // bottom edges at the two y values, then left and right edges at the two x values. Corners
        // given in swapped order still form the same rectangle, because each line only joins two
        // points.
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
    // Drawn only when x, y and h are filled and enabled is true. When lineParam is set, a black
    // rule appears above the bars and takes 2 units of bar height.
    if (
        barcodeParam.x.value.isNotEmpty() && barcodeParam.y.value.isNotEmpty() &&
        barcodeParam.h.value.isNotEmpty() &&
        barcodeParam.enabled.value == true
    ) {
        //данные для перерасчета
        val barcodeWidthWithOutScale = 37 * pixels
        // The bars are rendered 37 units (296 px) wide and shrunk to 25 units (200 px) on screen,
        // a factor of 200 / 296 ≈ 0.676.
        val barcodeWidth = 25 * pixels

        // Barcode digits use twice the calibrated size. The shared font keeps this size after the
        // call; barcodeDraw is the last caller in labelPreview.
        font.size = fontSize * 2

        val barLine = TextLine.make(str.value, font)

        val paint = Paint()

        //перерасчетные данные
        val scaleX = barcodeWidth.toFloat() / barcodeWidthWithOutScale

        //актуальные параметры барлинии
        val actualX = (barcodeParam.x.value.toFloat() + 2) * pixels
        val actualY = (barcodeParam.y.value.toFloat() + 2) * pixels
        // Bar height in pixels is h minus 1 unit, minus 2 more when the rule is shown. Example: h
        // = 10 with the rule gives (10 − 1 − 2) × 8 = 56 px, and 72 px without it.
        val actualH = (barcodeParam.h.value.toInt() - 1 - (if (lineParam.value) 2 else 0)) * pixels

        // The gray box is 200 px wide and h + 1 units tall and covers both bars and digits; with h
        // = 10 it is 88 px tall.
        Canvas(modifier = Modifier) {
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

            // The rule sits 1 unit below the barcode top and spans the full 200 px width.
            if (lineParam.value) {
                drawLine(
                    Color.Black,
                    Offset(actualX, actualY + pixels),
                    Offset(actualX + barcodeWidth, actualY + pixels),
                )
            }
            // Saving and restoring keeps the horizontal scale inside this Canvas.
            drawContext.canvas.nativeCanvas.save()
            drawContext.canvas.nativeCanvas.scale(scaleX, 1f)

            // Bars are skipped when the computed height is 0 or less; for example, h = 3 with the
            // rule gives 0.
            if (actualH > 0) {
                // Spaces are stripped before encoding, so a value grouped with spaces is encoded
                // as plain digits. x is divided by scaleX so that after scaling the image starts
                // at actualX. The image starts 2 units lower when the rule is shown.
                drawImage(
                    getBarcodeImage(
                        str.value.replace(" ", ""),
                        barcodeWidthWithOutScale,
                        actualH
                    ),
                    Offset(actualX / scaleX, actualY + (if (lineParam.value) 2 * pixels else 0))
                )
            }
            drawContext.canvas.nativeCanvas.restore()
        }


        // The digits go in a second Canvas with their own factor, barcodeWidth / barLine.width,
        // which stretches or squeezes the text to exactly the 200 px barcode width whatever its
        // length.
        Canvas(modifier = Modifier) {
            drawContext.canvas.nativeCanvas.save()
            drawContext.canvas.nativeCanvas.scale(
                barcodeWidth / barLine.width,
                1f
            )

            // x is divided by the same factor so that the text starts at actualX after scaling.
            // The baseline is actualY + actualH + 24 px, plus 1 unit with the rule or minus 1 unit
            // without it. Example: y = 0, h = 10 with the rule gives 16 + 56 + 8 + 24 = 104 px.
            drawContext.canvas.nativeCanvas.drawTextLine(
                barLine,
                actualX / (barcodeWidth / barLine.width),
                actualY + actualH + (if (lineParam.value) 1 else -1) * pixels + 24,
                paint
            )
            drawContext.canvas.nativeCanvas.restore()
        }
    }
}

/**
 * Возвращает изображение штрих-кода.
 * Параметры [widthPixels] и [heightPixels] задают размер изображения в пикселях.
 * */
private fun getBarcodeImage(barcodeValue: String, widthPixels: Int, heightPixels: Int): ImageBitmap {
    // Encodes the value as EAN-13 with zxing, which throws on values it cannot encode. The
    // resulting bit matrix is then turned into an 8-bit alpha raster of the requested size.
    val multiFormatWriter = EAN13Writer()
    // EnumMap keyed by the hint enum, the map type the writer's hint parameter takes.
    val writeResultHints: MutableMap<EncodeHintType, Any> = EnumMap(EncodeHintType::class.java)
    // бордюры нет
    writeResultHints[EncodeHintType.MARGIN] = 0
    // With a zero margin zxing fits whole pixels per module: for 296 px and the 95 EAN-13 modules
    // it uses 3 px each, which is 285 px of bars with 5 px of padding on the left and 6 px on the
    // right.
    val matrix = multiFormatWriter.encode(
        barcodeValue,
        BarcodeFormat.EAN_13,
        widthPixels,
        heightPixels,
        writeResultHints
    )
    // One byte per pixel, with rows laid out one after another, so the byte for (x, y) sits at y ×
    // width + x.
    val bytes = ByteArray(matrix.width * matrix.height)
    for (y in 0 until matrix.height) {
        val offset = y * matrix.width
        for (x in 0 until matrix.width) {
            // A set module becomes fully opaque (0xFF) and a gap fully transparent, so the gray
            // background shows between the bars.
            bytes[offset + x] = if (matrix[x, y]) 0xFF.toByte() else 0x00.toByte()
        }
    }
    // The raster uses widthPixels as its row stride in bytes, which matches one byte per pixel for
    // ALPHA_8. The result is converted for Compose's drawImage.
    return Image.makeRaster(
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
