/*
 * Moves a label template between its editable Compose state, JSON files, driver calls to the
 * connected scale and the task command list, and prepares preview texts and 1-bit images.
 * parseJsonString and writeJsonLabelFile mirror each other: loading subtracts 1 from every y and 7
 * from BARCODE heights, and saving adds them back, so the editor always holds the shifted values.
 * The button handlers run their work on Dispatchers.IO and share one LabelSectionInfo. Reading a
 * template from the device or from a file ends with getDefaultValues, which refills each item's
 * preview text. The image helpers form a chain: blackWhiteBufferedImageFromFile shrinks a picture
 * and turns it to 1-bit, getImageBitmapFromBufferedImage displays it, and
 * getByteArrayFromBufferedImage packs it into bytes.
 */
package ru.obmenia.section.label

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import driver.DriverCommands
import driver.DriverParams

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import javax.imageio.ImageIO
import javax.swing.filechooser.FileNameExtensionFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.skia.Image

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.folderDialog
import ru.obmenia.localization.getLocalizationStrings
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.dbSchemaVersion
import ru.obmenia.main.driverWrapper.getAlignItems
import ru.obmenia.main.driverWrapper.getAvailableFonts
import ru.obmenia.main.driverWrapper.getCurrency
import ru.obmenia.main.driverWrapper.getDatamatrixParam
import ru.obmenia.main.driverWrapper.getFontsItems
import ru.obmenia.main.driverWrapper.getImageSize
import ru.obmenia.main.driverWrapper.getJsonBarcodeStructures
import ru.obmenia.main.driverWrapper.getJsonLabelData
import ru.obmenia.main.driverWrapper.getNameShop
import ru.obmenia.main.driverWrapper.getParamsLabel
import ru.obmenia.main.driverWrapper.getParamsLabelEx
import ru.obmenia.main.driverWrapper.getShopAddress
import ru.obmenia.main.driverWrapper.getUserText
import ru.obmenia.main.driverWrapper.sendJsonLabelData
import ru.obmenia.main.driverWrapper.setAlignItems
import ru.obmenia.main.driverWrapper.setDatamatrixParam
import ru.obmenia.main.driverWrapper.setFontsItems
import ru.obmenia.main.driverWrapper.setParamsLabel
import ru.obmenia.main.driverWrapper.setParamsLabelEx
import ru.obmenia.main.enums.CurrencyType
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.LabelBarcodeItems
import ru.obmenia.main.enums.LabelTextItems
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.main.resString
import ru.obmenia.section.barcode.BarcodeClasses
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.label.classes.BarcodeItem
import ru.obmenia.section.label.classes.GraphicItem
import ru.obmenia.section.label.classes.ImageItem
import ru.obmenia.section.label.classes.JsonBarcodeItem
import ru.obmenia.section.label.classes.JsonGraphicItem
import ru.obmenia.section.label.classes.JsonImageItem
import ru.obmenia.section.label.classes.JsonLabelTemplate
import ru.obmenia.section.label.classes.JsonTextItem
import ru.obmenia.section.label.classes.LabelTemplate
import ru.obmenia.section.label.classes.TextItem
import ru.obmenia.section.tasks.CommandInfo
import ru.obmenia.section.tasks.ParamInfo
import ru.obmenia.section.tasks.TasksSectionInfo

