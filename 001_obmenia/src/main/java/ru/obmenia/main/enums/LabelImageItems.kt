/*
 * Lists label images by code, and pairs images 1 to 4 with the driver parameters that hold their X
 * and Y positions.
 */
package ru.obmenia.main.enums

import driver.DriverParams
import ru.obmenia.main.resString

enum class LabelImageItems(val title: String, val code: Int, val xParam: DriverParams? = null, val yParam: DriverParams? = null) {
    /**
     * IMAGE_0 has no position parameters, so its xParam and yParam are null.
     */
    IMAGE_0(resString.labelParamMobiusStrip, 0),
    IMAGE_1(resString.labelParamImage1, 1, DriverParams.PICTURE1_X_POS, DriverParams.PICTURE1_Y_POS),
    IMAGE_2(resString.labelParamImage2, 2, DriverParams.PICTURE2_X_POS, DriverParams.PICTURE2_Y_POS),
    IMAGE_3(resString.labelParamImage3, 3, DriverParams.PICTURE3_X_POS, DriverParams.PICTURE3_Y_POS),
    IMAGE_4(resString.labelParamImage4, 4, DriverParams.PICTURE4_X_POS, DriverParams.PICTURE4_Y_POS);

    companion object {
        fun findByCode(code: Int): LabelImageItems? = entries.find { it.code == code }
        /**
         * An unknown code gets a built title instead of null, such as "Image: 7" for code 7.
         */
        fun findTitleByCode(code: Int): String {
            return findByCode(code)?.title ?: "Image: $code"
        }
    }
}
