package ru.obmenia.section.label

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import ru.obmenia.main.language
import ru.obmenia.main.enums.LabelSectionTabs
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.label.classes.LabelTemplate

//Данный класс содержит основные переменные раздела редактирования этикеток, которые отвечают
//за хранение основной информации.
data class LabelSectionInfo(
    val EditedLabel: MutableState<LabelTemplate> = mutableStateOf(LabelTemplate()),
    //Данная переменная хранит шаблон, редактируемый в данный момент
    val PreviewWindowState: MutableState<Boolean> = mutableStateOf(false),
    //С помощью данной переменной отображается контекстное окно с настраиваемым предпросмотром
    val WindowSizeIsChanged: MutableState<Boolean> = mutableStateOf(false),
    //Данная переменная отвечает за то, какой размер имеет окно создания/редактирования этикеток
    val addLabelArea: MutableState<Float> = mutableStateOf(0F),
    //Окно создания/редактирования
    val DefaultValuesIsGetting: MutableState<Boolean> = mutableStateOf(false),
    //Данная переменная отвечает за получение заранее определенных значений для PLU при создании нового
    val SelectedTab: MutableState<LabelSectionTabs> = mutableStateOf(LabelSectionTabs.PARAMETERS),
    //Данная переменная хранит информацию о выбранной вкладке в разделе редактирования этикеток
    val CurrencyForPreview: MutableState<Int> = mutableStateOf(0),
    //Данная переменная хранит информацию о единице измерения. Используется для предпросмотра
    val LabelLang: MutableState<String> = language,
    //Данная переменная хранит информацию о языке. Используется для предпросмотра
    val ImagePath: MutableList<FileStatus> = mutableStateListOf(),
    //Данный узел содержит список названий файлов-картинок
    val CurrentDirectory: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит в себе выбранное пользователем изображение в дериктории
    val ImageNumber: MutableState<Int> = mutableStateOf(1),
    //Данная переменная хранит информацию о типе загружаемого изображения
    val ImageHeight: MutableState<Int> = mutableStateOf(0),
    val ImageWidth: MutableState<Int> = mutableStateOf(0),
    val PixelsArray: MutableState<ByteArray> = mutableStateOf(ByteArray(0)),
    val FontList: MutableList<Boolean> = mutableListOf(true, true, true, true, true,
        true, true),
    val DefaultLabelFormat: MutableState<String> = mutableStateOf(""),
    //Данная переменная содержит первоначальный формат единицы
    val DefaultTotalLabelFormat: MutableState<String> = mutableStateOf(""),
    //Данная переменная содержит первоначальный формат итога
    val ScaleNumber: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит номер весов, для которых будет проводиться загрузка данных
    //в них
    val StoreNameStringNumber: MutableState<Int> = mutableStateOf(1),
    //Данная переменная хранит предпочтительный номер строки с названием магазина
    val StoreName: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит само название магазина
    val StoreAddress: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит адрес магазина

    val UserTextStringNumber: MutableState<Int> = mutableStateOf(1),
    //Данная переменная хранит предпочтительный номер строки с пользовательским текстом
    val UserText: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит сам текст
    val Currency: MutableState<Int> = mutableStateOf(0)
    //Данная переменная хранит единицу измерения товара
)