//Загрузка графического шаблона из строки Json
fun parseJsonString (jsonString: String, template: MutableState<LabelTemplate>){
    // Gson maps missing JSON keys to null. Width and height are forced with !!, so a template
    // without them throws here, before any list is touched, and readJsonLabelFile turns that into
    // an error message.
    val gson = Gson()
    val jData = gson.fromJson(jsonString, JsonLabelTemplate::class.java)
    template.value.width.value = jData.width!!
    template.value.height.value = jData.height!!
    // The lists are cleared before they are refilled, so loading replaces the items rather than
    // appending to them. An exception in a later item leaves the new width and height and
    // whichever lists were already filled.
    template.value.clearLists()
    // Numbers become editor strings, and a missing coordinate becomes an empty string that
    // checkAllLabelDataFilled later rejects. Stored y drops by 1 and a BARCODE height by 7: y=10,
    // height=40 become "9" and "33", and writeJsonLabelFile turns them back into 10 and 40. A
    // missing number defaults to 1, orientation to 0 and lineVerification to false. A null type
    // throws.
    jData.barcodeItems?.map { barcodeItem ->
        BarcodeItem(
            type = barcodeItem.type!!,
            x = mutableStateOf(barcodeItem.x?.toString() ?: ""),
            y = mutableStateOf(barcodeItem.y?.minus(1)?.toString() ?: ""),
            number = mutableStateOf(barcodeItem.number ?: 1),
            width = mutableStateOf(barcodeItem.width?.toString() ?: ""),
            height = mutableStateOf(barcodeItem.height?.minus(if(barcodeItem.type == LabelBarcodeItems.BARCODE) 7 else 0)?.toString() ?: ""),
            lineVerification = mutableStateOf(barcodeItem.lineVerification ?: false),
            orientation = mutableStateOf(barcodeItem.orientation ?: 0))
    }?.let { template.value.barcodeItems.addAll(it) }
    // Text items carry only position, align, font and orientation. The same y shift by 1 applies,
    // and missing align, font and orientation fall back to 0.
    jData.textItems?.map { textItem ->
        TextItem(
            type = textItem.type!!,
            x = mutableStateOf(textItem.x?.toString() ?: ""),
            y = mutableStateOf(textItem.y?.minus(1)?.toString() ?:  ""),
            align = mutableStateOf(textItem.align ?: 0),
            font = mutableStateOf(textItem.font ?: 0),
            orientation = mutableStateOf(textItem.orientation ?: 0))
    }?.let { template.value.textItems.addAll(it) }
    // A missing image width or height falls back to 7, the same value getDefaultValues writes
    // before asking the device for the real size. y is shifted by 1 as for the other items.
    jData.imageItems?.map { imageItem ->
        ImageItem(
            imageNumber = imageItem.imageNumber!!,
            x = mutableStateOf(imageItem.x?.toString()?: ""),
            y = mutableStateOf(imageItem.y?.minus(1)?.toString() ?:  ""),
            width = mutableStateOf((imageItem.width?: 7).toString()),
            height = mutableStateOf((imageItem.height?: 7).toString()),
            orientation = mutableStateOf(imageItem.orientation ?: 0))
    }?.let { template.value.imageItems.addAll(it) }
    // y and yEnd of a graphic item are both required (a null throws through !!), and both are
    // lowered by 1.
    jData.graphicItems?.map { graphicItem ->
        GraphicItem(
            x = mutableStateOf(graphicItem.x?.toString()?: ""),
            y = mutableStateOf((graphicItem.y!! - 1).toString()),
            xEnd = mutableStateOf(graphicItem.xEnd.toString()),
            yEnd = mutableStateOf((graphicItem.yEnd!! - 1).toString()))
    }?.let { template.value.graphicItems.addAll(it) }
}

//Запись графического шаблона в файл и обработка исключения
fun writeJsonLabelFile(template: MutableState<LabelTemplate>, filePath: String, ifError: (String) -> Unit){
    // Building the model and writing the file sit inside one try, so any failure, file system
    // errors included, reaches ifError instead of propagating.
    try {
        // toIntOrNull turns blank or non-numeric editor text into null. Gson leaves null fields
        // out by default, so such a value is simply absent from the file. y gets its 1 back here.
        val jTextItems = template.value.textItems.map { textItem ->
            JsonTextItem(type = textItem.type,
                x = textItem.x.value.toIntOrNull(),
                y = textItem.y.value.toIntOrNull()?.plus(1),
                align = textItem.align.value,
                font = textItem.font.value,
                orientation = textItem.orientation.value)
        }
        // Reverses the shifts made by parseJsonString: y plus 1, and height plus 7 only for
        // BARCODE items, so an editor height of "33" is stored as 40.
        val jBarcodeItems = template.value.barcodeItems.map { barcodeItem ->
            JsonBarcodeItem(type = barcodeItem.type,
                x = barcodeItem.x.value.toIntOrNull(),
                y = barcodeItem.y.value.toIntOrNull()?.plus(1),
                number = barcodeItem.number.value,
                width = barcodeItem.width.value.toIntOrNull(),
                height = barcodeItem.height.value.toIntOrNull()?.plus(if(barcodeItem.type == LabelBarcodeItems.BARCODE) 7 else 0),
                lineVerification = barcodeItem.lineVerification.value,
                orientation = barcodeItem.orientation.value)
        }
        // Image width and height are written as typed, with no offset.
        val jImageItems = template.value.imageItems.map { imageItem ->
            JsonImageItem(imageNumber = imageItem.imageNumber,
                x = imageItem.x.value.toIntOrNull(),
                y = imageItem.y.value.toIntOrNull()?.plus(1),
                width = imageItem.width.value.toIntOrNull(),
                height = imageItem.height.value.toIntOrNull(),
                orientation = imageItem.orientation.value)
        }
        // y and yEnd both get 1 added, matching the subtraction made on loading.
        val graphicItems =template.value.graphicItems.map { graphicItem ->
            JsonGraphicItem(x = graphicItem.x.value.toIntOrNull(),
                y = graphicItem.y.value.toIntOrNull()?.plus(1),
                xEnd = graphicItem.xEnd.value.toIntOrNull(),
                yEnd = graphicItem.yEnd.value.toIntOrNull()?.plus(1))
        }
        val jData = JsonLabelTemplate(
            labelFormatType = template.value.labelFormatType.value,
            width = template.value.width.value,
            height = template.value.height.value,
            barcodeItems = jBarcodeItems,
            textItems = jTextItems,
            imageItems = jImageItems,
            graphicItems = graphicItems
        )
        // With setVersion, Gson skips any field whose @Since or @Until annotation lies outside the
        // given version, so the fields written follow dbSchemaVersion.
        val gson = GsonBuilder().setVersion(dbSchemaVersion.value.toDouble()).create()
        val jsonDataString = gson.toJson(jData)
        // A missing file is created together with its parent folders. An existing file is
        // overwritten by writeText.
        if(!File(filePath).exists()){
            File(filePath).parentFile.mkdirs()
            File(filePath).createNewFile()
        }
        File(filePath).writeText(jsonDataString)
    }catch (ex: Throwable){
        // A throwable without a message is reported as an empty string.
        ifError(ex.message ?: "")
    }
}

