/*
 * Downloads each file in the scale's Fonts folder into labelPreviewFontFolder, then rebuilds
 * fontList by scanning that local folder. Calling the action raises isLoading and starts the work
 * on an IO coroutine. A finally block clears isLoading even when a step throws. A failed download
 * is reported through changeRequestResult, and the loop goes on to the next file.
 */
package ru.obmenia.main.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.driverWrapper.getContentsListFromFolder
import ru.obmenia.main.driverWrapper.getFile
import ru.obmenia.main.enums.FileType
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.resString
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.section.files.ContentType
import ru.obmenia.section.files.labelPreviewFontFolder

internal class LoadLabelFontsAction(
    private val isLoading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val connectData: MutableState<ScaleConnectData>,
    private val fontList: MutableList<String>,
) : () -> Unit {
    override fun invoke() {
        // This is set before the launch so the loading state shows before any IO work starts.
        isLoading.value = true
        scope.launch(Dispatchers.IO) {
            try {
            val fontsList = mutableStateListOf<ContentType>()
            getContentsListFromFolder("Fonts", fontsList, scope, connectData)
            // Download each font file from the scale into the local preview folder
            fontsList.filter {
                // Folders in the listing are skipped, and only plain files are fetched.
                it.type.value == FileType.FILE
            }.forEach { file ->
                val fileNameLink: MutableState<String> = mutableStateOf("")
                // When this returns 0, fileNameLink holds the local path of the received file.
                val resultCode = getFile(
                    fileType = ScaleWorkingFileType.FILE,
                    folderForSaveFile = labelPreviewFontFolder,
                    fileOnScale = file.name.value,
                    receivedFilePath = fileNameLink
                )
                if (resultCode != 0) changeRequestResult(
                    scope = scope,
                    connectData = connectData,
                    command = resString.commandSendFile,
                    resultCode = resultCode,
                )
                else {
                    val dataFile = File(fileNameLink.value)
                    val copyFile = File(labelPreviewFontFolder + dataFile.name)
                    // Copying with overwrite replaces any older font of the same name in
                    // labelPreviewFontFolder.
                    dataFile.copyTo(copyFile, overwrite = true)
                    // This deletes the received file's whole parent directory.
                    dataFile.parentFile.deleteRecursively()
                }
            }
            // The list is rebuilt from the folder contents, not from the download results. A font
            // saved on an earlier run stays listed even if its download fails now.
            fontList.clear()
            // If the folder is missing, listFiles returns null and fontList stays empty.
            File(labelPreviewFontFolder).listFiles()?.filter { file ->
                val ext = file.extension.lowercase()
                // The extension check ignores case, so A.TTF is accepted, and ArameMono.ttf is
                // left out.
                file.isFile && (ext == "ttf" || ext == "otf") && file.name != "ArameMono.ttf"
            }?.forEach {
                fontList.add(element = it.name)
            }
            } finally {
                isLoading.value = false
            }
        }
    }
}
