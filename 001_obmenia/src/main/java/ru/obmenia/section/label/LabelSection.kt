/*
 * Builds the label format section from LabelSectionInfo: the selected tab is shown in a scrolling
 * column, and for the parameters tab a preview panel is added on the right when previewWindowState
 * is on. The parameters tab edits editedLabel (format number, size and lists of text, barcode,
 * image and frame items) through small field helpers that write straight into the item states. Its
 * get, send, file and task buttons are handed to click handlers, and adding an item or toggling
 * the preview calls getDefaultValues. The current values tab pairs each scale setting with get and
 * send calls run on Dispatchers.IO. The image tab converts a chosen file to a black-and-white
 * image and uploads its bytes to a numbered image slot on the scale.
 */
package ru.obmenia.section.label

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.animationMenuButton
import ru.obmenia.elements.buttonInTables
import ru.obmenia.elements.customButtonForList
import ru.obmenia.elements.folderDialog
import ru.obmenia.elements.getSendColumn
import ru.obmenia.elements.infoDialog
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.driverWrapper.getCurrency
import ru.obmenia.main.driverWrapper.getFormatLabel
import ru.obmenia.main.driverWrapper.getNameShop
import ru.obmenia.main.driverWrapper.getScaleNumber
import ru.obmenia.main.driverWrapper.getShopAddress
import ru.obmenia.main.driverWrapper.getUserText
import ru.obmenia.main.driverWrapper.loadImage
import ru.obmenia.main.driverWrapper.setCurrency
import ru.obmenia.main.driverWrapper.setFormatLabel
import ru.obmenia.main.driverWrapper.setNameShop
import ru.obmenia.main.driverWrapper.setScaleNumber
import ru.obmenia.main.driverWrapper.setShopAddress
import ru.obmenia.main.driverWrapper.setUserText
import ru.obmenia.main.enums.AlignType
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.CurrencyType
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.FontType
import ru.obmenia.main.enums.LabelBarcodeItems
import ru.obmenia.main.enums.LabelImageItems
import ru.obmenia.main.enums.LabelParametersButton
import ru.obmenia.main.enums.LabelSectionTabs
import ru.obmenia.main.enums.LabelTextItems
import ru.obmenia.main.labelPreviewIcon
import ru.obmenia.main.resString
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.label.classes.BarcodeItem
import ru.obmenia.section.label.classes.GraphicItem
import ru.obmenia.section.label.classes.ImageItem
import ru.obmenia.section.label.classes.TextItem
import ru.obmenia.section.tasks.TasksSectionInfo