//Чтение графического шаблона из файла и обработка исключения
fun readJsonLabelFile(file: File, template: MutableState<LabelTemplate>): String?{
    // A missing file is not treated as an error: the template stays as it was and null is
    // returned, the same result as a successful load.
    if (file.exists())
        try {
            parseJsonString(jsonString = file.readText(), template)
        }catch (ex: Throwable){
            // The exception message goes back to the caller for display, and it can itself be
            // null.
            return ex.message
        }
    return null
}

//Проверка заполнения всех полей графического шаблона
fun checkAllLabelDataFilled(labelData: LabelTemplate): Boolean{
    // Every numeric field must parse as an Int, so one blank or non-numeric field such as "12a"
    // makes the result false. Empty item lists pass because all() on an empty collection is true.
    // Ranges are not checked, so negative values pass.
    return  labelData.textItems.all { textItemData ->
        textItemData.x.value.toIntOrNull() != null &&
        textItemData.y.value.toIntOrNull() != null
    } &&
    labelData.barcodeItems.all { barcodeItemData ->
        barcodeItemData.x.value.toIntOrNull() != null &&
        barcodeItemData.y.value.toIntOrNull() != null &&
        barcodeItemData.width.value.toIntOrNull() != null &&
        barcodeItemData.height.value.toIntOrNull() != null
    } &&
    labelData.imageItems.all { imageItemData ->
        imageItemData.x.value.toIntOrNull() != null &&
        imageItemData.y.value.toIntOrNull() != null &&
        imageItemData.width.value.toIntOrNull() != null &&
        imageItemData.height.value.toIntOrNull() != null
    } &&
    labelData.graphicItems.all { graphicItemData ->
        graphicItemData.x.value.toIntOrNull() != null &&
        graphicItemData.y.value.toIntOrNull() != null &&
        graphicItemData.xEnd.value.toIntOrNull() != null &&
        graphicItemData.yEnd.value.toIntOrNull() != null
    } &&
    labelData.width.value.toIntOrNull() != null &&
    labelData.height.value.toIntOrNull() != null
}

//Нажатие кнопоки отправки графического шаблона в структуру заданий
fun sendLabelDataToTaskButtonClick(labelData: LabelTemplate, tasksSection: MutableState<TasksSectionInfo>) {
    // Appends one command per item in the order text, barcode, image, then ends with the send
    // command. Nothing already in commandsList is removed, so clicking twice queues everything
    // twice. Values are copied as strings at click time, so later edits in the editor do not
    // change commands already queued.
    labelData.textItems.map { textItemData ->
        tasksSection.value.commandsList.add(
            CommandInfo(
                command = mutableStateOf(DriverCommands.ADD_JSON_LABEL_TEXT_ITEM),
                commandInputList = mutableStateListOf(
                    ParamInfo(param = mutableStateOf(DriverParams.LABEL_ITEM_TYPE), value = mutableStateOf(textItemData.type.name)),
                    ParamInfo(param = mutableStateOf(DriverParams.X_COORDINATE), value = mutableStateOf(textItemData.x.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.Y_COORDINATE), value = mutableStateOf(textItemData.y.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.FONT), value = mutableStateOf(textItemData.font.value.toString())),
                    ParamInfo(param = mutableStateOf(DriverParams.ALIGN), value = mutableStateOf(textItemData.align.value.toString())),
                    ParamInfo(param = mutableStateOf(DriverParams.ROTATE), value = mutableStateOf(textItemData.orientation.value.toString())),
                ))
        )
    }

    // The barcode number is not passed on. lineVerification is encoded as "1" or "0" for
    // BC_TEST_LINE.
    labelData.barcodeItems.map { barcodeItemData ->
        tasksSection.value.commandsList.add(
            CommandInfo(
                command = mutableStateOf(DriverCommands.ADD_JSON_LABEL_BARCODE_ITEM),
                commandInputList = mutableStateListOf(
                    ParamInfo(param = mutableStateOf(DriverParams.LABEL_ITEM_TYPE), value = mutableStateOf(barcodeItemData.type.name)),
                    ParamInfo(param = mutableStateOf(DriverParams.X_COORDINATE), value = mutableStateOf(barcodeItemData.x.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.Y_COORDINATE), value = mutableStateOf(barcodeItemData.y.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.WIDTH), value = mutableStateOf(barcodeItemData.width.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.HEIGHT), value = mutableStateOf(barcodeItemData.height.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.ROTATE), value = mutableStateOf(barcodeItemData.orientation.value.toString())),
                    ParamInfo(param = mutableStateOf(DriverParams.BC_TEST_LINE), value = mutableStateOf(if(barcodeItemData.lineVerification.value) "1" else "0")),
                    ))
        )
    }

    // Image commands identify the picture by imageNumber and pass width and height as typed in the
    // editor.
    labelData.imageItems.map { imageItemData ->
        tasksSection.value.commandsList.add(
            CommandInfo(
                command = mutableStateOf(DriverCommands.ADD_JSON_LABEL_IMAGE_ITEM),
                commandInputList = mutableStateListOf(
                    ParamInfo(param = mutableStateOf(DriverParams.PICTURE_NUMBER), value = mutableStateOf(imageItemData.imageNumber.toString())),
                    ParamInfo(param = mutableStateOf(DriverParams.X_COORDINATE), value = mutableStateOf(imageItemData.x.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.Y_COORDINATE), value = mutableStateOf(imageItemData.y.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.WIDTH), value = mutableStateOf(imageItemData.width.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.HEIGHT), value = mutableStateOf(imageItemData.height.value)),
                    ParamInfo(param = mutableStateOf(DriverParams.ROTATE), value = mutableStateOf(imageItemData.orientation.value.toString())),
                ))
        )
    }

    // The last command carries the format type and the label size, with height sent under
    // LABEL_LENGTH. It is added after all item commands, so it follows them in the list.
    tasksSection.value.commandsList.add(
        CommandInfo(
            command = mutableStateOf(DriverCommands.SEND_JSON_LABEL_DATA),
            commandInputList = mutableStateListOf(
                ParamInfo(param = mutableStateOf(DriverParams.LABEL_FORMAT), value = mutableStateOf(labelData.labelFormatType.value.toString())),
                ParamInfo(param = mutableStateOf(DriverParams.LABEL_WIDTH), value = mutableStateOf(labelData.width.value)),
                ParamInfo(param = mutableStateOf(DriverParams.LABEL_LENGTH), value = mutableStateOf(labelData.height.value)),
            ))
    )
}

