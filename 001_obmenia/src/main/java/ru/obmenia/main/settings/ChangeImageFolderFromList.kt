/*
 * Takes the first entry of a chosen list as the default products image folder, updating the shared
 * state and the stored parameter; an empty list changes nothing.
 */
package ru.obmenia.main.settings

import ru.obmenia.main.defaultProductsImageScaleFolder
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.setProgramParam

internal object ChangeImageFolderFromList : (List<String>) -> Unit {
    override fun invoke(list: List<String>) {
        if (list.isNotEmpty()) {
            defaultProductsImageScaleFolder.value = list[0]
            setProgramParam(ProgramParams.DEFAULT_PRODUCTS_IMAGE_FOLDER, list[0])
        }
    }
}
