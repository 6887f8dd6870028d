@file:JvmName("ScaleExplorerDriverTestKt")

package ru.obmenia.section.files

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogState
import androidx.compose.ui.window.WindowPosition
import driver.MertechPrintScalesDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.main.AppColors
import ru.obmenia.main.ContentType
import ru.obmenia.main.FileType
import ru.obmenia.main.getContentsListFromFolder

/**
 * Диалоговое окно для просмотра содержимого папки OBMENIA на весах
 */
@Composable
fun scaleExplorerDialog(dialogState: MutableState<Boolean>,
                        scope: CoroutineScope,
                        driver: MutableState<MertechPrintScalesDriver>,
                        multipleChoice: Boolean,
                        folderOnly: Boolean,
                        confirmClick: (List<String>) -> Unit) {
    // Если требуется - показываем диалоговое окно
    if (dialogState.value) {
        // Список отмеченных чек-боксами объектов
        val dataList = remember { mutableStateListOf<String>() }
        // Стейт позиции и размера диалогового окна
        val position = DialogState(
            position = WindowPosition(Alignment.Center),
            size = DpSize(400.dp, 450.dp))
        // Диалоговое окно
        Dialog(onCloseRequest = { dialogState.value = false },
            state = position,
            resizable = false,
            onKeyEvent = { false },
            undecorated = true,
            transparent = false,
            visible = true,
            enabled = true,
            focusable = true,
            icon = null) {
            // Header on top, the fixed 350dp list in the middle and the buttons at the bottom
            // share the 450dp dialog height. SpaceBetween puts the spare height into the gaps
            // between them. The dialog is undecorated, so there is no title bar; the buttons here
            // and onCloseRequest are what set dialogState to false.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally) {
                // Путь для папки OBMENIA
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    // Текст-заголовок
                    content = { Text(text = "../ObmeniaScale/",
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) })
                // Получаем список папок и файлов каталога OBMENIA на весах
                val contentList = remember(driver) { getContentsListFromFolder(driver) }
                // Стейт для скролла
                val scrollState = rememberScrollState()
                // The fixed 350dp height keeps a long list scrolling inside this row instead of
                // growing past the dialog. The list column takes all width left over after the 5dp
                // scrollbar. Both use the same scrollState, so the bar follows the list.
                Row(modifier = Modifier
                    .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 10.dp)
                    .fillMaxWidth(1f)
                    .height(350.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // Поле для списка папок и файлов
                    Column(
                        modifier = Modifier
                            .background(Color.LightGray)
                            .padding(10.dp)
                            .fillMaxSize()
                            .weight(weight = 1f, fill = true)
                            .verticalScroll(scrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start) {
                        // Структура папок и файлов
                        contentList.forEach { content ->
                            // Отображение всего списка
                            contentElementRow(scope,
                                driver,
                                mutableStateOf(content),
                                multipleChoice,
                                folderOnly,
                                contentList,
                                dataList) {
                                // Запускаем выбор пунктов (отметку чек-боксов)
                                selectItems(contentList, dataList, content, multipleChoice)
                            }
                        }
                    }
                    // Скролл
                    VerticalScrollbar(adapter = rememberScrollbarAdapter(scrollState),
                        modifier = Modifier.width(5.dp))
                }
                // Кнопки
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Кнопка подтверждения
                    Button(onClick = {
                        confirmClick(dataList)
                        dialogState.value = false
                    },
                        modifier = Modifier
                            .padding(start = 0.dp, top = 0.dp, end = 10.dp, bottom = 0.dp)
                            .width(130.dp),
                        shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value),
                        content = {Text("Выбрать")})
                    // Кнопка "Отмена"
                    Button(onClick = { dialogState.value = false },
                        modifier = Modifier
                            .padding(start = 0.dp, top = 0.dp, end = 25.dp, bottom = 0.dp)
                            .width(130.dp),
                        shape = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.DARK_LILAC.value),
                        content = {Text("Отмена")})
                }
            }
        }
    }
}