//Нажатие кнопки получения графического шаблона и параметров редактора
fun getLabelParamButtonClick(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, labelSection: MutableState<LabelSectionInfo>){
    // The whole sequence runs in one IO coroutine, so the getter calls below run one after another
    // in the listed order.
    scope.launch(Dispatchers.IO) {
        val errorCode = getJsonLabelData(labelSection.value.editedLabel, scope, connectData)
        // For code 195 only the item lists are emptied, and no other editor settings are
        // requested.
        if(errorCode == 195) labelSection.value.editedLabel.value.clearLists()
        // For code 120 the item lists are emptied. Then label parameters, extended parameters,
        // fonts, available fonts, alignment and DataMatrix settings are read into labelSection in
        // turn.
        if(errorCode == 120) {
            labelSection.value.editedLabel.value.clearLists()
            getParamsLabel(labelSection, scope, connectData)
            getParamsLabelEx(labelSection, scope, connectData)
            getFontsItems(labelSection, scope, connectData)
            getAvailableFonts(labelSection.value.fontList, scope, connectData)
            getAlignItems(labelSection, scope, connectData)
            getDatamatrixParam(labelSection, scope, connectData)
        }
        // Runs whatever the result code, so preview texts are refreshed even after a failed read.
        getDefaultValues(scope = scope, connectData = connectData, labelSection = labelSection)
    }
}

//Нажатие кнопоки отправки графического шаблона и записи настроек редактирования
fun sendLabelParamButtonClick(scope: CoroutineScope,
                              connectData: MutableState<ScaleConnectData>,
                              labelSection: MutableState<LabelSectionInfo>,
                              dialogErrorIsOpen: MutableState<Boolean>){
    // Format types below 10 are not sent. The caller's error dialog is opened instead, and nothing
    // reaches the device.
    if(labelSection.value.editedLabel.value.labelFormatType.value >= 10){
        scope.launch(Dispatchers.IO) {
            sendJsonLabelData(labelSection.value.editedLabel.value, scope, connectData)
            // Editor settings are written only when the send leaves "120" in commandResults. For
            // any other result they stay unsent.
            if(connectData.value.commandResults.value == "120") {
                setParamsLabel(labelSection, scope, connectData)
                setParamsLabelEx(labelSection, scope, connectData)
                setFontsItems(labelSection, scope, connectData)
                setAlignItems(labelSection, scope, connectData)
                setDatamatrixParam(labelSection, scope, connectData)
            }
        }
    }else{
        dialogErrorIsOpen.value = true
    }
}

