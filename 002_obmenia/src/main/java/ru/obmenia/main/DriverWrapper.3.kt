package ru.obmenia.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.ParamType

// The functions here read and write label layout parameters and image data on the
// scales driver held in a Compose state, and query the size of a stored image.
fun getParamsLabelEx(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int
): LabelParamsEx {
    // The format is set before the command so that it fetches the parameters of this label format.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)
    // The error is not checked before the reads below. On failure the fields hold whatever the
    // driver still has, so callers must inspect the error packed into the result.
    val error = driver.value.executeCommand(CommandType.GET_ADDING_PARAMS_LABEL)

    val picture3XPos = driver.value.getIntParam(ParamType.Picture3XPos)
    val picture3YPos = driver.value.getIntParam(ParamType.Picture3YPos)
    val picture4XPos = driver.value.getIntParam(ParamType.Picture4XPos)
    val picture4YPos = driver.value.getIntParam(ParamType.Picture4YPos)
    val expiryDateXPos = driver.value.getIntParam(ParamType.ExpiryDateXPos)
    val expiryDateYPos = driver.value.getIntParam(ParamType.ExpiryDateYPos)
    val manufacturedDataXPos = driver.value.getIntParam(ParamType.ManufacturedDataXPos)
    val manufacturedDataYPos = driver.value.getIntParam(ParamType.ManufacturedDataYPos)

    val bruttoXPos = driver.value.getIntParam(ParamType.BruttoXPos)
    val bruttoYPos = driver.value.getIntParam(ParamType.BruttoYPos)
    val nettoXPos = driver.value.getIntParam(ParamType.NettoXPos)
    val nettoYPos = driver.value.getIntParam(ParamType.NettoYPos)

    val currEquivXPos = driver.value.getIntParam(ParamType.CurrEquivXPos)
    val currEquivYPos = driver.value.getIntParam(ParamType.CurrEquivYPos)
    val inscrExpiryXPos = driver.value.getIntParam(ParamType.InscrExpiryXPos)
    val inscrExpiryYPos = driver.value.getIntParam(ParamType.InscrExpiryYPos)
    val inscrManufacturedXPos = driver.value.getIntParam(ParamType.InscrManufacturedXPos)
    val inscrManufacturedYPos = driver.value.getIntParam(ParamType.InscrManufacturedYPos)
    val inscrBruttoXPos = driver.value.getIntParam(ParamType.InscrBruttoXPos)
    val inscrBruttoYPos = driver.value.getIntParam(ParamType.InscrBruttoYPos)

    val staticText1XPos = driver.value.getIntParam(ParamType.StaticText1XPos)
    val staticText1YPos = driver.value.getIntParam(ParamType.StaticText1YPos)

    val staticText2XPos = driver.value.getIntParam(ParamType.StaticText2XPos)
    val staticText2YPos = driver.value.getIntParam(ParamType.StaticText2YPos)

    val staticText3XPos = driver.value.getIntParam(ParamType.StaticText3XPos)
    val staticText3YPos = driver.value.getIntParam(ParamType.StaticText3YPos)

    val staticText4XPos = driver.value.getIntParam(ParamType.StaticText4XPos)
    val staticText4YPos = driver.value.getIntParam(ParamType.StaticText4YPos)

    val staticText5XPos = driver.value.getIntParam(ParamType.StaticText5XPos)
    val staticText5YPos = driver.value.getIntParam(ParamType.StaticText5YPos)

    val bcTestLine = driver.value.getIntParam(ParamType.BCTestLine)

    val inscrLabelNumberXPos = driver.value.getIntParam(ParamType.InscrLabelNumberXPos)
    val inscrLabelNumberYPos = driver.value.getIntParam(ParamType.InscrLabelNumberYPos)

    val inscrScalesNumberXPos = driver.value.getIntParam(ParamType.InscrScalesNumberXPos)
    val inscrScalesNumberYPos = driver.value.getIntParam(ParamType.InscrScalesNumberYPos)

    return LabelParamsEx(
        picture3XPos,
        picture3YPos,
        picture4XPos,
        picture4YPos,
        expiryDateXPos,
        expiryDateYPos,
        manufacturedDataXPos,
        manufacturedDataYPos,
        bruttoXPos,
        bruttoYPos,
        nettoXPos,
        nettoYPos,
        currEquivXPos,
        currEquivYPos,
        inscrExpiryXPos,
        inscrExpiryYPos,
        inscrManufacturedXPos,
        inscrManufacturedYPos,
        inscrBruttoXPos,
        inscrBruttoYPos,
        staticText1XPos,
        staticText1YPos,
        staticText2XPos,
        staticText2YPos,
        staticText3XPos,
        staticText3YPos,
        staticText4XPos,
        staticText4YPos,
        staticText5XPos,
        staticText5YPos,
        bcTestLine,
        inscrLabelNumberXPos,
        inscrLabelNumberYPos,
        inscrScalesNumberXPos,
        inscrScalesNumberYPos,
        error
    )
}


