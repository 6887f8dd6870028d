package ru.obmenia.section.label

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

import driver.CommandType
import driver.MertechPrintScalesDriver

import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File

import javax.imageio.ImageIO
import kotlin.experimental.or
import kotlinx.coroutines.CoroutineScope

import org.jetbrains.skia.Image
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.getAvailableFonts
import ru.obmenia.main.getErrorDescription
import ru.obmenia.main.notBroadcastModeCheck

fun imageBitmapFromBufferedImage(
    imgFile: MutableState<File>,
    bufIMg: MutableState<BufferedImage>
): ImageBitmap {
    return try {
        val byteArrayOutputStream = ByteArrayOutputStream()

        // The file extension picks the encoder, and a name without one gives an empty format.
        ImageIO.write(
            bufIMg.value, imgFile.value.name.substringAfterLast('.', ""), byteArrayOutputStream
        )

        Image.makeFromEncoded(byteArrayOutputStream.toByteArray()).toComposeImageBitmap()


    } catch (e: Exception) {
        ImageBitmap(1, 1)
    }
}

fun blackWhiteBufferedImageFromFile(
    imgFile: MutableState<File>, isValidImage: MutableState<Boolean>
): MutableState<BufferedImage> {
    var blackNWhite: MutableState<BufferedImage>

    try {
        var coloredImage = ImageIO.read(imgFile.value)

        var newWidth: Int = coloredImage.width
        var newHeight: Int = coloredImage.height


        var scale = 100

        // shrink until the image holds at most 3200 pixels
        while (newWidth * newHeight > 3200) {
            // The scale always applies to the original size and drops 1% per pass until the area
            // fits, so a 200x100 image stops at 80x40 = 3200 pixels.
            newWidth = coloredImage.width * scale / 100
            newHeight = coloredImage.height * scale / 100
            scale--
        }

        // Both sides are rounded down to multiples of 8, so 83x38 becomes 80x32 and each row packs
        // into whole bytes.
        while (newWidth % 8 != 0) {
            newWidth--
        }

        while (newHeight % 8 != 0) {
            newHeight--
        }

        val mutableBlack =
            mutableStateOf(BufferedImage(newWidth, newHeight, BufferedImage.TYPE_BYTE_BINARY))

        val g = mutableBlack.value.createGraphics()

        g.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR
        )
        // Drawing onto a TYPE_BYTE_BINARY image reduces every pixel to black or white.
        g.drawImage(coloredImage, 0, 0, newWidth, newHeight, null)

        isValidImage.value = true
        blackNWhite = mutableBlack

    } catch (e: Exception) {
        // An unreadable file, including one ImageIO.read returns null for, ends here with a 1x1
        // placeholder.
        isValidImage.value = false
        blackNWhite = mutableStateOf(BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY))
    }

    return blackNWhite
}

fun getByteArrayFromBufferedImage(bufImg: MutableState<BufferedImage>): ByteArray {
    val monoArr = IntArray(bufImg.value.width * bufImg.value.height)

    for (y in 0 until bufImg.value.height) {
        for (x in 0 until bufImg.value.width) {
            // Any pixel that is not pure white counts as ink (1).
            monoArr[x + y * bufImg.value.width] =
                if (bufImg.value.getRGB(x, y) == Color.WHITE.rgb) 0 else 1
        }
    }
    var doubledMonoArr = monoArr

    // Zero pixels pad the tail to a whole number of bytes.
    while (doubledMonoArr.size - doubledMonoArr.size / 8 * 8 != 0) {
        doubledMonoArr += arrayOf<Int>(0).toIntArray()
    }
    var monoByteArr = byteArrayOf()

    // pack eight pixels into one byte, first pixel in the highest bit
    for (i in 0..doubledMonoArr.size - 1 step 8) {
        // For example, pixels 1,0,0,0,0,0,0,1 pack to 0x81.
        monoByteArr += arrayOf(
            0.toByte() or (doubledMonoArr[i + 0] shl 7).toByte() or (doubledMonoArr[i + 1] shl 6).toByte() or (doubledMonoArr[i + 2] shl 5).toByte() or (doubledMonoArr[i + 3] shl 4).toByte() or (doubledMonoArr[i + 4] shl 3).toByte() or (doubledMonoArr[i + 5] shl 2).toByte() or (doubledMonoArr[i + 6] shl 1).toByte() or (doubledMonoArr[i + 7] shl 0).toByte()
        ).toByteArray()
    }
    return monoByteArr
}

fun getFontList(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>,
): Int {
    // In broadcast mode no font request is sent and -1 is returned.
    if (notBroadcastModeCheck(connectData)) {

        val res: MertechPrintScalesDriver.DriverResult = getAvailableFonts(driver)
        changeRequestResult(
            scope, driver, connectData, CommandType.GET_AVAILABLE_FONTS.str, res.isError()
        )

        // The font list is replaced only on success and otherwise keeps its previous value.
        if (res.isError() == 0) {
            labelSection.value.fontList.value = res.boolValue
        }

        return res.isError()
    } else {
        connectData.value.commandResults.value = getErrorDescription(driver, -1)
        return -1
    }
}