// Функция, обходящая весь список папок и файлов и отменяющая отметки чек-боксов всех элементов
fun unSelectItems(list: List<ContentType>, filePathList: MutableList<String>) {
    // Обходим все папки и файлы в списке
    for (item in list) {
        // Убираем отметку чек-боксов у файла или папки
        if (item.selected.value) {
            // Удаляем путь к папке или файлу
            filePathList.remove(item.name.value)
            // The path is removed before the flag is cleared, so filePathList keeps matching the
            // selected flags. remove drops only the first equal entry. A path added while its
            // item's flag was false stays in the list.
            item.selected.value = false
        }
        // Если файл относится к папке - проверяем вложенные элементы в папке
        if (item.folderContent.isNotEmpty()) {
            // Рекурсивно обходим все папки и файлы и убираем отметки
            unSelectItems(item.folderContent, filePathList)
        }
    }
}

// Функция отметки чек боксов
fun selectItems(list: List<ContentType>,
                filePathList: MutableList<String>,
                content: ContentType,
                multipleChoice: Boolean) {
    // Если установлен множественный выбор - отмечаем несколько чек-боксов
    if (multipleChoice) {
        // Меняем отметку чек-бокса на прямо противоположную текущей (отметить или убрать)
        content.selected.value = !(content.selected.value)
    } else {
        // Если одиночный выбор - убираем отметки со всех папок и файлов в списке
        val selected = content.selected.value
        // The old flag is read before unSelectItems because that call also clears this item.
        // Clicking an already selected item A gives selected = true, A is cleared, and then A
        // becomes !true = false, so a second click deselects. Without the saved value A would
        // always be selected again. The remove below is then a no-op, since A's path has already
        // been removed.
        unSelectItems(list, filePathList)
        // Меняем отметку чек-бокса на прямо противоположную текущей (отметить или убрать)
        content.selected.value = !selected
    }
    // Добавляем путь к папке или файлу в список или удаляем его из списка
    if (content.selected.value)
    // Добавляем путь к папке или файлу
        filePathList.add(content.name.value)
    // Удаляем путь к папке или файлу
    else filePathList.remove(content.name.value)
}

