package ru.obmenia.main.settings

import ru.obmenia.main.defaultProductsImageScaleFolder
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.setProgramParam

internal object ChangeImageFolder : (String) -> Unit {
    override fun invoke(folder: String) {
        // All backslashes are stripped from the entered path before it is stored
        val s = folder.replace("\\", "")
        // The in-memory value and the stored program parameter always receive the same
        // backslash-free path.
        defaultProductsImageScaleFolder.value = s
        setProgramParam(ProgramParams.DEFAULT_PRODUCTS_IMAGE_FOLDER, s)
    }
}