fun setParamsLabelEx(
    driver: MutableState<MertechPrintScalesDriver>,
    labelFormat: Int,
    params: LabelParamsEx
): Int {
    // The format has to be set before the command runs, because the command applies to the format
    // held in the driver at that moment.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)

    // A null field is skipped rather than cleared, so the driver keeps whatever value it last held
    // for that parameter, possibly one left over from an earlier read or write, and that value is
    // sent with the command.
    params.picture3XPos?.let { driver.value.setIntParam(ParamType.Picture3XPos, it) }
    params.picture3YPos?.let { driver.value.setIntParam(ParamType.Picture3YPos, it) }
    params.picture4XPos?.let { driver.value.setIntParam(ParamType.Picture4XPos, it) }
    params.picture4YPos?.let { driver.value.setIntParam(ParamType.Picture4YPos, it) }
    params.expiryDateXPos?.let { driver.value.setIntParam(ParamType.ExpiryDateXPos, it) }
    params.expiryDateYPos?.let { driver.value.setIntParam(ParamType.ExpiryDateYPos, it) }
    params.manufacturedDataXPos?.let { driver.value.setIntParam(ParamType.ManufacturedDataXPos, it) }
    params.manufacturedDataYPos?.let { driver.value.setIntParam(ParamType.ManufacturedDataYPos, it) }
    params.bruttoXPos?.let { driver.value.setIntParam(ParamType.BruttoXPos, it) }
    params.bruttoYPos?.let { driver.value.setIntParam(ParamType.BruttoYPos, it) }
    params.nettoXPos?.let { driver.value.setIntParam(ParamType.NettoXPos, it) }
    params.nettoYPos?.let { driver.value.setIntParam(ParamType.NettoYPos, it) }
    params.currEquivXPos?.let { driver.value.setIntParam(ParamType.CurrEquivXPos, it) }
    params.currEquivYPos?.let { driver.value.setIntParam(ParamType.CurrEquivYPos, it) }
    params.inscrExpiryXPos?.let { driver.value.setIntParam(ParamType.InscrExpiryXPos, it) }
    params.inscrExpiryYPos?.let { driver.value.setIntParam(ParamType.InscrExpiryYPos, it) }
    params.inscrManufacturedXPos?.let { driver.value.setIntParam(ParamType.InscrManufacturedXPos, it) }
    params.inscrManufacturedYPos?.let { driver.value.setIntParam(ParamType.InscrManufacturedYPos, it) }
    params.inscrBruttoXPos?.let { driver.value.setIntParam(ParamType.InscrBruttoXPos, it) }
    params.inscrBruttoYPos?.let { driver.value.setIntParam(ParamType.InscrBruttoYPos, it) }

    params.staticText1XPos?.let { driver.value.setIntParam(ParamType.StaticText1XPos, it) }
    params.staticText1YPos?.let { driver.value.setIntParam(ParamType.StaticText1YPos, it) }

    params.staticText2XPos?.let { driver.value.setIntParam(ParamType.StaticText2XPos, it) }
    params.staticText2YPos?.let { driver.value.setIntParam(ParamType.StaticText2YPos, it) }

    params.staticText3XPos?.let { driver.value.setIntParam(ParamType.StaticText3XPos, it) }
    params.staticText3YPos?.let { driver.value.setIntParam(ParamType.StaticText3YPos, it) }

    params.staticText4XPos?.let { driver.value.setIntParam(ParamType.StaticText4XPos, it) }
    params.staticText4YPos?.let { driver.value.setIntParam(ParamType.StaticText4YPos, it) }

    params.staticText5XPos?.let { driver.value.setIntParam(ParamType.StaticText5XPos, it) }
    params.staticText5YPos?.let { driver.value.setIntParam(ParamType.StaticText5YPos, it) }

    params.bCTestLine?.let { driver.value.setIntParam(ParamType.BCTestLine, it) }

    params.inscrLabelNumberXPos?.let { driver.value.setIntParam(ParamType.InscrLabelNumberXPos, it) }
    params.inscrLabelNumberYPos?.let { driver.value.setIntParam(ParamType.InscrLabelNumberYPos, it) }

    params.inscrScalesNumberXPos?.let { driver.value.setIntParam(ParamType.InscrScalesNumberXPos, it) }
    params.inscrScalesNumberYPos?.let { driver.value.setIntParam(ParamType.InscrScalesNumberYPos, it) }

    // All parameters are set first because the command sends the values held in the driver when it
    // runs. The result is returned as it is, with zero meaning success.
    val error = driver.value.executeCommand(CommandType.SET_ADDING_PARAMS_LABEL)
    return error
}

fun loadImage(
    driver: MutableState<MertechPrintScalesDriver>,
    params: ImageData
): Int {
    // The picture data, width, height and number must all be set before the command, since the
    // command sends them together. getImageSize sets the same picture number and width parameters,
    // so each call sets its own values again rather than relying on earlier ones.
    driver.value.setBytesArrayParam(ParamType.LineData, params.lineData)
    driver.value.setIntParam(ParamType.PictureWidth, params.pictureWidth)
    driver.value.setIntParam(ParamType.PictureHeight, params.pictureHeight)
    driver.value.setIntParam(ParamType.PictureNumber, params.pictureNumber)
    val error = driver.value.executeCommand(CommandType.LOAD_IMAGE)
    return error
}

fun getImageSize(
    driver: MutableState<MertechPrintScalesDriver>,
    imageNumber: Int,
    error: MutableState<Int> = mutableStateOf(0)
): Size {
    // The picture number is written to the driver and stays there after this call.
    driver.value.setIntParam(ParamType.PictureNumber, imageNumber)
    error.value = driver.value.executeCommand(CommandType.GET_PICTURE_SIZE)
    // A nonzero error from the driver gives a fixed 7 by 7 size instead of a zero size, so callers
    // cannot tell a failed lookup from a real 7 by 7 picture unless they pass their own error
    // state and check it.
    return if (error.value == 0) {
        // A width or height the driver leaves null becomes 0, so a successful lookup can still
        // return a zero size.
        val widthPx = driver.value.getIntParam(ParamType.PictureWidth) ?: 0
        val heightPx = driver.value.getIntParam(ParamType.PictureHeight) ?: 0

        Size(
            width = widthPx.toFloat(),
            height = heightPx.toFloat()
        )
    } else {
        Size(
            width = 7f,
            height = 7f
        )
    }
}