//Нажатие кнопки выбора файла и получения из него графического шаблона
fun openLabelFromFileButtonClick(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, labelSection: MutableState<LabelSectionInfo>){
    scope.launch(Dispatchers.IO) {
        // folderDialog fills this list with the chosen file. It stays empty when nothing is
        // chosen, and then the handler does nothing.
        val files = mutableStateListOf<FileStatus>()
        folderDialog(
            files = files,
            folder = mutableStateOf(""),
            fileDialogType = FileDialogType.OPEN_FILE,
            currentDirectory = mutableStateOf(""),
            filter = listOf(FileNameExtensionFilter("json", "json"))
        )
        if (files.isNotEmpty()) {
            // Only the first selected file is read. A non-null message from readJsonLabelFile is
            // reported through changeRequestResult under the file-opening title.
            readJsonLabelFile(files[0].file.value, labelSection.value.editedLabel)?.let {
                changeRequestResult(scope, connectData, resString.fileOpening, null, it)
            }
            // Preview defaults are refreshed even after a failed parse, using whatever the
            // template now holds.
            getDefaultValues(scope = scope, connectData = connectData, labelSection = labelSection)
        }
    }
}

//Нажатие кнопки сохранения графического шаблона в файл
fun saveLabelToFileButtonClick(scope: CoroutineScope, connectData: MutableState<ScaleConnectData>, labelSection: MutableState<LabelSectionInfo>){
    scope.launch(Dispatchers.IO) {
        // The proposed file name is one above the format type, so labelFormatType 10 gives
        // "Label-11.json".
        val files = arrayListOf<FileStatus>()
        folderDialog(
            files = files,
            fileDialogType = FileDialogType.SAVE_FILE,
            currentDirectory = mutableStateOf(""),
            savingFileName = "Label-${labelSection.value.editedLabel.value.labelFormatType.value + 1}.json",
            filter = listOf(FileNameExtensionFilter("json", "json"))
        )
        // Nothing is written when the dialog returns no file. Otherwise the first file's absolute
        // path is used, and write errors are reported through changeRequestResult.
        if (files.isNotEmpty()){
            writeJsonLabelFile(
                labelSection.value.editedLabel,
                files.first().file.value.absolutePath){
                changeRequestResult(scope, connectData, resString.exportToFile, null, it)
            }
        }
    }
}

//Получение заголовка картинки
fun getLabelImageTitle(index: Int): String{
    // Only index 0 gets the extra suffix in parentheses. Index 2, for example, gives
    // labelParamImage followed by " 2" and nothing more.
    return "${resString.labelParamImage} $index${if(index == 0) " (${resString.labelParamMobiusStrip})" else ""}"
}

