package ru.obmenia.main

import androidx.compose.runtime.MutableState
import driver.CommandType
import driver.MertechPrintScalesDriver
import driver.ParamType

// Pushes the label layout parameters from a LabelParams object to the scales
// driver and then runs the set-label command.
fun setParamsLabel(driver: MutableState<MertechPrintScalesDriver>, labelFormat: Int, params: LabelParams): Int {
    // The label format is always sent first, even when every field of params is null.
    driver.value.setIntParam(ParamType.LabelFormat, labelFormat)

    // Each null field is skipped and never sent, so this call leaves that parameter untouched.
    // Only non-null fields are pushed, and all of them go before the command.
    params.labelLength?.let {
        // driver.value is read again on every call. If the state were reassigned partway through,
        // later parameters and the command would go to the new driver.
        driver.value.setIntParam(ParamType.LabelLength, it)
    }
    params.goodsNameXPos?.let {
        driver.value.setIntParam(ParamType.GoodsNameXPos, it)
    }
    params.goodsNameYPos?.let {
        driver.value.setIntParam(ParamType.GoodsNameYPos, it)
    }
    params.shopNameXPos?.let {
        driver.value.setIntParam(ParamType.ShopNameXPos, it)
    }
    params.shopNameYPos?.let {
        driver.value.setIntParam(ParamType.ShopNameYPos, it)
    }
    params.dateXPos?.let {
        driver.value.setIntParam(ParamType.DateXPos, it)
    }
    params.dateYPos?.let {
        driver.value.setIntParam(ParamType.DateYPos, it)
    }
    params.timeXPos?.let {
        driver.value.setIntParam(ParamType.TimeXPos, it)
    }
    params.timeYPos?.let {
        driver.value.setIntParam(ParamType.TimeYPos, it)
    }
    params.shelfLifeXPos?.let {
        driver.value.setIntParam(ParamType.ShelfLifeXPos, it)
    }
    params.shelfLifeYPos?.let {
        driver.value.setIntParam(ParamType.ShelfLifeYPos, it)
    }
    params.weightXPos?.let {
        driver.value.setIntParam(ParamType.WeightXPos, it)
    }
    params.weightYPos?.let {
        driver.value.setIntParam(ParamType.WeightYPos, it)
    }
    params.tareXPos?.let {
        driver.value.setIntParam(ParamType.TareXPos, it)
    }
    params.tareYPos?.let {
        driver.value.setIntParam(ParamType.TareYPos, it)
    }
    params.priceXPos?.let {
        driver.value.setIntParam(ParamType.PriceXPos, it)
    }
    params.priceYPos?.let {
        driver.value.setIntParam(ParamType.PriceYPos, it)
    }
    params.labelNumberXPos?.let {
        driver.value.setIntParam(ParamType.LabelNumberXPos, it)
    }
    params.labelNumberYPos?.let {
        driver.value.setIntParam(ParamType.LabelNumberYPos, it)
    }
    params.scalesNumberXPos?.let {
        driver.value.setIntParam(ParamType.ScalesNumberXPos, it)
    }
    params.scalesNumberYPos?.let {
        driver.value.setIntParam(ParamType.ScalesNumberYPos, it)
    }
    params.groupCodeXPos?.let {
        driver.value.setIntParam(ParamType.GroupCodeXPos, it)
    }
    params.groupCodeYPos?.let {
        driver.value.setIntParam(ParamType.GroupCodeYPos, it)
    }
    params.messageXPos?.let {
        driver.value.setIntParam(ParamType.MessageXPos, it)
    }
    params.messageYPos?.let {
        driver.value.setIntParam(ParamType.MessageYPos, it)
    }
    params.costXPos?.let {
        driver.value.setIntParam(ParamType.CostXPos, it)
    }
    params.costYPos?.let {
        driver.value.setIntParam(ParamType.CostYPos, it)
    }
    params.bCXPos?.let {
        driver.value.setIntParam(ParamType.BCXPos, it)
    }
    params.bCYPos?.let {
        driver.value.setIntParam(ParamType.BCYPos, it)
    }
    // This is a height, not a coordinate, and it has no X/Y partner.
    params.bCHeight?.let {
        driver.value.setIntParam(ParamType.BCHeight, it)
    }
    params.inscrPackageXPos?.let {
        driver.value.setIntParam(ParamType.InscrPackageXPos, it)
    }
    params.inscrPackageYPos?.let {
        driver.value.setIntParam(ParamType.InscrPackageYPos, it)
    }
    params.inscrShelfLifeXPos?.let {
        driver.value.setIntParam(ParamType.InscrShelfLifeXPos, it)
    }
    params.inscrShelfLifeYPos?.let {
        driver.value.setIntParam(ParamType.InscrShelfLifeYPos, it)
    }
    params.inscrWeightXPos?.let {
        driver.value.setIntParam(ParamType.InscrWeightXPos, it)
    }
    params.inscrWeightYPos?.let {
        driver.value.setIntParam(ParamType.InscrWeightYPos, it)
    }
    params.inscrPriceXPos?.let {
        driver.value.setIntParam(ParamType.InscrPriceXPos, it)
    }
    params.inscrPriceYPos?.let {
        driver.value.setIntParam(ParamType.InscrPriceYPos, it)
    }
    params.inscrCostXPos?.let {
        driver.value.setIntParam(ParamType.InscrCostXPos, it)
    }
    params.inscrCostYPos?.let {
        driver.value.setIntParam(ParamType.InscrCostYPos, it)
    }
    params.picture1XPos?.let {
        driver.value.setIntParam(ParamType.Picture1XPos, it)
    }
    params.picture1YPos?.let {
        driver.value.setIntParam(ParamType.Picture1YPos, it)
    }
    params.picture2XPos?.let {
        driver.value.setIntParam(ParamType.Picture2XPos, it)
    }
    params.picture2YPos?.let {
        driver.value.setIntParam(ParamType.Picture2YPos, it)
    }
    // The rectangle is given by its four edges (up, left, bottom, right) rather than by X/Y pairs.
    params.rectUpPos?.let {
        driver.value.setIntParam(ParamType.RectUpPos, it)
    }
    params.rectLeftPos?.let {
        driver.value.setIntParam(ParamType.RectLeftPos, it)
    }
    params.rectBottomPos?.let {
        driver.value.setIntParam(ParamType.RectBottomPos, it)
    }
    params.rectRightPos?.let {
        driver.value.setIntParam(ParamType.RectRightPos, it)
    }
    params.pLUNumberXPos?.let {
        driver.value.setIntParam(ParamType.PLUNumberXPos, it)
    }
    params.pLUNumberYPos?.let {
        driver.value.setIntParam(ParamType.PLUNumberYPos, it)
    }
    params.itemCodeXPos?.let {
        driver.value.setIntParam(ParamType.ItemCodeXPos, it)
    }
    params.itemCodeYPos?.let {
        driver.value.setIntParam(ParamType.ItemCodeYPos, it)
    }
    params.sumCountXPos?.let {
        driver.value.setIntParam(ParamType.SumCountXPos, it)
    }
    params.sumCountYPos?.let {
        driver.value.setIntParam(ParamType.SumCountYPos, it)
    }

    // The command runs only after every setIntParam call above, so it sees the full set of values.
    // Its result is returned unchanged. The setIntParam return values are never checked, so the
    // caller learns of a problem only through this result.
    val commandResult = driver.value.executeCommand(CommandType.SET_PARAMS_LABEL)
    return commandResult
}
