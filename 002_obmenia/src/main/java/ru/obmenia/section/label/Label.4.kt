package ru.obmenia.section.label

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import driver.CommandType
import driver.MertechPrintScalesDriver
import java.io.File
import java.util.Locale
import javax.imageio.ImageIO
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.chooseFileButton
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.requestButton
import ru.obmenia.main.AppColors
import ru.obmenia.main.ButtonTypeIcon
import ru.obmenia.main.FileDialogType
import ru.obmenia.main.ImageData
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.loadImage

// Image tab of the label section: image file choice, image number, upload to the scales and preview
@Composable
fun labelImageTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    driver: MutableState<MertechPrintScalesDriver>
) {
    val isValidPath = remember { mutableStateOf(false) }
    val isValidImage = remember { mutableStateOf(false) }
    // Recomputed on every recomposition. The emptiness check must come first so imagePath[0] is
    // never read from an empty list.
    isValidPath.value = labelSection.value.imagePath.isNotEmpty() && labelSection.value.imagePath[0].file.value.exists() &&
            !labelSection.value.imagePath[0].file.value.isDirectory
    Row(
        modifier = Modifier.fillMaxWidth().padding(0.dp, 0.dp, 0.dp, 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The field stays blank while the path is invalid. A typed value is stored only when it
        // names an existing file, so other edits are dropped.
        TextField(
            value = if (isValidPath.value) labelSection.value.imagePath[0].file.value.absolutePath else "",
            onValueChange = {
                if (File(it).exists())
                    labelSection.value.imagePath[0].file.value = File(it)
            },
            modifier = Modifier.weight(1f),
            label = { Text("Путь к изображению") },
            isError = !isValidPath.value && isValidImage.value,
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrect = false,
                keyboardType = KeyboardType.Text
            )
        )
        chooseFileButton(
            scope = scope,
            filePath = labelSection.value.imagePath,
            fileDialogType = FileDialogType.OPEN_FILE,
            currentDirectory = labelSection.value.currentDirectory,
            allowedFormats = ImageIO.getReaderFormatNames().map { it.lowercase(Locale.ROOT) }.distinct().map {
                FileNameExtensionFilter(it, it)
            }
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(0.dp, 0.dp, 0.dp, 10.dp).height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            val expanded = remember { mutableStateOf(false) }
            customButtonForList(
                buttonText = labelSection.value.imageNumber.value.toInt().toString(),
                text = "№ изображения",
                { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
                onClick = {
                    expanded.value = true
                }
            )
            // Image slots offered are 1 to 4.
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                (1..4).forEach { index ->
                    DropdownMenuItem(
                        modifier = Modifier.height(30.dp),
                        onClick = {
                            labelSection.value.imageNumber.value = index
                            expanded.value = false
                        }
                    ) {
                        Text(index.toString())
                    }
                }
            }
        }
        Column(
            modifier = Modifier.width(80.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // A new state is built on each recomposition. Sending needs a valid path, a decoded
            // image and an open connection. ImageData reads the size and pixels stored during the
            // last composition.
            requestButton(
                enableButton = mutableStateOf(
                    isValidPath.value && isValidImage.value && connectData.value.isConnected.value
                ),
                icon = ButtonTypeIcon.SEND,
                onClick = {
                    changeRequestResult(
                        scope = scope,
                        driver = driver,
                        connectData = connectData,
                        requestText = CommandType.LOAD_IMAGE.str,
                        info = loadImage(
                            driver,
                            ImageData(
                                labelSection.value.pixelsArray.value,
                                labelSection.value.imageWidth.value.toInt(),
                                labelSection.value.imageHeight.value.toInt(),
                                labelSection.value.imageNumber.value.toInt()
                            )
                        )
                    )
                }
            )
        }
    }
    // The flag is reset before decoding so an earlier failure does not stick. The decode call
    // receives the flag and it is checked again afterwards.
    isValidImage.value = true
    if (isValidPath.value) {
        // This path is only reached when isValidPath holds, so imagePath[0] exists here.
        val imgFile = mutableStateOf(labelSection.value.imagePath[0].file.value)
        val blackNWhite = blackWhiteBufferedImageFromFile(
            imgFile = imgFile,
            isValidImage = isValidImage
        )
        // Integer division by 8 drops any remainder. For example, 203 by 100 pixels gives 25 by
        // 12.
        labelSection.value.imageWidth.value = (blackNWhite.value.width / 8)
        labelSection.value.imageHeight.value = blackNWhite.value.height / 8
        labelSection.value.pixelsArray.value = getByteArrayFromBufferedImage(blackNWhite)
        // The preview is shown only after a successful decode. On failure the path flag is cleared
        // too, which disables sending.
        if (isValidImage.value)
            Image(
                bitmap = imageBitmapFromBufferedImage(
                    imgFile = imgFile,
                    bufIMg = blackNWhite
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        else
            isValidPath.value = isValidImage.value
    }
}
