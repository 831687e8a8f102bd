/*
 * Runs SBDetectBarcodes.detectOnImage and detectOnPdf on inputs drawn with ZXing and PDFBox, then
 * compares the returned barcodes as format and text pairs. Inputs are written into a temporary
 * folder and passed as file URIs together with the configuration's JSON. The answer arrives
 * through an SBResultDelegate and is awaited by polling the main looper. One scanner is built per
 * test instance and shared by its detection calls.
 */
package io.gallero.sdk_wrapper.barcode.operations.detection

import android.net.Uri
import android.os.Looper
import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerFactory
import io.gallero.sdk.barcode.BarcodeTestImages
import io.gallero.sdk.barcode.create
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import java.io.File
import io.gallero.sdk.pdf.DefaultPdfImagesExtractor
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.zxing.BarcodeFormat as ZxingFormat

/**
 * Barcode detection as the plugin's scanBarcodesFromImage/-Pdf reach it: SBDetectBarcodes with the
 * licence info (the stand-in's, never valid: detection needs none) and the SDK's scanner.
 */
@RunWith(RobolectricTestRunner::class)
class SBDetectBarcodesTest {

    /**
     * Holds the PNG and PDF inputs; JUnit deletes it after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The fields are volatile so the polling loop sees writes from whichever thread delivers the
     * answer. answered flips on either outcome.
     */
    private class RecordingDelegate : SBResultDelegate {
        @Volatile var result: Any? = null
        @Volatile var error: SBWrapperError? = null
        @Volatile var answered = false
        override fun onResolvePromise(result: Any?) { this.result = result; answered = true }
        override fun onRejectPromise(error: SBWrapperError) { this.error = error; answered = true }
    }

    /**
     * getOrThrow makes a scanner that cannot be created fail as soon as the test class is
     * instantiated.
     */
    private val scanner = BarcodeScannerFactory().create(BarcodeScannerConfiguration.default()).getOrThrow()

    @Before
    fun setUp() {
        // As initialize leaves it: image file URIs are opened through the application.
        SBWrapper.application = RuntimeEnvironment.getApplication()
    }

    /** Runs detection on a PNG of [bitmapCodes]. */
    private fun detect(configuration: BarcodeScannerConfiguration, vararg bitmapCodes: Pair<ZxingFormat, String>): JSONObject {
        val file = BarcodeTestImages.pngFile(BarcodeTestImages.bitmapOf(*bitmapCodes), folder.root)
        // The operation reads the image from image.imageFileUri and the scanner settings from
        // configuration.
        val args = JSONObject()
            .put("image", JSONObject().put("imageFileUri", Uri.fromFile(file).toString()))
            .put("configuration", configuration.toJson())
        return answerOf { SBDetectBarcodes.detectOnImage(SapManager().getLicenseInfo(), args, scanner, it) }
    }

    /** Starts an operation and waits for the answer it posts to the main thread. */
    private fun answerOf(start: (SBResultDelegate) -> Unit): JSONObject {
        val delegate = RecordingDelegate()
        start(delegate)
        // Waits up to 20 seconds. Each round runs the main looper's queued work, where the answer
        // is posted, then sleeps 10 ms. If the deadline passes unanswered, result stays null and
        // the cast below fails.
        val deadline = System.currentTimeMillis() + 20_000
        while (!delegate.answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A rejection is rethrown, so the test fails with the wrapper's own error.
        delegate.error?.let { throw it }
        return delegate.result as JSONObject
    }

    /**
     * Sets ignore the order in which barcodes come back. Two codes with the same format and text
     * would collapse into one pair.
     */
    private fun JSONObject.formatsAndTexts(): Set<Pair<String, String>> {
        val barcodes = getJSONArray("barcodes")
        return (0 until barcodes.length()).map { barcodes.getJSONObject(it) }
            .map { it.getString("format") to it.getString("text") }.toSet()
    }

    @Test
    fun twoCodesOfDifferentFormatsComeBackWithTheirTexts() {
        val answer = detect(
            BarcodeScannerConfiguration.default(),
            ZxingFormat.QR_CODE to "https://example.com/item/42",
            ZxingFormat.CODE_128 to "PARCEL-4711",
        )

        assertEquals(setOf("QR_CODE" to "https://example.com/item/42", "CODE_128" to "PARCEL-4711"), answer.formatsAndTexts())
    }

    @Test
    fun aFormatTheConfigurationLeavesOutIsNotReturned() {
        val answer = detect(
            BarcodeScannerConfiguration.create(barcodeFormats = listOf(BarcodeFormat.QR_CODE)),
            ZxingFormat.QR_CODE to "https://example.com/item/42",
            ZxingFormat.CODE_128 to "PARCEL-4711",
        )

        // Only QR_CODE is allowed in the configuration, so the Code 128 in the same image is
        // dropped.
        assertEquals(setOf("QR_CODE" to "https://example.com/item/42"), answer.formatsAndTexts())
    }

    @Test
    fun anImageWithoutCodesGivesAnEmptyResult() {
        val answer = detect(BarcodeScannerConfiguration.default())

        assertEquals(0, answer.getJSONArray("barcodes").length())
        // An empty result is answered with success false rather than as a rejection.
        assertFalse(answer.getBoolean("success"))
    }

    @Test
    fun everyPageOfAPdfIsScanned() {
        // One code per page, drawn into a PDF with PDFBox; the scan result merges the pages.
        val pdf = File(folder.root, "codes.pdf")
        // Each page is sized to its code's image, and the image is drawn at the origin, so every
        // page holds one code filling it.
        PDDocument().use { document ->
            for (code in listOf(ZxingFormat.QR_CODE to "PAGE-ONE", ZxingFormat.CODE_128 to "PAGE-TWO")) {
                val image = BarcodeTestImages.bufferedImageOf(BarcodeTestImages.bitmapOf(code))
                val page = PDPage(PDRectangle(image.width.toFloat(), image.height.toFloat()))
                document.addPage(page)
                PDPageContentStream(document, page).use {
                    it.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f)
                }
            }
            document.save(pdf)
        }
        // Points the wrapper's storage base at a new subfolder of the temporary folder.
        SBStorageUtils.baseWrapperDirectory = folder.newFolder("wrapper")
        val args = JSONObject()
            .put("pdfFileUri", Uri.fromFile(pdf).toString())
            .put("configuration", BarcodeScannerConfiguration.default().toJson())
        // Page images are taken from the PDF by the SDK's default extractor, backed by the
        // application's file IO processor.
        val extractor = DefaultPdfImagesExtractor(DefaultFileIOProcessor(RuntimeEnvironment.getApplication()))

        val answer = answerOf { SBDetectBarcodes.detectOnPdf(SapManager().getLicenseInfo(), args, extractor, scanner, it) }

        // The PAGE-TWO code can only be present if the second page was scanned too.
        assertEquals(setOf("QR_CODE" to "PAGE-ONE", "CODE_128" to "PAGE-TWO"), answer.formatsAndTexts())
    }
}
