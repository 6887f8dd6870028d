/*
 * Binds each button kind to a Material Icons default vector; the icon property is the only data
 * each constant carries.
 */
package ru.obmenia.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileDownloadDone
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Upload
import androidx.compose.ui.graphics.vector.ImageVector

enum class ButtonTypeIcon(val icon: ImageVector){
    MENU(Icons.Default.Menu),
    /**
     * SEND shows an upward arrow, while FILE_UPLOAD uses the Upload icon.
     */
    SEND(Icons.Default.ArrowUpward),
    /**
     * GET is drawn with the sync icon.
     */
    GET(Icons.Default.Sync),
    FOLDER(Icons.Default.FolderOpen),
    /**
     * REMOVE is a minus sign, separate from the trash icon used by DELETE.
     */
    REMOVE(Icons.Default.Remove),
    FILE_DONE(Icons.Default.FileDownloadDone),
    FILE_DOWNLOAD(Icons.Default.FileDownload),
    FILE_UPLOAD(Icons.Default.Upload),
    DROP_DOWN_ARROW(Icons.Default.ArrowDropDown),
    DELETE(Icons.Default.Delete)
}
