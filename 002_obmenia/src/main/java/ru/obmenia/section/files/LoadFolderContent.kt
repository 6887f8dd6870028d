package ru.obmenia.section.files

import androidx.compose.runtime.MutableState
import driver.MertechPrintScalesDriver
import ru.obmenia.main.ContentType
import ru.obmenia.main.FileType
import ru.obmenia.main.getContentsListFromFolder

// Toggles a folder: collapses it if it is expanded, otherwise loads its contents from the scale
internal fun loadFolderContent(
	content: MutableState<ContentType>,
	driver: MutableState<MertechPrintScalesDriver>
) {
	// Non-folder items are ignored.
	if (content.value.type.value == FileType.FOLDER) {
		// An empty folderContent counts as collapsed, so an empty folder is fetched again on every
		// toggle.
		if (content.value.folderContent.isNotEmpty()) {
			content.value.folderContent.clear()
		} else {
			getContentsListFromFolder(driver, content.value.name.value).forEach {
				content.value.folderContent.add(ContentType(it.type, it.name))
			}
		}
	}
}
