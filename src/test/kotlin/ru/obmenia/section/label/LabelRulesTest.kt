/*
 * Checks label section rules without composing any UI. The tests cover the preview widening and
 * then restoring the window, and dragging a pressed item in whole steps inside the label. They
 * also cover label JSON being read and written, and a picture being turned into one bit per dot.
 * Each test calls the section functions directly on fresh state holders and asserts on the values
 * they leave.
 */
package ru.obmenia.section.label

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowState
import java.awt.image.BufferedImage
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import ru.obmenia.main.enums.LabelSectionTabs
import ru.obmenia.main.enums.LabelTextItems
import ru.obmenia.main.enums.SectionList
import ru.obmenia.main.testFolder
import ru.obmenia.section.label.classes.LabelTemplate
import ru.obmenia.section.label.classes.TextItem

class LabelRulesTest {
    @Test
    fun previewWidensTheWindowOnceAndClosingRestoresIt() {
        val section = mutableStateOf(LabelSectionInfo())
        val window = WindowState(size = DpSize(850.dp, 800.dp))
        val original = mutableStateOf(0f)
        section.value.previewWindowState.value = true
        // Two calls with the preview open on the label format section must widen the window only
        // once, by 58 * pixels + 10.
        repeat(2) { closeLabelPreview(section, window, SectionList.LABEL_FORMAT, original) }
        assertEquals(850f + 58 * pixels + 10, window.size.width.value)
        // another tab closes the preview and gives the window its width back
        section.value.selectedTab.value = LabelSectionTabs.CURRENT
        closeLabelPreview(section, window, SectionList.LABEL_FORMAT, original)
        assertFalse(section.value.previewWindowState.value)
        assertEquals(850f, window.size.width.value)
    }

    @Test
    fun draggingMovesThePressedItemByWholeStepsInsideTheLabel() {
        val section = mutableStateOf(LabelSectionInfo())
        val item = TextItem(LabelTextItems.WEIGHT, mutableStateOf("50"), mutableStateOf("1"), isPressed = mutableStateOf(true))
        section.value.editedLabel.value.textItems.add(item)
        // Built over zeroed state holders and the section whose pressed item it moves.
        val drag = LabelDragHandler(mutableStateOf(0f), mutableStateOf(0f), mutableStateOf(0), mutableStateOf(0), section)
        val change = PointerInputChange(PointerId(0), 0L, Offset.Zero, true, 0L, Offset.Zero, false, false)
        // The two moves of 12 right and 4 up add up to 24 and 8: the first gives one step right
        // and none up, and the total gives three right and one up, so x 50 becomes 53 and y 1
        // becomes 0.
        drag(change, Offset(12f, -4f))      // 1 step right, the rest kept
        drag(change, Offset(12f, -4f))      // 3 steps in all; 1 up
        assertEquals(listOf("53", "0"), listOf(item.x.value, item.y.value))
        drag(change, Offset(80f, -80f))     // beyond the 58 - 3 wide label and above its top: stays
        assertEquals(listOf("53", "0"), listOf(item.x.value, item.y.value))
    }

    @Test
    fun aFileHoldsYFromOneAndBarcodeHeightWithItsText() {
        // File values count y from 1 and give a barcode's height with its text line; x passes
        // through unchanged.
        val json = """{"width":"40","height":"25","textItems":[{"type":"WEIGHT","x":3,"y":5,"align":1,"font":2,"orientation":1}],
            "barcodeItems":[{"type":"BARCODE","x":1,"y":10,"number":3,"width":20,"height":17},{"type":"DATAMATRIX","x":30,"y":2,"width":9,"height":9}],
            "graphicItems":[{"x":0,"y":1,"xEnd":39,"yEnd":24}]}"""
        val template = mutableStateOf(LabelTemplate())
        parseJsonString(json, template)
        template.value.run {
            // Text y 5 is read as 4, while x 3 stays 3.
            assertEquals(listOf("3", "4", 1, 2, 1), textItems.single().let { listOf(it.x.value, it.y.value, it.align.value, it.font.value, it.orientation.value) })
            // BARCODE height 17 is read as 10, while DATAMATRIX keeps 9.
            assertEquals(listOf("10", "9"), barcodeItems.map { it.height.value })     // only BARCODE holds its text line
            // Line y 1 and yEnd 24 become 0 and 23, each one lower.
            assertEquals(listOf("0", "23"), graphicItems.single().let { listOf(it.y.value, it.yEnd.value) })
        }
        val file = File(testFolder("label-rules"), "sub/Label.json")
        // Any error passed to the callback fails the test at once.
        writeJsonLabelFile(template, file.path) { throw AssertionError(it) }
        val again = mutableStateOf(LabelTemplate())
        // null means the file was read without error; the reread heights and text y must equal
        // those in memory, so writing adds back what reading took off.
        assertEquals(null, readJsonLabelFile(file, again))
        assertEquals(template.value.barcodeItems.map { it.height.value }, again.value.barcodeItems.map { it.height.value })
        assertEquals("4", again.value.textItems.single().y.value)
        // a broken file is reported, not loaded
        file.writeText("[1, 2]")
        // A JSON array in place of an object gives a non-null error result.
        assertNotNull(readJsonLabelFile(file, again))
    }

    @Test
    fun aPictureBecomesOneBitPerDotFirstDotHighest() {
        // One row of 16 dots: the first and the eighth black, all the rest white.
        val img = BufferedImage(16, 1, BufferedImage.TYPE_BYTE_BINARY)
        img.setRGB(0, 0, -1); (1..6).forEach { img.setRGB(it, 0, -1) }; img.setRGB(7, 0, 0xFF000000.toInt())
        (8..15).forEach { img.setRGB(it, 0, -1) }
        img.setRGB(0, 0, 0xFF000000.toInt())
        // Black dots become 1 bits with the first dot in the high bit, so dots 0 and 7 give 0x81
        // and the all-white second byte gives 0.
        assertArrayEquals(byteArrayOf(0x81.toByte(), 0), getByteArrayFromBufferedImage(mutableStateOf(img)))
        // a picture under 8 dots a side can't be used
        val small = File(testFolder("label-small"), "dot.png").also { javax.imageio.ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        val valid = mutableStateOf(true)
        // The 4 by 4 file is rejected, which clears valid.
        blackWhiteBufferedImageFromFile(mutableStateOf(small), valid)
        assertFalse(valid.value)
    }
}