//Получение значений по умолчанию для полей графического шаблона
fun getDefaultValues(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>)
{
    // Runs only while the preview window is open and no earlier run is still working. The flag is
    // raised on the calling thread before the coroutine starts, so a second call made in the
    // meantime returns at once.
    if(!labelSection.value.defaultValuesIsGetting.value && labelSection.value.previewWindowState.value) {
        labelSection.value.defaultValuesIsGetting.value = true
        scope.launch(Dispatchers.IO) {
            // Placeholder texts come in the language chosen for the label, which need not be the
            // app language.
            val strings = getLocalizationStrings(labelSection.value.labelLang.value)
            // When this check is true, device values are requested (currency, image sizes, shop
            // name and address, user texts and barcode structures). Otherwise only local
            // placeholders are used.
            val brIsActivated = connectData.value.notBroadcastModeCheck()
            if(brIsActivated) {
                getCurrency(labelSection.value.currencyForPreview, scope, connectData)
            }
            // The currency title is appended to the price and cost placeholders below.
            val curr = CurrencyType.getByCodeOrNull(labelSection.value.currencyForPreview.value).title
            // Each image size is reset to "7" by "7". When the device is asked, getImageSize then
            // overwrites it.
            labelSection.value.editedLabel.value.imageItems.map { imgItem ->
                imgItem.width.value = "7"
                imgItem.height.value = "7"
                if(brIsActivated){
                    getImageSize(imgItem.imageNumber, imgItem.width, imgItem.height, scope, connectData)
                }
            }
            // Every text item gets a preview text chosen by its type. Types not listed here keep
            // their previous defText.
            labelSection.value.editedLabel.value.textItems.map { labelTextItem ->
                if(labelTextItem.type == LabelTextItems.NAME_PRODUCT){
                    labelTextItem.defText.value = strings.defTextProductName
                }else if(labelTextItem.type == LabelTextItems.NAME_SHOP){
                    labelTextItem.defText.value = strings.defTextShopName
                    if(brIsActivated){
                        getNameShop(1, labelTextItem.defText, scope, connectData)
                        if(brIsActivated){
                            val shopAddress = mutableStateOf("")
                            getNameShop(2, shopAddress, scope, connectData)
                            labelTextItem.defText.value += "\n" + shopAddress.value
                        }else{
                            labelTextItem.defText.value = strings.defTextShopName
                        }
                    }
                }else if(labelTextItem.type == LabelTextItems.SHOP_ADDRESS) {
                    labelTextItem.defText.value = strings.defTextShopAddress
                    if(brIsActivated){
                        getShopAddress(labelTextItem.defText, scope, connectData)
                    }
                }else if(labelTextItem.type == LabelTextItems.NUMBER_PLU){
                    labelTextItem.defText.value = strings.defTextPLU
                }else if(labelTextItem.type == LabelTextItems.CODE_PRODUCT) {
                    labelTextItem.defText.value = strings.defTextCode
                }else if(labelTextItem.type == LabelTextItems.GROUP_CODE){
                    labelTextItem.defText.value = strings.defTextGroupCode
                }else if(labelTextItem.type == LabelTextItems.MESSAGES){
                    labelTextItem.defText.value = strings.defTextMessage
                }else if(labelTextItem.type == LabelTextItems.TEXT_LABEL_NUMBER){
                    labelTextItem.defText.value = strings.defTextInscrLabelNumber
                }else if(labelTextItem.type == LabelTextItems.NUMBER_LABEL){
                    labelTextItem.defText.value = strings.defTextLabelNumber
                }else if(labelTextItem.type == LabelTextItems.TEXT_SCALES_NUMBER){
                    labelTextItem.defText.value = strings.defTextInscrScalesNumber
                }else if(labelTextItem.type == LabelTextItems.NUMBER_SCALES){
                    labelTextItem.defText.value = strings.defTextScaleNumber
                }else if(labelTextItem.type == LabelTextItems.PACKER_NAME){
                    labelTextItem.defText.value = strings.defTextPackerName
                }else if (labelTextItem.type == LabelTextItems.TEXT_PACKED){
                    labelTextItem.defText.value = strings.defTextInscriptionPacked
                }else if(labelTextItem.type == LabelTextItems.DATE || labelTextItem.type == LabelTextItems.DATE_SHELF_LIFE || labelTextItem.type == LabelTextItems.DATE_MANUFACTURING){
                    // All three date types show the current date as day.month.two-digit year.
                    labelTextItem.defText.value = SimpleDateFormat("dd.MM.yy").format(Date()).toString()
                }else if(labelTextItem.type == LabelTextItems.TIME){
                    // Time shows hours, minutes and seconds. TIME_MANUFACTURING and
                    // TIME_SHELF_LIFE further down show hours and minutes only.
                    labelTextItem.defText.value = SimpleDateFormat("hh:mm:ss").format(Date()).toString()
                }else if (labelTextItem.type == LabelTextItems.TEXT_DATE_SHELF_LIFE){
                    labelTextItem.defText.value = strings.defTextInscriptionShelfLifeDate
                }else if (labelTextItem.type == LabelTextItems.TEXT_EXPIRATION_DATE){
                    labelTextItem.defText.value = strings.defTextInscriptionShelfLifeInDays
                }else if (labelTextItem.type == LabelTextItems.DATE_SHELF_LIFE_IN_DAYS){
                    labelTextItem.defText.value = strings.defTextShelfLifeInDays
                }else if (labelTextItem.type == LabelTextItems.TEXT_DATE_CREATE){
                    labelTextItem.defText.value = strings.defTextInscriptionManufacturingDate
                }else if (labelTextItem.type == LabelTextItems.TEXT_WEIGHT){
                    labelTextItem.defText.value = strings.defTextInscriptionMass
                }else if (labelTextItem.type == LabelTextItems.WEIGHT){
                    labelTextItem.defText.value = strings.defTextMass
                }else if (labelTextItem.type == LabelTextItems.TEXT_TARE){
                    labelTextItem.defText.value = strings.defTextInscriptionTare
                }else if (labelTextItem.type == LabelTextItems.TARE){
                    labelTextItem.defText.value = strings.defTextTare
                }else if (labelTextItem.type == LabelTextItems.TEXT_GROSS_WEIGHT){
                    labelTextItem.defText.value = strings.defTextInscriptionGrossWeight
                }else if (labelTextItem.type == LabelTextItems.GROSS_WEIGHT){
                    labelTextItem.defText.value = strings.defTextGrossWeight
                }else if (labelTextItem.type == LabelTextItems.CALCULATED_NET_WEIGHT){
                    labelTextItem.defText.value = strings.defTextNetWeight
                }else if (labelTextItem.type == LabelTextItems.TEXT_PRICE){
                    labelTextItem.defText.value = strings.defTextInscriptionPrice
                }else if (labelTextItem.type == LabelTextItems.PRICE_PRODUCT){
                    // Price, cost and equivalent-value placeholders end with the currency title
                    // read above.
                    labelTextItem.defText.value = strings.defTextPrice + curr
                }else if (labelTextItem.type == LabelTextItems.TEXT_DISCOUNT_PRICE){
                    labelTextItem.defText.value = strings.defTextInscriptionDiscountPrice
                }else if (labelTextItem.type == LabelTextItems.DISCOUNT_PRICE){
                    labelTextItem.defText.value = strings.defTextDiscountPrice + curr
                }else if (labelTextItem.type == LabelTextItems.TEXT_COST){
                    labelTextItem.defText.value = strings.defTextInscriptionCost
                }else if (labelTextItem.type == LabelTextItems.COST){
                    labelTextItem.defText.value = strings.defTextCost+ curr
                }else if (labelTextItem.type == LabelTextItems.TEXT_DISCOUNT_COST){
                    labelTextItem.defText.value = strings.defTextInscriptionDiscountCost
                }else if (labelTextItem.type == LabelTextItems.DISCOUNT_COST){
                    labelTextItem.defText.value = strings.defTextCost+ curr
                }else if (labelTextItem.type == LabelTextItems.QUANTITY_OPERATIONS_SUM){
                    labelTextItem.defText.value = strings.defTextSumOperationsAmount
                }else if (labelTextItem.type == LabelTextItems.CURRENCY_EQUIVALENT_COST){
                    labelTextItem.defText.value = strings.defTextGrossEquivalentValue+ curr
                }else if (labelTextItem.type == LabelTextItems.TEXT_GLOBAL_1){
                    // User texts 1 to 5 share one pattern: a numbered placeholder, then the device
                    // text with the same number when the check is true.
                    labelTextItem.defText.value = strings.defTextUserText + " 1"
                    if(brIsActivated){
                        getUserText(1, labelTextItem.defText, scope, connectData)
                    }
                }else if (labelTextItem.type == LabelTextItems.TEXT_GLOBAL_2){
                    labelTextItem.defText.value = strings.defTextUserText + " 2"
                    if(brIsActivated){
                        getUserText(2, labelTextItem.defText, scope, connectData)
                    }
                }else if (labelTextItem.type == LabelTextItems.TEXT_GLOBAL_3){
                    labelTextItem.defText.value = strings.defTextUserText + " 3"
                    if(brIsActivated){
                        getUserText(3, labelTextItem.defText, scope, connectData)
                    }
                }else if (labelTextItem.type == LabelTextItems.TEXT_GLOBAL_4){
                    labelTextItem.defText.value = strings.defTextUserText + " 4"
                    if(brIsActivated){
                        getUserText(4, labelTextItem.defText, scope, connectData)
                    }
                }else if (labelTextItem.type == LabelTextItems.TEXT_GLOBAL_5){
                    labelTextItem.defText.value = strings.defTextUserText + " 5"
                    if(brIsActivated){
                        getUserText(5, labelTextItem.defText, scope, connectData)
                    }
                }else if (labelTextItem.type == LabelTextItems.TEXT_TOTAL_VALUE){
                    // These four take their text from resString, the app-level strings, not from
                    // the label-language strings.
                    labelTextItem.defText.value = resString.defTextInscriptionTotalWeight
                }else if (labelTextItem.type == LabelTextItems.TOTAL_VALUE){
                    labelTextItem.defText.value = resString.defTextTotalWeight
                }else if (labelTextItem.type == LabelTextItems.TEXT_PACKAGES_COUNT){
                    labelTextItem.defText.value = resString.defTextInscriptionPackagesCount
                }else if (labelTextItem.type == LabelTextItems.PACKAGES_COUNT){
                    labelTextItem.defText.value = resString.defTextPackagesCount
                }else if (labelTextItem.type == LabelTextItems.TIME_MANUFACTURING){
                    labelTextItem.defText.value = SimpleDateFormat("hh:mm").format(Date()).toString()
                }else if (labelTextItem.type == LabelTextItems.TIME_SHELF_LIFE){
                    labelTextItem.defText.value = SimpleDateFormat("hh:mm").format(Date()).toString()
                }
            }
            labelSection.value.editedLabel.value.barcodeItems.map { labelBarcodeItem ->
                if(labelBarcodeItem.type == LabelBarcodeItems.BARCODE) {
                    // The cast expects previewType to hold a SupportedBarcodeType. Any other value
                    // throws ClassCastException.
                    labelBarcodeItem.defText.value = (labelBarcodeItem.previewType.value as SupportedBarcodeType).defValue
                }
                // Every DataMatrix item gets the same fixed sample payload.
                if(labelBarcodeItem.type == LabelBarcodeItems.DATAMATRIX){
                    labelBarcodeItem.defText.value = "0103040506787999215Qbag!\u001D93Zjqw\u001D3103000000"
                }
            }
            if(brIsActivated){
                // The list starts with one default BarcodeClasses entry before the device call
                // fills it.
                val barcodeStructsList = mutableListOf(BarcodeClasses())
                getJsonBarcodeStructures(barcodeStructsList, scope, connectData)
                // Each structure updates the first barcode item with the same number, and
                // structures with no matching item are ignored. The BARCODE defText above was
                // taken from previewType before this update, so a new type shows in defText only
                // on a later call.
                barcodeStructsList.map { barcodeStruct ->
                    labelSection.value.editedLabel.value.barcodeItems.firstOrNull { barcodeItem ->
                        barcodeItem.number.value == barcodeStruct.number.value
                    }?.previewType?.value = barcodeStruct.type.value
                }
            }
            // Lowering the flag lets the next getDefaultValues call run.
            labelSection.value.defaultValuesIsGetting.value = false
        }
    }
}

