/*
 * Runs the check scanner from its factory on drawn images and reads the MICR line into a USA
 * check. scan builds a new scanner on each call with the given detection mode, which defaults to
 * DISABLED, so only a test that asks for it gets document detection and cropping. The first test
 * round-trips its result through toJson into CheckScanningResult; every test reads typed fields
 * through the USACheck wrapper. textImage renders bare text lines, while checkOnDesk draws a light
 * check on a dark background so that detection has edges to find.
 */
package io.gallero.sdk.check

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import io.gallero.sdk.check.entity.USACheck
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * scanCheckFromImage just behind the licence check: the scanner the wrapper gets from the factory.
 * The MICR symbols are printed as OCR reads them: A transit, C on-us.
 */
@RunWith(RobolectricTestRunner::class)
class CheckScannerTest {

    private fun scan(image: ImageRef, mode: CheckDocumentDetectionMode = CheckDocumentDetectionMode.DISABLED) =
        CheckScannerFactory().create(CheckScannerConfiguration(mode)).getOrThrow().run(image).getOrThrow()

    /**
     * A white check on a dark desk: its payee line and MICR line.
     */
    private fun checkOnDesk(micr: String): ImageRef {
        val bitmap = Bitmap.createBitmap(1000, 460, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(40, 40, 40))
        // The white rectangle is 880 by 340 inside a 60 px dark border; the crop width asserted
        // below is this 880.
        canvas.drawRect(60f, 60f, 940f, 400f, Paint().apply { color = Color.WHITE })
        val text = Paint().apply { color = Color.BLACK; textSize = 36f; isAntiAlias = true; typeface = Typeface.MONOSPACE }
        canvas.drawText("PAY TO THE ORDER OF", 100f, 160f, text)
        canvas.drawText(micr, 100f, 350f, text)
        return ImageRef.fromBitmap(bitmap)
    }

    @Test
    fun usaCheckIsReadDetectedAndCropped() {
        val scanned = scan(checkOnDesk("A011000015A 1234567890C 1001"), CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT)
        // Building the result again from its JSON checks the fields after serialisation.
        val result = CheckScanningResult(scanned.toJson())
        assertEquals(CheckMagneticInkStripScanningStatus.SUCCESS, result.status)
        val check = USACheck(result.check!!)
        assertEquals("011000015", check.transitNumber.field.value!!.text)
        assertEquals("1234567890", check.accountNumber.field.value!!.text)
        assertEquals("1001", check.checkNumber.field.value!!.text)
        assertEquals(DocumentDetectionStatus.OK, result.documentDetectionResult!!.status)
        // The 2 px tolerance allows the detected edges to sit slightly off the drawn ones.
        assertEquals(880.0, result.croppedImage!!.info().getOrThrow().width.toDouble(), 2.0)
    }

    @Test
    fun routingNumberWithWrongCheckDigitIsIncomplete() {
        // This is the routing number of the first test with its last digit changed from 5 to 6.
        // The field is marked INVALID and the status drops to INCOMPLETE.
        val result = scan(textImage("A011000016A 1234567890C 1001"))
        assertEquals(CheckMagneticInkStripScanningStatus.INCOMPLETE, result.status)
        assertEquals(FieldValidationStatus.INVALID, USACheck(result.check!!).transitNumber.field.validationStatus)
        // There is no detection result because detection is DISABLED, the default in scan.
        assertNull(result.documentDetectionResult)
    }

    @Test
    fun businessCheckNumberStandsInTheAuxiliaryOnUsField() {
        // An on-us group wrapped in C symbols comes before the transit number; its digits are
        // expected as the check number, with the auxiliary on-us field present.
        val check = USACheck(scan(textImage("C001234C A011000015A 1234567890C")).check!!)
        assertEquals("001234", check.checkNumber.field.value!!.text)
        assertNotNull(check.auxiliaryOnUs)
    }

    @Test
    fun imageWithoutMicrLineFindsNothing() {
        // A line without A or C symbols gives ERROR_NOTHING_FOUND and no check at all.
        val result = scan(textImage("PAY TO THE ORDER OF"))
        assertEquals(CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND, result.status)
        assertNull(result.check)
    }
}
