/*
 * Unit tests of the barcode rules with no UI. They check checkBarcodeStructure against each type's
 * requirements, convertOldTypeBarcodeToNew on fixed letter patterns, and
 * SelectBarcodeStructureAction on a stored "TYPE:structure" entry. The check helper pairs
 * checkBarcodeStructure's result with the BarcodeRestrictions it filled in, so a test can see
 * which rule failed.
 */
package ru.obmenia.section.barcode

import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.obmenia.main.enums.SupportedBarcodeType

class BarcodeRulesTest {
    /** true when the structure is NOT fit for [type]; the restrictions show which check failed. */
    private fun check(type: SupportedBarcodeType, structure: String) =
        mutableStateOf(BarcodeRestrictions()).let { r -> checkBarcodeStructure(type, mutableStateOf(structure), r) to r.value }

    @Test
    fun ean13NeedsThirteenDigitsWithAChecksum() {
        // The TEXT value is literal text, so the lengths add up as 2 + 2 + 8 + 1 = 13 digits with
        // a checksum.
        assertFalse(check(SupportedBarcodeType.EAN_13, "@{PREFIX:2}@{TEXT:12}@{CODE:8}@{CHECKSUM:EAN_13}").first)
        // The same layout with "1a" as text fails the digits-only rule.
        check(SupportedBarcodeType.EAN_13, "@{PREFIX:2}@{TEXT:1a}@{CODE:8}@{CHECKSUM:EAN_13}").let { (bad, r) ->
            assertTrue(bad); assertEquals(false, r.onlyDigit.value)
        }
        // 2 + 11 = 13, so the length passes but the missing checksum fails.
        check(SupportedBarcodeType.EAN_13, "@{PREFIX:2}@{CODE:11}").let { (bad, r) ->
            assertTrue(bad); assertEquals(true, r.length.value); assertEquals(false, r.checkSum.value)
        }
        // DDMMYY counts 6, so the length is 2 + 6 + 1 = 9 and is reported as 9.
        check(SupportedBarcodeType.EAN_13, "@{PREFIX:2}@{MANUFDATE:DDMMYY}@{CHECKSUM:EAN_13}").let { (bad, r) ->
            assertTrue(bad); assertEquals(9f, r.currentLen.value)
        }
    }

    @Test
    fun ean13Plus5MustEndWithADddyyDate() {
        // 2 + 10 + 1 = 13 for EAN-13, followed by the DDDYY add-on at the end.
        assertFalse(check(SupportedBarcodeType.EAN_13_PLUS_5, "@{PREFIX:2}@{CODE:10}@{CHECKSUM:EAN_13}@{SHLDATE:DDDYY}").first)
        // The same elements with the date before the checksum break the rule that the date comes
        // last.
        check(SupportedBarcodeType.EAN_13_PLUS_5, "@{PREFIX:2}@{CODE:10}@{SHLDATE:DDDYY}@{CHECKSUM:EAN_13}").let { (bad, r) ->
            assertTrue(bad); assertEquals(false, r.ean13Plus5Last.value)
        }
    }

    @Test
    fun typesWithoutChecksumTakeAnyNonEmptyStructure() {
        assertFalse(check(SupportedBarcodeType.QR_CODE, "@{TEXT:abc}@{CODE:3}").first)
        // An empty structure is refused even for a type without a checksum.
        assertTrue(check(SupportedBarcodeType.DATA_MATRIX, "").first)
    }

    @Test
    fun oldTypeStructuresBecomeElements() {
        // P becomes PREFIX 1, six N become CODE 6, five Q become QUANTITY 5, and C becomes the
        // EAN-13 checksum.
        assertEquals("@{PREFIX:1}@{CODE:6}@{QUANTITY:5}@{CHECKSUM:EAN_13}", convertOldTypeBarcodeToNew("PNNNNNNQQQQQC"))
        // Seven O become GTIN 7.
        assertEquals("@{GTIN:7}@{CODE:2}@{CHECKSUM:EAN_13}", convertOldTypeBarcodeToNew("OOOOOOONNC"))
        // anything else stays as it is
        assertEquals("@{CODE:7}", convertOldTypeBarcodeToNew("@{CODE:7}"))
        // An old letter pattern of 13 ending in C passes the EAN-13 check as it stands.
        assertFalse(check(SupportedBarcodeType.EAN_13, "PPNNNNNVVVVVC").first)
    }

    @Test
    fun aStoredEntryIsSplitAtItsFirstColon() {
        val row = BarcodeClasses()
        // The entry is split at its first colon only, so the colon inside the structure stays part
        // of it.
        SelectBarcodeStructureAction("QR_CODE:@{TEXT:a:b}", row)()
        assertEquals(SupportedBarcodeType.QR_CODE, row.type.value)
        assertEquals("@{TEXT:a:b}", row.structure.value)
        // An unknown type name falls back to EAN_13.
        SelectBarcodeStructureAction("UNKNOWN:@{CODE:13}", row)()
        assertEquals(SupportedBarcodeType.EAN_13, row.type.value)
    }
}
