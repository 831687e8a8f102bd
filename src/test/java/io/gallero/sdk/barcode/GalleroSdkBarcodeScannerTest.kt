/*
 * Runs the scanner end to end on drawn images. One test reads a GS1-128 code with human-readable
 * GS1 handling; the other makes a configuration change that is refused. Scanners come from the
 * factory through getOrThrow, so a factory failure fails the test early. Each test then inspects
 * the scan result or the scanner's current configuration.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.google.zxing.BarcodeFormat as ZxingFormat

@RunWith(RobolectricTestRunner::class)
class GalleroSdkBarcodeScannerTest {

    @Test
    fun gs1CodeIsRewrittenHumanReadableAndItsDocumentExtracted() {
        val configuration = BarcodeScannerConfiguration(
            barcodeFormatConfigurations = listOf(
                BarcodeFormatCommonConfiguration(formats = listOf(BarcodeFormat.CODE_128), gs1Handling = Gs1Handling.DECODE_HUMAN_READABLE)
            ),
        )
        val scanner = BarcodeScannerFactory().create(configuration).getOrThrow()
        // '\u00f1' is FNC1 for ZXing's writer: first in the symbol, it marks a GS1-128 code.
        val image = ImageRef.fromBitmap(BarcodeTestImages.bitmapOf(ZxingFormat.CODE_128 to "\u00f1010950600013435210ABC123"))

        // single fails the test unless exactly one barcode was found.
        val item = scanner.run(image).getOrThrow().barcodes.single()

        // With DECODE_HUMAN_READABLE each application identifier is put in brackets before its
        // data, so the encoded 01 and 10 element strings read back in this form.
        assertEquals("(01)09506000134352(10)ABC123", item.text)
        assertEquals("GS1", item.extractedDocument!!.type.name)
        assertEquals(listOf("01", "10"), item.extractedDocument!!.fields.map { it.type.name })
    }

    @Test
    fun aBadRegexFilterIsRefusedAndThePreviousConfigurationStays() {
        val scanner = BarcodeScannerFactory().create(BarcodeScannerConfiguration.default()).getOrThrow()

        val result = scanner.setConfiguration(
            BarcodeScannerConfiguration(listOf(BarcodeFormatCommonConfiguration(barcodesRegexFilter = "(unclosed")))
        )

        // A regex that cannot be compiled comes back as InvalidArgumentError rather than a thrown
        // exception.
        assertTrue(result is Result.InvalidArgumentError)
        // Comparing against a fresh default relies on configurations being equal by value. It
        // shows that the refused update left no partial change behind.
        assertEquals(BarcodeScannerConfiguration.default(), scanner.copyCurrentConfiguration())
    }
}