// Строка папки или файла
@Composable
fun contentElementRow(scope: CoroutineScope,
                      driver: MutableState<MertechPrintScalesDriver>,
                      content: MutableState<ContentType>,
                      multipleChoice: Boolean,
                      folderOnly: Boolean,
                      originalList: List<ContentType>,
                      filePathList: MutableList<String>,
                      selectItem: () -> Unit) {
    // Nested rows get the top-level list as originalList, not their folder's children. That lets
    // single-choice clearing in selectItems walk the whole tree. The left column calls selectItem
    // and the name row calls loadContent, so choosing and loading are separate click targets. The
    // click area is only as large as its content, so a row without a box has no visible target for
    // selection.
    Row(content = {
        // Кликабельный чек бокс
        Column(modifier = Modifier
            .clickable(
                onClickLabel = null,
                role = null,
                onClick = selectItem
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // отображаем чек-боксы для папок, если включен их выбор,
            // иначе отображаем чек-боксы для файлов
            if ((folderOnly && content.value.type.value == FileType.FOLDER) ||
                (!folderOnly && content.value.type.value == FileType.FILE)) {
                // Чек-бокс
                Box(modifier = Modifier
                    .padding(start = 0.dp, top = 1.dp, end = 0.dp, bottom = 0.dp)
                    .size(12.dp)
                    .background(Color.Black)
                    .padding(1.dp)
                    .background(Color.White),
                    contentAlignment = Alignment.Center,
                    content = {
                        // если выбран - отмечаем
                        if (content.value.selected.value) {
                            // The check is drawn only while the item's selected flag is true. That
                            // flag is state read here, so flipping it in selectItems or
                            // unSelectItems redraws the box.
                            Icon(imageVector = Icons.Default.Check,
                                modifier = Modifier,
                                contentDescription = "")
                        }
                    })
            }
        }
        // Колонка для строки с папкой и файлами
        Column(modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                // Строка папки или файла
                Row(modifier = Modifier
                    .clickable(
                        onClickLabel = null,
                        role = null,
                        onClick = {
                            scope.launch(Dispatchers.IO) {
                                // Clicking the name loads content for this item instead of
                                // selecting it. The driver call runs on Dispatchers.IO so the UI
                                // thread does not wait on the scale. The file type is not checked
                                // here, so file rows trigger the same call.
                                loadFolderContent(content, driver)
                            }
                        }
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    content = {
                        // Для файла рисуем иконку
                        if (content.value.type.value == FileType.FILE &&
                            !folderOnly) {
                            // In folder-only mode files get neither icon nor name, and their
                            // checkbox is hidden too. Such rows take up no visible space, although
                            // they still exist.
                            Icon(Icons.Outlined.UploadFile,
                                null,
                                Modifier
                                    .height(15.dp)
                                    .padding(0.dp, 0.dp, 0.dp, 0.dp),
                                AppColors.DARK_LILAC.value)
                        }
                        // Для папки рисуем разные иконки в зависимости от того - пустая папка или нет
                        else if (content.value.type.value == FileType.FOLDER) {
                            // Для папки со списком файлов рисуем соответствующую иконку
                            if (content.value.folderContent.isNotEmpty()) {
                                // The open icon means children are present and are drawn below
                                // this row. It depends only on folderContent being non-empty.
                                Icon(Icons.Rounded.FolderOpen,
                                    null,
                                    Modifier
                                        .height(15.dp)
                                        .padding(0.dp, 0.dp, 0.dp, 0.dp),
                                    AppColors.DARK_LILAC.value)
                            }
                            // Для пустой папки рисуем закрытую папку
                            else {
                                // A folder whose folderContent is empty gets this icon whether it
                                // is truly empty or its contents have not been loaded yet. The
                                // code does not tell these two cases apart.
                                Icon(Icons.Rounded.Folder,
                                    null,
                                    Modifier
                                        .height(15.dp)
                                        .padding(0.dp, 0.dp, 0.dp, 0.dp),
                                    AppColors.DARK_LILAC.value)
                            }
                        }
                        // Текст названия папки или файла
                        // для файла текст рисуем только если выбираются не только папки -
                        // т.к. файл нельзя выбрать если разрешены только папки
                        // для папки рисуем только название без пути
                        if (((content.value.type.value == FileType.FILE &&
                                    !folderOnly)) ||
                            (content.value.type.value == FileType.FOLDER)) {
                            // Путь
                            val path = content.value.name.value
                            // Название определяем как текст после последнего символа '/'
                            val name = path.split('/').last()
                            // Only the label is shortened. name.value keeps the full path, and
                            // that full path is what goes into filePathList and on to
                            // confirmClick. For example, "ObmeniaScale/labels/a.txt" shows as
                            // "a.txt". A path ending with '/' gives an empty label. maxLines = 1
                            // keeps every row one line high.
                            Text(name,
                                color = AppColors.BLACK.value,
                                fontSize = 11.sp,
                                style = TextStyle(fontWeight = FontWeight.Bold),
                                maxLines = 1
                            )
                        }
                    })
                // Список файлов в папке - если в папке есть файлы рисуем их
                if (content.value.type.value == FileType.FOLDER &&
                    (content.value.folderContent.isNotEmpty())) {
                    // Строка списка файлов в папке
                    Row(modifier = Modifier.padding(start = 5.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        content = {
                            // Колонка файлов
                            Column(modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                                content = {
                                    // Файлы
                                    for (item in content.value.folderContent) {
                                        // Отображение всего списка
                                        contentElementRow(scope,
                                            driver,
                                            mutableStateOf(item),
                                            multipleChoice,
                                            folderOnly,
                                            originalList,
                                            filePathList) {
                                            // Запускаем выбор пунктов (отметку чек-боксов)
                                            selectItems(originalList, filePathList, item, multipleChoice)
                                        }
                                    }
                                })
                        })
                }
            })
    })
}