//Получение ImageBitmap из BufferedImage
fun getImageBitmapFromBufferedImage(imgFile: MutableState<File>, bufIMg: MutableState<BufferedImage>): ImageBitmap{
    // The picture is encoded by ImageIO in the format named by the file's extension, then decoded
    // by Skia into a Compose bitmap. A file name without an extension passes an empty format name.
    return try {
        val byteArrayOutputStream = ByteArrayOutputStream()
        ImageIO.write(
            bufIMg.value,
            imgFile.value.name.substringAfterLast('.', ""),
            byteArrayOutputStream)
        Image.makeFromEncoded(byteArrayOutputStream.toByteArray()).toComposeImageBitmap()
    }catch (e: Exception) {
        // Any exception during encoding or decoding yields a 1×1 bitmap instead.
        ImageBitmap(1,1)
    }
}

//Загрузка BufferedImage из файла и конвертация в чёрно-белый BufferedImage
fun blackWhiteBufferedImageFromFile(imgFile: MutableState<File>, isValidImage: MutableState<Boolean>): MutableState<BufferedImage>{
    return try{
        // ImageIO.read returns null for formats it cannot read. .width then throws, and the catch
        // below marks the image invalid.
        val coloredImage = ImageIO.read(imgFile.value)
        var w = coloredImage.width
        var h = coloredImage.height
        // p is a scale in percent. Each pass recomputes the size at p percent of the original and
        // then lowers p, until width times height is at most 3200. For 80×60 (4800) this stops at
        // p=82, giving 65×49 = 3185.
        var p = 100
        while (w * h > 3200){
            w = coloredImage.width * p / 100
            h = coloredImage.height * p / 100
            p--
        }
        // Both sides are then cut down to multiples of 8, so 65×49 becomes 64×48. A side shorter
        // than 8 becomes 0, the BufferedImage constructor then throws, and the catch path is
        // taken.
        while (w % 8 != 0) w--
        while (h % 8 != 0) h--
        val blackNWhite = mutableStateOf(BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY))
        // The target is a 1-bit TYPE_BYTE_BINARY image, so every colour drawn into it lands as
        // black or white.
        val graphics = blackNWhite.value.createGraphics()
        graphics.color = java.awt.Color.white
        // Filling with white first makes transparent parts of the source end up white.
        graphics.fillRect(0, 0, w, h)
        graphics.setRenderingHint(
            java.awt.RenderingHints.KEY_INTERPOLATION,
            java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        // drawImage scales the source to w×h using the bilinear hint set above.
        graphics.drawImage(coloredImage, 0, 0, w, h, null)
        // isValidImage tells the caller whether the result is a real image or the 1×1 fallback.
        isValidImage.value = true
        blackNWhite
    }catch (e: Exception) {
        isValidImage.value = false
        mutableStateOf(BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY))
    }
}

