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
    val editedLabel: MutableState<LabelTemplate> = mutableStateOf(LabelTemplate()),
    //Данная переменная хранит шаблон, редактируемый в данный момент
    val previewWindowState: MutableState<Boolean> = mutableStateOf(false),
    //С помощью данной переменной отображается контекстное окно с настраиваемым предпросмотром
    val windowSizeIsChanged: MutableState<Boolean> = mutableStateOf(false),
    //Данная переменная отвечает за то, какой размер имеет окно создания/редактирования этикеток
    val addLabelArea: MutableState<Float> = mutableStateOf(0F),
    //Окно создания/редактирования
    val defaultValuesIsGetting: MutableState<Boolean> = mutableStateOf(false),
    //Данная переменная отвечает за получение заранее определенных значений для PLU при создании нового
    val selectedTab: MutableState<LabelSectionTabs> = mutableStateOf(LabelSectionTabs.PARAMETERS),
    //Данная переменная хранит информацию о выбранной вкладке в разделе редактирования этикеток
    val currencyForPreview: MutableState<Int> = mutableStateOf(0),
    //Данная переменная хранит информацию о единице измерения. Используется для предпросмотра
    val labelLang: MutableState<String> = language,
    //Данная переменная хранит информацию о языке. Используется для предпросмотра
    val imagePath: MutableList<FileStatus> = mutableStateListOf(),
    //Данный узел содержит список названий файлов-картинок
    val currentDirectory: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит в себе выбранное пользователем изображение в дериктории
    val imageNumber: MutableState<Int> = mutableStateOf(1),
    //Данная переменная хранит информацию о типе загружаемого изображения
    val imageHeight: MutableState<Int> = mutableStateOf(0),
    val imageWidth: MutableState<Int> = mutableStateOf(0),
    val pixelsArray: MutableState<ByteArray> = mutableStateOf(ByteArray(0)),
    val fontList: MutableList<Boolean> = mutableStateListOf(true, true, true, true, true,
        true, true),
    val defaultLabelFormat: MutableState<String> = mutableStateOf(""),
    //Данная переменная содержит первоначальный формат единицы
    val defaultTotalLabelFormat: MutableState<String> = mutableStateOf(""),
    //Данная переменная содержит первоначальный формат итога
    val scaleNumber: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит номер весов, для которых будет проводиться загрузка данных
    //в них
    val storeNameStringNumber: MutableState<Int> = mutableStateOf(1),
    //Данная переменная хранит предпочтительный номер строки с названием магазина
    val storeName: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит само название магазина
    val storeAddress: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит адрес магазина

    val userTextStringNumber: MutableState<Int> = mutableStateOf(1),
    //Данная переменная хранит предпочтительный номер строки с пользовательским текстом
    val userText: MutableState<String> = mutableStateOf(""),
    //Данная переменная хранит сам текст
    val currency: MutableState<Int> = mutableStateOf(0),
    //Данная переменная хранит единицу измерения товара

    // Поля редактора форматов программы Scale Driver Test (002): формат, длина бумаги и таблицы
    // параметров этикетки
    val labelFormat: MutableState<Int> = mutableStateOf(0),
    val paperLength: MutableState<String> = mutableStateOf("30"),
    val mainLabelParameters: MutableState<MainLabelParameters> = mutableStateOf(MainLabelParameters()),
    val extraLabelParameters: MutableState<ExtraLabelParameters> = mutableStateOf(ExtraLabelParameters()),
    val storeCodeScales: MutableState<Int> = mutableStateOf(0),
    val printingEAN13: MutableState<Boolean> = mutableStateOf(false),
    val localDataZone: MutableState<List<ByteArray>> = mutableStateOf(emptyList()),
    val previewDataResult: MutableState<Int> = mutableStateOf(0),
)
