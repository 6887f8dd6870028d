/*
 * Gives each button role a Compose ImageVector, so callers choose an icon by its role. Most
 * entries use the filled Material set through Icons.Default. INFO_OUTLINE uses the outlined set
 * instead, and ARROW_RIGHT_TOP uses a vector defined in the project's own elements package.
 */
package ru.obmenia.main.enums

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.ArrowLeft
import androidx.compose.material.icons.filled.ArrowRight
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.ExposureZero
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileDownloadDone
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Topic
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.VerticalAlignBottom
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.outlined.Info
import androidx.compose.ui.graphics.vector.ImageVector
import ru.obmenia.elements.icons.ArrowsRightTop

enum class AppButtonsIcon(
    val icon: ImageVector
) {
    /**
     * MENU is the three-line menu glyph, unlike MENU_POINTS further down, which is the vertical
     * dots.
     */
    MENU(Icons.Default.Menu),
    /**
     * Sending is drawn as an upward arrow, not as a send glyph.
     */
    SEND(Icons.Default.ArrowUpward),
    /**
     * Getting uses the Sync arrows, and AUTORENEW below uses a different circular-arrow glyph, so
     * the two buttons look different.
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
    ARROW_RIGHT(Icons.Default.ArrowRight),
    ARROW_LEFT(Icons.Default.ArrowLeft),
    /**
     * This is the one non-Material vector, so its drawing is changed in ru.obmenia.elements.icons
     * and not here.
     */
    ARROW_RIGHT_TOP(ArrowsRightTop),
    CHEVRON_RIGHT(Icons.Default.ChevronRight),
    CHEVRON_LEFT(Icons.Default.ChevronLeft),
    ADD(Icons.Default.Add),
    DELETE(Icons.Default.Delete),
    REMOVE(Icons.Default.Remove),
    AUTORENEW(Icons.Default.Autorenew),
    CHECK(Icons.Default.Check),
    SETTINGS(Icons.Default.Settings),
    /**
     * The connect button shows the Wi-Fi glyph.
     */
    CONNECT(Icons.Default.Wifi),
    /**
     * This is the filled info glyph. INFO_OUTLINE on the next line is the outlined version of the
     * same symbol.
     */
    INFO(Icons.Default.Info),
    INFO_OUTLINE(Icons.Outlined.Info),
    ERROR_OUTLINE(Icons.Default.ErrorOutline),
    LIGHT_BULB(Icons.Default.Lightbulb),
    SAVE(Icons.Default.Save),
    NOTIFICATION(Icons.Default.NotificationsActive),
    TOPIC(Icons.Default.Topic),
    IMAGE(Icons.Default.Image),
    /**
     * MENU_POINTS is the vertical three-dot glyph, unlike the hamburger lines used by MENU.
     */
    MENU_POINTS(Icons.Default.MoreVert),
    SCALE(Icons.Default.Scale),
    /**
     * Tare uses the align-to-bottom glyph.
     */
    TARE(Icons.Default.VerticalAlignBottom),
    EDIT(Icons.Default.Edit),
    /**
     * Zeroing uses Material's ExposureZero glyph.
     */
    ZERO(Icons.Default.ExposureZero),
    SEARCH(Icons.Default.Search)
}
