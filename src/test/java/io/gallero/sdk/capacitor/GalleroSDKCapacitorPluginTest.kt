/*
 * Drives the Capacitor plugin through a WebPage harness, calling it as a web page would. The tests
 * cover licence answers, barcode scans from an image and from a PDF, saved callbacks and the
 * routing of activity results. Every test begins with an initialize call and closes the page
 * afterwards. Answers are JSON objects with success, data and error. Screen handlers are private
 * fields of SBRtuUi and SBDRtuUi and are set by reflection. An activity result is then delivered
 * to the page's activity, and a getLicenseInfo call follows before the state is checked.
 */
package io.gallero.sdk.capacitor

import android.app.Activity
import android.net.Uri
import io.gallero.host.RecordingShadowWebView
import io.gallero.host.WebPage
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeTestImages
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk_wrapper.barcode.rtuui.SBRtuUi
import io.gallero.sdk_wrapper.barcode.rtuui.SBRtuUiBarcodeScanner
import io.gallero.sdk_wrapper.document.rtuui.SBDRtuUi
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import com.google.zxing.BarcodeFormat as ZxingFormat

/**
 * The plugin in its Capacitor host, called through the bridge as the web page calls it. The licence
 * stand-in refuses, so a screen is never started here; the activity-result tests put the screen's
 * handler in place as a start past the licence gate would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowWebView::class])
class GalleroSDKCapacitorPluginTest {

    /**
     * Holds the PNG and PDF files that the scan calls read by file URI.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Assigned in start before each test, so every test works with its own page.
     */
    private lateinit var page: WebPage

    @Before
    fun start() {
        page = WebPage()
        page.call("initialize", JSONObject().put("licenseKey", ""))
    }

    @After
    fun stop() = page.close()

    /**
     * Throws if the answer has no data object, so a failed call fails the test at this point.
     */
    private fun data(answer: JSONObject): JSONObject = answer.getJSONObject("data")

    private fun barcodeTexts(answer: JSONObject): Set<String> {
        val barcodes = data(answer).getJSONArray("barcodes")
        // Returned as a set, so neither the order of the found codes nor duplicates affect the
        // checks.
        return (0 until barcodes.length()).map { barcodes.getJSONObject(it).getString("text") }.toSet()
    }

    /** Puts [value] into the private handler field [name] of [owner]. */
    private fun setHandler(owner: Any, name: String, value: Any?) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)

    /**
     * Keeps either the resolved value or the rejection error in one field, so a test can check
     * whichever arrived.
     */
    private class Recorder : SBResultDelegate {
        var result: Any? = null
        override fun onResolvePromise(result: Any?) { this.result = result }
        override fun onRejectPromise(error: SBWrapperError) { result = error }
    }

    @Test
    fun initializeAndGetLicenseInfoAnswerALicenceThatIsNotValid() {
        // initialize itself answers with licence information, in the same shape as getLicenseInfo.
        assertFalse(data(page.call("initialize", JSONObject().put("licenseKey", ""))).getBoolean("isValid"))
        assertFalse(data(page.call("getLicenseInfo")).getBoolean("isValid"))
    }

    @Test
    fun aLicenceGatedCallAnswersTheLicenceError() {
        val answer = page.call("getStoredDocumentUuids")

        assertFalse(answer.getBoolean("success"))
        // The exact message text is checked, so rewording it breaks this test.
        assertEquals("License requirements are not satisfied.", answer.getJSONObject("error").getString("message"))
    }

    @Test
    fun barcodesComeBackFromAnImageAndFromEveryPageOfAPdf() {
        val png = BarcodeTestImages.pngFile(BarcodeTestImages.bitmapOf(ZxingFormat.QR_CODE to "IMAGE-CODE"), folder.root)
        // The image is passed as a file URI inside an image object, together with the default
        // scanner configuration as JSON.
        val fromImage = page.call("scanBarcodesFromImage",
            JSONObject().put("image", JSONObject().put("imageFileUri", Uri.fromFile(png).toString()))
                .put("configuration", BarcodeScannerConfiguration.default().toJson()))
        assertEquals(setOf("IMAGE-CODE"), barcodeTexts(fromImage))

        val pdf = File(folder.root, "codes.pdf")
        PDDocument().use { document ->
            for (code in listOf(ZxingFormat.QR_CODE to "PAGE-ONE", ZxingFormat.CODE_128 to "PAGE-TWO")) {
                val image = BarcodeTestImages.bufferedImageOf(BarcodeTestImages.bitmapOf(code))
                // Each page is sized to its image and the image is drawn at the origin, so the
                // code fills the page unscaled.
                val pdfPage = PDPage(PDRectangle(image.width.toFloat(), image.height.toFloat()))
                document.addPage(pdfPage)
                PDPageContentStream(document, pdfPage).use { it.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f) }
            }
            document.save(pdf)
        }
        val fromPdf = page.call("scanBarcodesFromPdf", JSONObject().put("pdfFileUri", Uri.fromFile(pdf).toString())
            .put("configuration", BarcodeScannerConfiguration.default().toJson()))
        // Codes from both pages in one answer show that every page of the PDF is scanned.
        assertEquals(setOf("PAGE-ONE", "PAGE-TWO"), barcodeTexts(fromPdf))
    }

    @Test
    fun theAnalyticsCallbackIsKeptAliveUntilItIsRemoved() {
        // Unlike call, send gives the call the id analytics, which getSavedCall looks up below.
        page.send("analytics", "setAnalyticsServiceCallback")
        page.call("getLicenseInfo")
        assertNotNull(page.bridge.getSavedCall("analytics"))

        page.call("removeAnalyticsServiceCallback")

        // removeAnalyticsServiceCallback releases the saved call.
        assertNull(page.bridge.getSavedCall("analytics"))
    }

    @Test
    fun theBarcodeScannersResultReleasesTheItemMapperAndAnswersTheScan() {
        page.send("mapper", "registerBarcodeItemMapperCallback")
        page.call("getLicenseInfo")
        assertNotNull(page.bridge.getSavedCall("mapper"))
        val scan = Recorder()
        // Puts a barcode scanner handler in place as if its screen had been started. It gets an
        // empty configuration, the recorder as its delegate and a lambda that does nothing.
        setHandler(SBRtuUi, "activeScanner",
            SBRtuUiBarcodeScanner(JSONObject(), scan, BarcodeScannerActivity.ResultContract()) {})

        // A cancelled result with no intent data arrives under the scanner's request code.
        shadowOf(page.activity).callOnActivityResult(SBRtuUiBarcodeScanner.REQUEST_CODE, Activity.RESULT_CANCELED, null)
        page.call("getLicenseInfo")

        // The barcode screen's result releases the saved mapper callback and also answers the scan
        // with status CANCELED.
        assertNull(page.bridge.getSavedCall("mapper"))
        assertEquals("CANCELED", (scan.result as JSONObject).getString("status"))
    }

    @Test
    fun everyOtherScreensResultReachesItsOwnHandlerAndLeavesTheMapper() {
        page.send("mapper", "registerBarcodeItemMapperCallback")
        // The eight screen handlers SBDRtuUi holds: each result must come back through the plugin's
        // request codes to the handler that started its screen.
        for (field in SBDRtuUi::class.java.declaredFields.filter { it.type != SBDRtuUi::class.java && it.type.simpleName.startsWith("SBDRtuUi") }) {
            val screen = Recorder()
            val handler = field.type.getConstructor(JSONObject::class.java, SBResultDelegate::class.java).newInstance(JSONObject(), screen)
            setHandler(SBDRtuUi, field.name, handler)
            // getRequestCode is the Kotlin getter for requestCode, so each handler supplies the
            // code its result is sent under.
            val requestCode = field.type.getMethod("getRequestCode").invoke(handler) as Int

            shadowOf(page.activity).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null)
            page.call("getLicenseInfo")

            // field.name in the message names the handler whose result went astray. A null status
            // means the recorder received no JSONObject.
            assertEquals(field.name, "CANCELED", (screen.result as? JSONObject)?.getString("status"))
        }
        // None of these screens' results releases the mapper, so it is still saved after the loop.
        assertNotNull(page.bridge.getSavedCall("mapper"))
    }
}