//Раздел "Формат этикетки": содержимое выбранной вкладки и предпросмотр шаблона справа
@Composable
fun labelSection(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    tasksSection: MutableState<TasksSectionInfo>,
) {
    Row(Modifier.fillMaxSize()) {
        Column(
            Modifier.weight(1f, true).fillMaxHeight().padding(10.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            when (labelSection.value.selectedTab.value) {
                LabelSectionTabs.PARAMETERS -> labelParametersTab(scope, connectData, labelSection, tasksSection)
                LabelSectionTabs.CURRENT -> labelCurrentValuesTab(scope, connectData, labelSection)
                LabelSectionTabs.IMAGE -> labelPicturesTab(scope, connectData, labelSection)
            }
        }
        // Ширина панели совпадает с расширением окна в closeLabelPreview
        if (labelSection.value.previewWindowState.value && labelSection.value.selectedTab.value == LabelSectionTabs.PARAMETERS) {
            // A width that is empty or not an integer falls back to 58. For example, "40" gives a
            // panel of 40 * pixels + 10 dp.
            val width = labelSection.value.editedLabel.value.width.value.toIntOrNull() ?: 58
            Column(Modifier.width((width * pixels + 10).dp).fillMaxHeight()) {
                labelPreview(labelSection)
            }
        }
    }
}

//Вкладка параметров: кнопки получения/отправки/файлов/заданий, размеры шаблона и списки элементов
@Composable
private fun labelParametersTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
    tasksSection: MutableState<TasksSectionInfo>,
) {
    // Read once per composition. Its fields are states, so edits below recompose this tab.
    val template = labelSection.value.editedLabel.value
    // Passed to the send handler, which can open it. infoDialog below shows it.
    val dialogErrorIsOpen = remember { mutableStateOf(false) }
    // Кнопки без подписи (подпись при наведении), чтобы строка с переключателем предпросмотра помещалась в окно
    Row(Modifier.fillMaxWidth().height(35.dp).padding(bottom = 5.dp), verticalAlignment = Alignment.CenterVertically) {
        // The order of the enum entries sets the order of the buttons, and the when has one branch
        // for each entry.
        LabelParametersButton.entries.forEach { button ->
            when (button) {
                // Getting needs only the check against broadcast mode.
                LabelParametersButton.GET -> animationMenuButton(button.title, AppButtonsIcon.FILE_DOWNLOAD.icon, connectData.value.notBroadcastModeCheck(), false) {
                    getLabelParamButtonClick(scope, connectData, labelSection)
                }
                // Sending needs a connection and every label field filled.
                LabelParametersButton.SEND -> animationMenuButton(button.title, AppButtonsIcon.UPLOAD.icon,
                    connectData.value.isConnected.value && checkAllLabelDataFilled(template), false) {
                    sendLabelParamButtonClick(scope, connectData, labelSection, dialogErrorIsOpen)
                }
                // Opening from a file is always allowed. Saving to a file and handing to a task
                // need only filled data, not a connection.
                LabelParametersButton.OPEN_FROM_FILE -> animationMenuButton(button.title, AppButtonsIcon.FOLDER_OPEN.icon, true, false) {
                    openLabelFromFileButtonClick(scope, connectData, labelSection)
                }
                LabelParametersButton.SAVE_TO_FILE -> animationMenuButton(button.title, AppButtonsIcon.SAVE.icon, checkAllLabelDataFilled(template), false) {
                    saveLabelToFileButtonClick(scope, connectData, labelSection)
                }
                LabelParametersButton.TO_TASK -> animationMenuButton(button.title, AppButtonsIcon.SEND.icon, checkAllLabelDataFilled(template), false) {
                    sendLabelDataToTaskButtonClick(template, tasksSection)
                }
            }
        }
        // Переключатель предпросмотра; при открытии обновляются тексты по умолчанию
        Image(
            painter = labelPreviewIcon(labelSection.value.previewWindowState.value),
            contentDescription = null,
            modifier = Modifier.size(30.dp).padding(start = 5.dp).clickable {
                // Toggles the panel, then refreshes the default texts whichever way it was
                // switched.
                labelSection.value.previewWindowState.value = !labelSection.value.previewWindowState.value
                getDefaultValues(scope, connectData, labelSection)
            }
        )
    }
    // The error dialog for a label format the scale does not allow to edit.
    infoDialog(dialogErrorIsOpen, resString.labelFormatNotEditable, resString.sendLabelData)

    Row(Modifier.fillMaxWidth().padding(bottom = 5.dp)) {
        // Builds a fresh text state from the Int on every composition. Text that is not an integer
        // keeps the old number. For example, typing "12" stores 12, and clearing the field keeps
        // 12, which is shown again.
        labelNumberField(resString.paramLabelFormat, mutableStateOf(template.labelFormatType.value.toString())) {
            template.labelFormatType.value = it.toIntOrNull() ?: template.labelFormatType.value
        }
        // Width and height are stored as strings. An empty value is allowed but flagged as an
        // error.
        labelNumberField(resString.labelWidth, template.width)
        labelNumberField(resString.labelHeight, template.height)
    }

    // Добавление элементов: тексты и штрихкоды одного типа, изображения одного номера - по одному
    Row(Modifier.fillMaxWidth().height(35.dp).padding(bottom = 5.dp)) {
        // Offers only text types not yet on the label, so each type is added at most once. When
        // all are used, the button is disabled.
        addItemMenu(resString.text, LabelTextItems.entries.filter { t -> template.textItems.none { it.type == t } }.map { it.title to it }) {
            // A new text item starts at 0,0. The default values are then requested again so that
            // it has text to show.
            template.textItems.add(TextItem(it, mutableStateOf("0"), mutableStateOf("0")))
            getDefaultValues(scope, connectData, labelSection)
        }
        addItemMenu(resString.labelParamBarcode, LabelBarcodeItems.entries.filter { t -> template.barcodeItems.none { it.type == t } }.map { it.title to it }) {
            // A new barcode starts at 0,0 with a size of 25 x 10.
            template.barcodeItems.add(BarcodeItem(it, x = mutableStateOf("0"), y = mutableStateOf("0"), width = mutableStateOf("25"), height = mutableStateOf("10")))
            getDefaultValues(scope, connectData, labelSection)
        }
        // Images are matched by comparing their code with imageNumber, so each slot is placed at
        // most once.
        addItemMenu(resString.labelPictures, LabelImageItems.entries.filter { t -> template.imageItems.none { it.imageNumber == t.code } }.map { it.title to it }) {
            template.imageItems.add(ImageItem(it.code, mutableStateOf("0"), mutableStateOf("0")))
            getDefaultValues(scope, connectData, labelSection)
        }
        // The frame button is shown only while there is no frame, which keeps the label to one
        // frame.
        if (template.graphicItems.isEmpty())
            animationMenuButton(resString.labelFrame, AppButtonsIcon.ADD.icon, true, true) {
                template.graphicItems.add(GraphicItem(mutableStateOf("0"), mutableStateOf("0"), mutableStateOf("10"), mutableStateOf("10")))
            }
    }

    // Iterates over a copy, so the delete lambda can remove items from the live list.
    template.textItems.toList().forEach { item ->
        labelItemRow(item.type.title, { template.textItems.remove(item) }) {
            labelNumberField("X", item.x)
            labelNumberField("Y", item.y)
            // A font is listed when fontList has true at its code. Codes past the end of fontList
            // also count as available, for example code 5 when fontList has 3 entries.
            labelChoiceField(resString.labelItemFont, item.font, FontType.entries.filter { labelSection.value.fontList.getOrElse(it.code) { true } }
                .map { "${it.width}x${it.height}" to it.code })
            labelChoiceField(resString.labelItemAlign, item.align, AlignType.entries.map { it.str to it.code })
            // Rotation codes 0..3 are shown as 0°, 90°, 180° and 270°.
            labelChoiceField(resString.labelItemRotation, item.orientation, (0..3).map { "${it * 90}°" to it })
        }
    }
    template.barcodeItems.toList().forEach { item ->
        labelItemRow(item.type.title, { template.barcodeItems.remove(item) }) {
            labelNumberField("X", item.x)
            labelNumberField("Y", item.y)
            labelNumberField(resString.labelWidth, item.width)
            labelNumberField(resString.labelHeight, item.height)
            // The barcode structure number can be chosen from 1 to 6.
            labelChoiceField(resString.paramJsonBarcodeStructure, item.number, (1..6).map { it.toString() to it })
            labelChoiceField(resString.labelItemRotation, item.orientation, (0..3).map { "${it * 90}°" to it })
        }
    }
    template.imageItems.toList().forEach { item ->
        labelItemRow(LabelImageItems.findTitleByCode(item.imageNumber), { template.imageItems.remove(item) }) {
            labelNumberField("X", item.x)
            labelNumberField("Y", item.y)
            labelChoiceField(resString.labelItemRotation, item.orientation, (0..3).map { "${it * 90}°" to it })
        }
    }
    template.graphicItems.toList().forEach { item ->
        labelItemRow(resString.labelFrame, { template.graphicItems.remove(item) }) {
            labelNumberField("X", item.x)
            labelNumberField("Y", item.y)
            // X2 and Y2 are the far corner of the frame.
            labelNumberField("X2", item.xEnd)
            labelNumberField("Y2", item.yEnd)
        }
    }
}