//Получение массива байт из BufferedImage
fun getByteArrayFromBufferedImage(bufImg: MutableState<BufferedImage>): ByteArray{
    //Преобразуем в чёрно белое изображение
    val bytesSelectedImg = mutableListOf<Int>()
    // Pixels are read row by row, left to right. An opaque white pixel (getRGB == -1, i.e.
    // 0xFFFFFFFF) becomes bit 0 and anything else bit 1, so dark pixels are 1.
    for (h in 0 until bufImg.value.height) {
        for (w in 0 until bufImg.value.width) {
            bytesSelectedImg.add(if(bufImg.value.getRGB(w, h) == -1) 0 else 1)
        }
    }
    //Делаем длину массива кратной 8
    while (bytesSelectedImg.size.minus((bytesSelectedImg.size).div(8) * 8) != 0) bytesSelectedImg.add(0)
    //Конвертируем массив бит в массив байт
    val listCoIntArray = mutableListOf<Int>()
    // Bits are packed eight at a time, with the first bit highest: 1,0,1,1,0,0,0,1 gives
    // 0b10110001 = 177. The padding above (13 bits become 16, for example) keeps bitPosition + 7
    // inside the list.
    for(bitPosition in bytesSelectedImg.indices step 8) {
        listCoIntArray.add(
            (bytesSelectedImg[bitPosition + 0].shl(7) or
                    bytesSelectedImg[bitPosition + 1].shl(6) or
                    bytesSelectedImg[bitPosition + 2].shl(5) or
                    bytesSelectedImg[bitPosition + 3].shl(4) or
                    bytesSelectedImg[bitPosition + 4].shl(3) or
                    bytesSelectedImg[bitPosition + 5].shl(2) or
                    bytesSelectedImg[bitPosition + 6].shl(1) or
                    bytesSelectedImg[bitPosition + 7].shl(0)
                    )
        )
    }
    // Values above 127 wrap to negative bytes (177 becomes -79) while the bit pattern is kept.
    // When the width is a multiple of 8, as blackWhiteBufferedImageFromFile produces, each row
    // fills whole bytes and no padding is added.
    return listCoIntArray.toIntArray().map { it.toByte() }.toByteArray()
}
