/*
 * Runs the MRZ scanner from MrzScannerFactory on images of machine-readable zones. It checks the
 * parsed fields, the check-digit statuses and the raw text for two-line and three-line layouts, a
 * bad check digit and an image with no zone.
 */
package io.gallero.sdk.mrz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * scanMrzFromImage just behind the licence check: the scanner the wrapper gets from the factory.
 */
@RunWith(RobolectricTestRunner::class)
class MrzScannerTest {

    private val scanner = MrzScannerFactory().create(MrzScannerConfiguration()).getOrThrow()

    /**
     * Builds an image from the lines with textImage, scans it and closes the image before
     * returning the result.
     */
    private fun scan(vararg lines: String) = textImage(*lines).use { scanner.run(it).getOrThrow() }

    /**
     * The !! throws when there is no document or no field of that type name, so a missing field
     * fails the test.
     */
    private fun status(result: MrzScannerResult, field: String) = result.document!!.fieldByTypeName(field)!!.validationStatus

    @Test
    fun td3PassportGivesItsFieldsWithValidCheckDigits() {
        val result = scan("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
        assertTrue(result.success)
        // Fields are read from a copy rebuilt from toJson, so they also have to survive the JSON
        // round trip.
        val document = MrzScannerResult(result.toJson()).document!!
        assertEquals("ERIKSSON", document.fieldByTypeName("Surname")!!.value!!.text)
        // The filler between the two given names comes back as a space.
        assertEquals("ANNA MARIA", document.fieldByTypeName("GivenNames")!!.value!!.text)
        assertEquals("L898902C3", document.fieldByTypeName("DocumentNumber")!!.value!!.text)
        assertEquals("UTO", document.fieldByTypeName("Nationality")!!.value!!.text)
        // The six-digit birth date in the zone is parsed to an ISO date.
        assertEquals("1974-08-12", document.fieldByTypeName("BirthDate")!!.parsedData.single().value)
        assertEquals(FieldValidationStatus.CONFIRMED, status(result, "CheckDigitGeneral"))
    }

    @Test
    fun fillersThatOcrDropsFromALongRunAreRestored() {
        // In DejaVu Sans Mono at 40 px, OCR reads the first line six fillers short.
        val lines = listOf("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
        val bitmap = Bitmap.createBitmap(1500, 300, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { textSize = 40f; isAntiAlias = true; typeface = Typeface.createFromFile("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf") }
        Canvas(bitmap).apply { drawColor(Color.WHITE); lines.forEachIndexed { i, line -> drawText(line, 40f, 100f + i * 60f, paint) } }
        // The text is drawn here rather than through textImage so that font and size are fixed,
        // and the font file must exist on the machine running the test.
        val result = ImageRef.fromBitmap(bitmap).use { scanner.run(it).getOrThrow() }
        assertTrue(result.success)
        // rawMRZ holds both lines at full length, with the dropped fillers put back.
        assertEquals(lines, result.rawMRZ.lines())
    }

    @Test
    fun wrongCheckDigitIsReported() {
        // Birth date check digit 3 instead of 2.
        val result = scan("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408123F1204159ZE184226B<<<<<10")
        assertFalse(result.success)
        // Only the birth date and its check digit are marked invalid; the document number, which
        // has its own check digit, stays confirmed.
        assertEquals(FieldValidationStatus.INVALID, status(result, "BirthDate"))
        assertEquals(FieldValidationStatus.INVALID, status(result, "CheckDigitBirthDate"))
        assertEquals(FieldValidationStatus.CONFIRMED, status(result, "DocumentNumber"))
    }

    @Test
    fun td1IdCardIsReadFromThreeLines() {
        // Three lines of 30 characters each are read as an ID card.
        val result = scan("I<UTOD231458907<<<<<<<<<<<<<<<", "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<")
        assertTrue(result.success)
        assertEquals("D23145890", result.document!!.fieldByTypeName("DocumentNumber")!!.value!!.text)
        assertEquals("ERIKSSON", result.document!!.fieldByTypeName("Surname")!!.value!!.text)
    }

    @Test
    fun imageWithoutZoneGivesNoDocument() {
        val result = scan("NO MACHINE READABLE ZONE HERE")
        assertFalse(result.success)
        assertNull(result.document)
    }
}