//Вкладка текущих значений весов: магазин, адрес, тексты пользователя, валюта, номер весов, форматы
@Composable
private fun labelCurrentValuesTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
) {
    val info = labelSection.value
    // A new state on each composition, shared by every row. It follows the check against broadcast
    // mode.
    val enabled = mutableStateOf(connectData.value.notBroadcastModeCheck())
    // The lambdas read the line number when they are clicked, so the line selected at that moment
    // is fetched or sent.
    currentValueRow(scope, connectData, enabled, { getNameShop(info.storeNameStringNumber.value, info.storeName, scope, connectData) },
        { setNameShop(info.storeNameStringNumber.value, info.storeName, scope, connectData) }) {
        labelChoiceField(resString.labelStringNumber, info.storeNameStringNumber, (1..2).map { it.toString() to it })
        labelTextField(resString.paramShopName, info.storeName)
    }
    currentValueRow(scope, connectData, enabled, { getShopAddress(info.storeAddress, scope, connectData) },
        { setShopAddress(info.storeAddress, scope, connectData) }) {
        labelTextField(resString.paramShopAddress, info.storeAddress)
    }
    currentValueRow(scope, connectData, enabled, { getUserText(info.userTextStringNumber.value, info.userText, scope, connectData) },
        { setUserText(info.userTextStringNumber.value, info.userText, scope, connectData) }) {
        labelChoiceField(resString.labelStringNumber, info.userTextStringNumber, (1..5).map { it.toString() to it })
        labelTextField(resString.defTextUserText, info.userText)
    }
    currentValueRow(scope, connectData, enabled, { getCurrency(info.currency, scope, connectData) },
        { setCurrency(info.currency, scope, connectData) }) {
        // The currency is stored as the code of the chosen CurrencyType.
        labelChoiceField(resString.labelCurrency, info.currency, CurrencyType.entries.map { it.title to it.code })
    }
    currentValueRow(scope, connectData, enabled, { getScaleNumber(info.scaleNumber, scope, connectData) },
        { setScaleNumber(info.scaleNumber, scope, connectData) }) {
        labelNumberField(resString.paramScaleNumber, info.scaleNumber)
    }
    // The boolean chooses between the ordinary default format (false) and the total label format
    // (true), which the next row uses.
    currentValueRow(scope, connectData, enabled, { getFormatLabel(info.defaultLabelFormat, scope, connectData, false) },
        { setFormatLabel(info.defaultLabelFormat, scope, connectData, false) }) {
        labelNumberField(resString.paramLabelFormat, info.defaultLabelFormat)
    }
    currentValueRow(scope, connectData, enabled, { getFormatLabel(info.defaultTotalLabelFormat, scope, connectData, true) },
        { setFormatLabel(info.defaultTotalLabelFormat, scope, connectData, true) }) {
        labelNumberField(resString.labelDefaultTotalFormat, info.defaultTotalLabelFormat)
    }
}

