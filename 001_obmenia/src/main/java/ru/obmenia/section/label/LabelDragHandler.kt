/*
 * Moves the pressed label elements while a drag gesture runs. The drag distance of each event is
 * added to shared state, and only whole steps of 8 are taken into the click offsets. Those offsets
 * are then applied to the last pressed text, barcode, image and graphic item. Each coordinate is a
 * string state and only changes when the new value stays inside the label bounds. The click
 * offsets are cleared at the end of each event, so an event applies only its own steps.
 */
package ru.obmenia.section.label

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

class LabelDragHandler(
    private val dragAmountX: MutableState<Float>,
    private val dragAmountY: MutableState<Float>,
    private val clickOffsetX: MutableState<Int>,
    private val clickOffsetY: MutableState<Int>,
    private val labelSection: MutableState<LabelSectionInfo>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Marks the change as consumed, so other gesture handlers that check consumption ignore
        // this event.
        change.consume()
        // Accumulated drag distance is turned into whole steps of 8, the remainder is kept for the next event
        dragAmountX.value += dragAmount.x
        dragAmountY.value += dragAmount.y
        // toInt truncates toward zero: an accumulated 19.5 gives 2 steps and leaves 3.5, while -10
        // gives -1 step and leaves -2.
        val daXInt = (dragAmountX.value / 8).toInt()
        if (daXInt != 0) {
            clickOffsetX.value += daXInt
            dragAmountX.value -= daXInt * 8
        }
        val daYInt = (dragAmountY.value / 8).toInt()
        if (daYInt != 0) {
            clickOffsetY.value += daYInt
            dragAmountY.value -= daYInt * 8
        }
        // lastOrNull picks at most one item per list, the last pressed one. If none is pressed,
        // null states reach moveItem and nothing changes.
        val textItem = labelSection.value.editedLabel.value.textItems.lastOrNull { it.isPressed.value }
        moveItem(textItem?.x, textItem?.y)
        val barcodeItem = labelSection.value.editedLabel.value.barcodeItems.lastOrNull { it.isPressed.value }
        moveItem(barcodeItem?.x, barcodeItem?.y)
        val imageItem = labelSection.value.editedLabel.value.imageItems.lastOrNull { it.isPressed.value }
        moveItem(imageItem?.x, imageItem?.y)
        val graphicItem = labelSection.value.editedLabel.value.graphicItems.lastOrNull { it.isPressed.value }
        // The usable range is the label size minus 3, or 58 and 30 when the size text is not a
        // number. A width of "40" allows x from 0 to 36.
        val width = (labelSection.value.editedLabel.value.width.value.toFloatOrNull() ?: 58f) - 3
        val height = (labelSection.value.editedLabel.value.height.value.toFloatOrNull() ?: 30f) - 3
        val newValueX = graphicItem?.x?.value?.toIntOrNull()?.plus(clickOffsetX.value)
        val newValueY = graphicItem?.y?.value?.toIntOrNull()?.plus(clickOffsetY.value)
        val newValueXEnd = graphicItem?.xEnd?.value?.toIntOrNull()?.plus(clickOffsetX.value)
        val newValueYEnd = graphicItem?.yEnd?.value?.toIntOrNull()?.plus(clickOffsetY.value)
        // A graphic moves on an axis only when both its start and end stay in bounds, so its size
        // is kept. The x and xEnd checks are the same, so both move or neither does.
        if (newValueX != null && newValueX >= 0 && newValueX < width && newValueXEnd != null && newValueXEnd >= 0 && newValueXEnd < width)
            graphicItem?.x?.value = newValueX.toString()
        if (newValueY != null && newValueY >= 0 && newValueY < height && newValueYEnd != null && newValueYEnd >= 0 && newValueYEnd < height)
            graphicItem?.y?.value = newValueY.toString()
        if (newValueXEnd != null && newValueXEnd >= 0 && newValueXEnd < width && newValueX != null && newValueX >= 0 && newValueX < width)
            graphicItem?.xEnd?.value = newValueXEnd.toString()
        if (newValueYEnd != null && newValueYEnd >= 0 && newValueYEnd < height && newValueY != null && newValueY >= 0 && newValueY < height)
            graphicItem?.yEnd?.value = newValueYEnd.toString()

        // Only the fractional remainder in the drag amounts carries over to the next event.
        clickOffsetY.value = 0
        clickOffsetX.value = 0
    }

    /**
     * Each axis is checked on its own, so an item at the right edge can still move vertically.
     */
    private fun moveItem(x: MutableState<String>?, y: MutableState<String>?) {
        val newValueX = x?.value?.toInt()?.plus(clickOffsetX.value)
        val width = (labelSection.value.editedLabel.value.width.value.toFloatOrNull() ?: 58f) - 3
        if (newValueX != null && newValueX >= 0 && newValueX < width)
            x?.value = newValueX.toString()
        val newValueY = y?.value?.toInt()?.plus(clickOffsetY.value)
        val height = (labelSection.value.editedLabel.value.height.value.toFloatOrNull() ?: 30f) - 3
        if (newValueY != null && newValueY >= 0 && newValueY < height)
            y?.value = newValueY.toString()
    }
}
