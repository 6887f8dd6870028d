/*
 * Defines 55 scale models, each pairing a sequential integer code (0 to 54) with a display name.
 * Codes 1–18 cover the 725 series, 19–36 the 727 series and 37–54 the 828 series. Each series runs
 * through six PM variants, then three DM, three DPM, three DM slash and three DPM slash variants.
 * Lookup by code always returns an entry, because getByCode falls back to UNKNOWN_MODEL when the
 * private search finds nothing.
 */
package ru.obmenia.main.enums

/**
 * Codes must stay unique, because the lookup returns the first entry in declaration order whose
 * code matches.
 */
enum class ModelScales(val code: Int, val modelName: String) {
    UNKNOWN_MODEL(0, "Unknown model"),
    M_ER_725_PM_6_1(1, "M-ER 725 PM-6.1"),
    M_ER_725_PM_15_2(2, "M-ER 725 PM-15.2"),
    M_ER_725_PM_32_5(3, "M-ER 725 PM-32.5"),
    M_ER_725_PM_6_1SLASH2(4, "M-ER 725 PM-6.1/2"),
    M_ER_725_PM_15_2SLASH5(5, "M-ER 725 PM-15.2/5"),
    M_ER_725_PM_32_5SLASH10(6, "M-ER 725 PM-32.5/10"),
    M_ER_725_DM_6_1(7, "M-ER 725 DM-6.1"),
    M_ER_725_DM_15_2(8, "M-ER 725 DM-15.2"),
    M_ER_725_DM_32_5(9, "M-ER 725 DM-32.5"),
    M_ER_725_DPM_6_1(10, "M-ER 725 DPM-6.1"),
    M_ER_725_DPM_15_2(11, "M-ER 725 DPM-15.2"),
    M_ER_725_DPM_32_5(12, "M-ER 725 DPM-32.5"),
    M_ER_725_DM_6_1SLASH2(13, "M-ER 725 DM-6.1/2"),
    M_ER_725_DM_15_2SLASH5(14, "M-ER 725 DM-15.2/5"),
    M_ER_725_DM_32_5SLASH10(15, "M-ER 725 DM-32.5/10"),
    M_ER_725_DPM_6_1SLASH2(16, "M-ER 725 DPM-6.1/2"),
    M_ER_725_DPM_15_2SLASH5(17, "M-ER 725 DPM-15.2/5"),
    M_ER_725_DPM_32_5SLASH10(18, "M-ER 725 DPM-32.5/10"),
    M_ER_727_PM_6_1(19, "M-ER 727 PM-6.1"),
    M_ER_727_PM_15_2(20, "M-ER 727 PM-15.2"),
    M_ER_727_PM_32_5(21, "M-ER 727 PM-32.5"),
    M_ER_727_PM_6_1slash2(22, "M-ER 727 PM-6.1/2"),
    M_ER_727_PM_15_2slash5(23, "M-ER 727 PM-15.2/5"),
    M_ER_727_PM_32_5slash10(24, "M-ER 727 PM-32.5/10"),
    M_ER_727_DM_6_1(25, "M-ER 727 DM-6.1"),
    M_ER_727_DM_15_2(26, "M-ER 727 DM-15.2"),
    M_ER_727_DM_32_5(27, "M-ER 727 DM-32.5"),
    M_ER_727_DPM_6_1(28, "M-ER 727 DPM-6.1"),
    M_ER_727_DPM_15_2(29, "M-ER 727 DPM-15.2"),
    M_ER_727_DPM_32_5(30, "M-ER 727 DPM-32.5"),
    M_ER_727_DM_6_1slash2(31, "M-ER 727 DM-6.1/2"),
    M_ER_727_DM_15_2slash5(32, "M-ER 727 DM-15.2/5"),
    M_ER_727_DM_32_5slash10(33, "M-ER 727 DM-32.5/10"),
    M_ER_727_DPM_6_1slash2(34, "M-ER 727 DPM-6.1/2"),
    M_ER_727_DPM_15_2slash5(35, "M-ER 727 DPM-15.2/5"),
    M_ER_727_DPM_32_5slash10(36, "M-ER 727 DPM-32.5/10"),
    M_ER_828_PM_6_1(37, "M-ER 828 PM-6.1"),
    M_ER_828_PM_15_2(38, "M-ER 828 PM-15.2"),
    M_ER_828_PM_32_5(39, "M-ER 828 PM-32.5"),
    M_ER_828_PM_6_1slash2(40, "M-ER 828 PM-6.1/2"),
    M_ER_828_PM_15_2slash5(41, "M-ER 828 PM-15.2/5"),
    M_ER_828_PM_32_5slash10(42, "M-ER 828 PM-32.5/10"),
    M_ER_828_DM_6_1(43, "M-ER 828 DM-6.1"),
    M_ER_828_DM_15_2(44, "M-ER 828 DM-15.2"),
    M_ER_828_DM_32_5(45, "M-ER 828 DM-32.5"),
    M_ER_828_DPM_6_1(46, "M-ER 828 DPM-6.1"),
    M_ER_828_DPM_15_2(47, "M-ER 828 DPM-15.2"),
    M_ER_828_DPM_32_5(48, "M-ER 828 DPM-32.5"),
    M_ER_828_DM_6_1slash2(49, "M-ER 828 DM-6.1/2"),
    M_ER_828_DM_15_2slash5(50, "M-ER 828 DM-15.2/5"),
    M_ER_828_DM_32_5slash10(51, "M-ER 828 DM-32.5/10"),
    M_ER_828_DPM_6_1slash2(52, "M-ER 828 DPM-6.1/2"),
    M_ER_828_DPM_15_2slash5(53, "M-ER 828 DPM-15.2/5"),
    M_ER_828_DPM_32_5slash10(54, "M-ER 828 DPM-32.5/10");

    companion object {
        /**
         * Never returns null. For example, 8 gives M_ER_725_DM_15_2, while 99 or -1 gives
         * UNKNOWN_MODEL, so a stored code of 0 cannot be told apart from an unrecognized code.
         */
        fun getByCode(code: Int): ModelScales {
            return getByCodeOrNull(code) ?: UNKNOWN_MODEL
        }

        private fun getByCodeOrNull(code: Int): ModelScales? {
            // Builds a fresh values() array and scans it linearly on every call; there is no
            // cached map here.
            return values().find { it.code == code }
        }
    }
}
