/*
 * Maps each button identifier to the vector image drawn for it, so callers choose a constant and
 * read its icon property rather than naming a vector directly. Most entries come from the Material
 * filled set through Icons.Default. Changing a vector here changes every button that uses that
 * constant.
 */
package ru.obmenia.main.enums

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExposureZero
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileDownloadDone
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.VerticalAlignBottom
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.outlined.Info
import androidx.compose.ui.graphics.vector.ImageVector

import ru.obmenia.elements.icons.AddSmall
import ru.obmenia.elements.icons.ArrowsRightTop

/**
 * The vector is fixed when the enum is first loaded, and every use of a constant shares the same
 * ImageVector instance.
 */
enum class AppButtonsIcon(val icon: ImageVector) {
    MENU(Icons.Default.Menu),
    /**
     * The constant name does not always match the glyph: GET draws the Sync arrows. Entries must
     * be found by their vector, not by their name alone.
     */
    GET(Icons.Default.Sync),
    FOLDER(Icons.Default.Folder),
    FOLDER_OPEN(Icons.Default.FolderOpen),
    FILE_DONE(Icons.Default.FileDownloadDone),
    FILE_DOWNLOAD(Icons.Default.FileDownload),
    UPLOAD(Icons.Default.Upload),
    UPLOAD_FILE(Icons.Default.UploadFile),
    ARROW_DROP_UP(Icons.Default.ArrowDropUp),
    ARROW_DROP_DOWN(Icons.Default.ArrowDropDown),
    /**
     * ARROW_RIGHT_TOP and ADD take their vectors from ru.obmenia.elements.icons, not from the
     * Material icon set.
     */
    ARROW_RIGHT_TOP(ArrowsRightTop),
    CHEVRON_RIGHT(Icons.Default.ChevronRight),
    CHEVRON_LEFT(Icons.Default.ChevronLeft),
    ADD(AddSmall),
    DELETE(Icons.Default.Delete),
    REMOVE(Icons.Default.Remove),
    AUTORENEW(Icons.Default.Autorenew),
    CHECK(Icons.Default.Check),
    SETTINGS(Icons.Default.Settings),
    /**
     * CONNECT shows the Wifi glyph.
     */
    CONNECT(Icons.Default.Wifi),
    /**
     * This is the only entry taken from Icons.Outlined. All the other Material entries use
     * Icons.Default, which is the filled style.
     */
    INFO_OUTLINE(Icons.Outlined.Info),
    LIGHT_BULB(Icons.Default.Lightbulb),
    SAVE(Icons.Default.Save),
    NOTIFICATION(Icons.Default.NotificationsActive),
    IMAGE(Icons.Default.Image),
    MENU_POINTS(Icons.Default.MoreVert),
    SCALE(Icons.Default.Scale),
    /**
     * TARE draws VerticalAlignBottom and ZERO draws ExposureZero. Their look follows these
     * Material glyphs, not the constant names.
     */
    TARE(Icons.Default.VerticalAlignBottom),
    EDIT(Icons.Default.Edit),
    ZERO(Icons.Default.ExposureZero),
    SEARCH(Icons.Default.Search),
}