//Вкладка изображений: выбор файла, перевод в 1-битное изображение, загрузка в ячейку весов
@Composable
private fun labelPicturesTab(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    labelSection: MutableState<LabelSectionInfo>,
) {
    val info = labelSection.value
    // Set by blackWhiteBufferedImageFromFile. It gates both the upload and the preview.
    val isValidImage = remember { mutableStateOf(false) }
    // Rebuilt on every composition from the first stored path, or from File("") when none is
    // stored. The button then shows fromFile instead of a name.
    val imgFile = mutableStateOf(info.imagePath.firstOrNull()?.file?.value ?: File(""))
    val bufImage = blackWhiteBufferedImageFromFile(imgFile, isValidImage)
    Row(Modifier.fillMaxWidth().height(56.dp).padding(bottom = 5.dp)) {
        animationMenuButton(imgFile.value.name.ifEmpty { resString.fromFile }, AppButtonsIcon.FOLDER_OPEN.icon, true, true) {
            // The dialog runs on Dispatchers.IO. It fills a temporary list, so cancelling leaves
            // the previous image in place.
            scope.launch(Dispatchers.IO) {
                val files = mutableStateListOf<FileStatus>()
                folderDialog(files = files, fileDialogType = FileDialogType.OPEN_FILE, currentDirectory = info.currentDirectory,
                    filter = listOf(FileNameExtensionFilter("png, jpg, bmp", "png", "jpg", "jpeg", "bmp")))
                if (files.isNotEmpty()) {
                    info.imagePath.clear()
                    info.imagePath.add(files[0])
                }
            }
        }
        // The image goes to one of four slots, numbered 1 to 4.
        labelChoiceField(resString.labelPictures, info.imageNumber, (1..4).map { getLabelImageTitle(it) to it })
        // Needs a converted image and a connection.
        animationMenuButton(resString.commandLoadImage, AppButtonsIcon.UPLOAD.icon, isValidImage.value && connectData.value.isConnected.value, true) {
            // The size and the pixel bytes are stored in the section before loadImage reads them
            // back from there.
            info.imageWidth.value = bufImage.value.width
            info.imageHeight.value = bufImage.value.height
            info.pixelsArray.value = getByteArrayFromBufferedImage(bufImage)
            loadImage(info.pixelsArray.value, info.imageWidth.value, info.imageHeight.value, info.imageNumber.value, scope, connectData)
        }
    }
    if (isValidImage.value) {
        val bitmap: ImageBitmap = getImageBitmapFromBufferedImage(imgFile, bufImage)
        // Shown at three times its size. For example, a 100 x 50 image takes 300 x 150 dp.
        Image(bitmap = bitmap, contentDescription = null, modifier = Modifier.size((bitmap.width * 3).dp, (bitmap.height * 3).dp))
    }
}

