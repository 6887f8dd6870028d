package ru.obmenia.section.files

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.obmenia.main.driverWrapper.getContentsListFromFolder
import ru.obmenia.main.enums.FileType

/** The scale explorer's actions, as its rows and menus call them. */
class ScaleExplorerTest {
    private val scope = CoroutineScope(Dispatchers.IO)

    // Просмотр папок весов, выбор файлов, создание папки, удаление файла и папки
    @Test
    fun storageIsBrowsedPickedAndChanged() {
        val root = File(scaleStorage, "explorer").apply { deleteRecursively(); mkdirs() }
        File(root, "a.txt").writeText("a"); File(root, "b.txt").writeText("b")
        val connectData = connectedScale()
        val list = mutableStateListOf<ContentType>()
        getContentsListFromFolder(contentList = list, scope = scope, connectData = connectData)
        val folder = list.single { it.name.value == "explorer" }
        assertEquals(FileType.FOLDER, folder.type.value)

        // a click on a folder opens it (entries keep their full path), a second click closes it
        folderClick(mutableStateOf(folder), scope, connectData) {}
        assertEquals(listOf("explorer/a.txt", "explorer/b.txt"), folder.folderContent.map { it.name.value })
        folderClick(mutableStateOf(folder), scope, connectData) {}
        assertTrue(folder.folderContent.isEmpty())
        folderClick(mutableStateOf(folder), scope, connectData) {}
        val (a, b) = folder.folderContent

        // one file, the last clicked, in the single choice mode; several in the multiple choice mode
        val picked = mutableStateListOf<String>()
        selectItems(list, picked, a, false); selectItems(list, picked, b, false)
        assertEquals(listOf("explorer/b.txt"), picked)
        assertFalse(a.selected.value)
        selectItems(list, picked, a, true)
        assertEquals(listOf("explorer/b.txt", "explorer/a.txt"), picked)

        // new folder inside the right-clicked folder
        val rightClicked = mutableStateOf("")
        rightClickSelect(rightClicked, folder)
        createFolderAt(rightClicked, "new", scope, connectData, list)
        assertTrue(File(root, "new").isDirectory)
        assertTrue(folder.folderContent.any { it.name.value == "explorer/new" && it.type.value == FileType.FOLDER })

        // deleting the right-clicked file (after the confirmation)
        rightClickSelect(rightClicked, b)
        deleteSelectedPath(rightClicked, scope, connectData, list)
        assertFalse(File(root, "b.txt").exists())
        assertTrue(folder.folderContent.none { it.name.value == "explorer/b.txt" })
        assertEquals("", rightClicked.value)

        // a deleted folder leaves the list with what it held
        rightClickSelect(rightClicked, folder)
        deleteSelectedPath(rightClicked, scope, connectData, list)
        assertFalse(root.exists())
        assertTrue(list.none { it.name.value == "explorer" })
    }

    // Без подключения удаление и создание не отправляются на весы
    @Test
    fun nothingIsChangedWithoutConnection() {
        val file = File(scaleStorage, "explorer-off/c.txt").apply { parentFile.mkdirs(); writeText("c") }
        val connectData = connectedScale()
        connectData.value.isConnected.value = false
        val list = mutableStateListOf(ContentType(mutableStateOf(FileType.FILE), mutableStateOf("explorer-off/c.txt")))
        deleteSelectedPath(mutableStateOf("explorer-off/c.txt"), scope, connectData, list)
        createFolderAt(mutableStateOf("explorer-off"), "x", scope, connectData, list)
        assertTrue(file.exists())
        assertFalse(File(file.parentFile, "x").exists())
        assertEquals(1, list.size)
    }
}
