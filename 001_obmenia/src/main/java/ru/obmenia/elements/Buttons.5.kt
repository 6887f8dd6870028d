package ru.obmenia.elements

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import javax.swing.filechooser.FileNameExtensionFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.section.files.FileStatus

// Button that starts the file choosing work on the IO dispatcher
// and is disabled once it has been clicked.
@Composable
fun chooseFileButton(
    scope: CoroutineScope,
    files: MutableList<FileStatus>? = mutableListOf(),
    folder: MutableState<String>? = mutableStateOf(""),
    fileDialogType: FileDialogType,
    currentDirectory: MutableState<String>,
    multiple: Boolean = false,
    enabled: Boolean = true,
    filter: List<FileNameExtensionFilter>? = listOf()
) {
    // is clicked
    var isClicked = remember { mutableStateOf(false) }

    // Button
    Button(
        onClick = {
            isClicked.value = true
            scope.launch(Dispatchers.IO) {
                // The state object isClicked is handed to the launched work, and this composable
                // never sets it back to false, so the button stays disabled until that work resets
                // it. The work runs on the IO dispatcher, off the UI thread.
                chooseFileButtonLaunch(
                    files,
                    folder,
                    fileDialogType,
                    currentDirectory,
                    multiple,
                    filter,
                    isClicked,
                )
            }

        },
        modifier =
        Modifier
            .width(80.dp)
            .fillMaxHeight()
            .padding(start = 5.dp),
        enabled = enabled && !isClicked.value,
        shape = RoundedCornerShape(0.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = AppColors.DARK_LILAC.value
        )
    ) {
        // determine button color
        val color = if (enabled&&!isClicked.value) AppColors.WHITE.value else AppColors.DARK_GRAY.value
        // The tint uses the same condition as the button's enabled flag, so the icon turns gray
        // whenever the button is disabled, including right after a click. With a null content
        // description, accessibility services skip the icon.
        Icon(
            AppButtonsIcon.FOLDER_OPEN.icon,
            contentDescription = null,
            modifier = Modifier.padding(end = 4.dp),
            tint = color
        )
    }
}