//Строка текущего значения с кнопками получения и отправки
@Composable
private fun currentValueRow(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    enabled: MutableState<Boolean>,
    get: () -> Unit,
    send: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The fields take the remaining width, and an 80 dp column holds the get and send buttons.
    Row(Modifier.fillMaxWidth().height(56.dp).padding(bottom = 5.dp)) {
        Row(Modifier.weight(1f).fillMaxHeight().background(AppColors.LIGHT_GRAY.value)) { content() }
        Column(Modifier.width(80.dp)) {
            // Gets the shared enabled flag and a new state of the connection flag. Each click runs
            // its driver call in a coroutine on Dispatchers.IO.
            getSendColumn(scope, connectData, enabled, mutableStateOf(connectData.value.isConnected.value),
                get = { scope.launch(Dispatchers.IO) { get() } },
                send = { scope.launch(Dispatchers.IO) { send() } })
        }
    }
}

//Строка элемента шаблона: название, поля и кнопка удаления
@Composable
private fun labelItemRow(title: String, delete: () -> Unit, content: @Composable () -> Unit) {
    // A gray row: the title takes the free width, then the item's fields, then a 25 dp delete
    // column.
    Row(Modifier.fillMaxWidth().height(56.dp).padding(bottom = 5.dp).background(AppColors.LIGHT_GRAY.value),
        verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f).padding(start = 5.dp), fontSize = 11.sp, maxLines = 2)
        content()
        Column(Modifier.width(25.dp).fillMaxHeight()) {
            // Calls the delete lambda given by the caller, which removes the item from its
            // template list.
            buttonInTables(AppButtonsIcon.DELETE.icon, AppColors.DARK_LILAC.value, AppColors.WHITE.value, delete)
        }
    }
}

//Числовое поле (пустое значение - ошибка)
@Composable
private fun labelNumberField(title: String, state: MutableState<String>, onChange: (String) -> Unit = { state.value = it }) {
    // Accepts only empty text or text that parses as an Int, so "12a" is rejected and "-3" is
    // accepted. Empty text is stored but flagged as an error.
    TextField(
        value = state.value,
        onValueChange = { if (it.isEmpty() || it.toIntOrNull() != null) onChange(it) },
        modifier = Modifier.width(75.dp).padding(end = 5.dp),
        label = { Text(title, fontSize = 11.sp, maxLines = 1) },
        isError = state.value.toIntOrNull() == null,
        singleLine = true,
    )
}

//Текстовое поле
@Composable
private fun labelTextField(title: String, state: MutableState<String>) {
    // Accepts any text and writes it straight into the state.
    TextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(title, fontSize = 11.sp, maxLines = 1) },
        singleLine = true,
    )
}

//Поле выбора значения из списка (название, код)
@Composable
private fun labelChoiceField(title: String, state: MutableState<Int>, items: List<Pair<String, Int>>) {
    // The menu's open flag, one for each field.
    val expanded = remember { mutableStateOf(false) }
    Column(Modifier.width(95.dp).padding(end = 5.dp)) {
        // Shows the name that matches the stored code. If no pair matches, the raw number is
        // shown.
        customButtonForList(items.firstOrNull { it.second == state.value }?.first ?: state.value.toString(), title,
            onClick = { expanded.value = true }, fontSize = 12.sp)
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }, modifier = Modifier.width(IntrinsicSize.Max)) {
            // Picking an entry stores its code, not its name.
            items.forEach { (text, code) ->
                largeCustomDropdownMenuItem(text, onClick = { state.value = code }, expanded = expanded)
            }
        }
    }
}

//Кнопка с меню добавления элемента
@Composable
private fun <T> addItemMenu(title: String, items: List<Pair<String, T>>, add: (T) -> Unit) {
    // The menu's open flag. A click on an entry passes the item to add.
    val expanded = remember { mutableStateOf(false) }
    Column {
        // Disabled when nothing is left to add.
        animationMenuButton(title, AppButtonsIcon.ADD.icon, items.isNotEmpty(), true) { expanded.value = true }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }, modifier = Modifier.width(IntrinsicSize.Max)) {
            items.forEach { (text, item) ->
                largeCustomDropdownMenuItem(text, onClick = { add(item) }, expanded = expanded)
            }
        }
    }
}
