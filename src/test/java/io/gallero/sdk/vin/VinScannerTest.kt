/*
 * Runs the SDK's VIN scanner directly on rendered images. Text images check that the VIN is read
 * and its check digit validated, and a drawn Code 39 barcode checks the barcode path.
 */
package io.gallero.sdk.vin

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code39Writer
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The VIN scanner the VIN screen's frame handler feeds.
 */
@RunWith(RobolectricTestRunner::class)
class VinScannerTest {

    /**
     * Builds a scanner with the default configuration on each call and runs it on a text image of
     * the given lines. getOrThrow turns either failure into a test failure, and use closes the
     * image after the run.
     */
    private fun scan(vararg lines: String) =
        VinScannerFactory().create(VinScannerConfiguration()).getOrThrow().let { scanner ->
            textImage(*lines).use { scanner.run(it).getOrThrow() }
        }

    @Test
    fun vinIsFoundAndItsCheckDigitHolds() {
        val result = scan("VIN 1HGCM82633A004352")
        assertTrue(result.textResult.validationSuccessful)
        assertEquals("1HGCM82633A004352", result.textResult.rawText)
        // The text image holds no barcode, so the barcode side reports nothing found while the
        // text side succeeds.
        assertEquals(VinBarcodeExtractionStatus.ERROR_NOTHING_FOUND, result.barcodeResult.status)
    }

    @Test
    fun vinWithWrongCheckDigitIsNotValid() {
        // Differs from the valid VIN only in the ninth character, so the raw text is still read
        // but validation fails.
        val result = scan("VIN 1HGCM82643A004352")
        assertFalse(result.textResult.validationSuccessful)
        assertEquals("1HGCM82643A004352", result.textResult.rawText)
    }

    @Test
    fun vinBarcodeIsRead() {
        val bars = Code39Writer().encode("1HGCM82633A004352", BarcodeFormat.CODE_39, 900, 120)
        val bitmap = Bitmap.createBitmap(bars.width, bars.height, Bitmap.Config.ARGB_8888)
        // ZXing's 900x120 bit matrix is copied pixel by pixel: each set bit becomes black, each
        // clear one white.
        for (x in 0 until bars.width) for (y in 0 until bars.height) {
            bitmap.setPixel(x, y, if (bars[x, y]) Color.BLACK else Color.WHITE)
        }
        val result = VinScannerFactory().create(VinScannerConfiguration()).getOrThrow().run(ImageRef.fromBitmap(bitmap)).getOrThrow()
        assertEquals(VinBarcodeExtractionStatus.SUCCESS, result.barcodeResult.status)
        assertEquals("1HGCM82633A004352", result.barcodeResult.extractedVIN)
    }
}
